/*
 * Declares a rename notice carrying id, timestamp, conversation and author, along with Release.
 */
package com.velvevel.talk.api;

/**
 * Read-only notice that a conversation got a new name. Name returns the new name.
 */
public interface IConversationRenameNotification {
	void Release();
	String Id();
	IDateTime Timestamp();
	IJid ConversationID();
	IJid AuthorID();
	String Name();
}
