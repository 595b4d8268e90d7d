/*
 * Declares a stored history entry with a shared id, conversation, author, timestamp and ITEM_TYPE,
 * plus To methods that return it as one of several specific item interfaces.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.ITEM_TYPE;

public interface IHistoryItem 
{
	void Release();
	
	IJid ConversationID();
	
	String Id();
	
	IJid AuthorID();
	
	IDateTime Timestamp();
	
	/**
	 * Returns an ITEM_TYPE, the only member here that tells the item kinds apart before a To
	 * method is chosen.
	 */
	ITEM_TYPE Type();
	
	IMessage ToIMessage();

	ISharedContact ToISharedContact();
	
	IGeoLocation ToIGeoLocation();
	
	ICloudFileNotification ToICloudFileNotification();
	
	ICallHistoryItem ToICallHistoryItem();
	
	IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem();
	
	IFileTransferHistoryItem ToIFileTransferHistoryItem();
	
	IConversationRenameNotification ToIConversationRenameNotification();
	
	IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification();
}
