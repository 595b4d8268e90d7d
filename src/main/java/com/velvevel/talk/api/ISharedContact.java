/*
 * Declares a shared contact item carrying the shared contact's JID and IContactInfo, with a
 * settable id and conversation and a read-only author and timestamp.
 */
package com.velvevel.talk.api;

public interface ISharedContact {
	void Release();
	String Id();
	boolean SetId(final String sId);
	IJid ConversationID();
	boolean SetConversationID(IJid conversationID);
	IJid AuthorID();
	IDateTime Timestamp();
	IJid SharedContactID();
	boolean SetSharedContactID(IJid sharedContactID);
	IContactInfo SharedContactInfo();
	boolean SetSharedContactInfo(IContactInfo sharedContactInfo);
}
