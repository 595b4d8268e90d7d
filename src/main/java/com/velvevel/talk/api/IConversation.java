/*
 * Declares a read-only conversation view: JID id, name, participants, type, unread count and last
 * activity with its seen state.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CONVERSATION_TYPE;

public interface IConversation {
	void Release();
	IJid Id();
	IParticipantsList GetParticipants();
	String Name();
	IHistoryItem LastActivity();
	ISeen LastActivitySeen();
	CONVERSATION_TYPE Type();
	long UnreadCount();
}
