/*
 * Declares a seen record for a conversation, with its author, timestamp and ISeenAuthorList.
 */
package com.velvevel.talk.api;

public interface ISeen {
	IJid ConversationID();
	IJid AuthorID();
	IDateTime Timestamp();
	ISeenAuthorList SeenBy();
}
