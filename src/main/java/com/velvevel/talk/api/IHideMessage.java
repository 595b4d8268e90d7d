/*
 * Declares a hide-message item whose id, conversation and timestamp are settable, while its author
 * is read-only.
 */
package com.velvevel.talk.api;

public interface IHideMessage {
	void Release();
	IJid ConversationID();
	boolean SetConversationID(IJid conversationID);
	IJid AuthorID();
	IDateTime Timestamp();
	boolean SetTimestamp(IDateTime timestamp);
	String Id();
	boolean SetId(final String sId);
}
