/*
 * Declares a read-only record of the participants a conversation change affected, with its author
 * and timestamp.
 */
package com.velvevel.talk.api;

public interface IConversationParticipantsChangeNotification {
	void Release();
	String Id();
	IJid AuthorID();
	IJid ConversationID();
	IDateTime Timestamp();
	IParticipantsList AffectedParticipants();
}
