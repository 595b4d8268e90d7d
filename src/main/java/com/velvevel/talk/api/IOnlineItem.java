/*
 * Declares a live item with the same id, conversation, author, timestamp and ITEM_TYPE members as
 * IHistoryItem, converted to a specific interface through its To methods. Unlike IHistoryItem, it
 * can also be read as a chat state notification, a seen record or a hide message.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.ITEM_TYPE;

public interface IOnlineItem
{
	void Release();
	
	IJid ConversationID();
	
	String Id();
	
	IJid AuthorID();
	
	IDateTime Timestamp();
	
	ITEM_TYPE Type();
	
	IMessage ToIMessage();

	IChatStateNotificationMessage ToIChatStateNotificationMessage();

	ISeen ToISeen();

	ISharedContact ToISharedContact();
	
	IGeoLocation ToIGeoLocation();

	IHideMessage ToIHideMessage();
	
	ICloudFileNotification ToICloudFileNotification();
	
	ICallHistoryItem ToICallHistoryItem();
	
	IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem();
	
	IFileTransferHistoryItem ToIFileTransferHistoryItem();
	
	IConversationRenameNotification ToIConversationRenameNotification();
	
	IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification();
}
