/*
 * Declares a chat state message: the id and conversation setters return a success flag, the
 * notification setter returns nothing, and Release is declared as well.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CHAT_STATE_NOTIFICATION;
import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;

/**
 * A chat state (composing, paused, ...) sent in a conversation. The author and type are read-only.
 */
public interface IChatStateNotificationMessage {
	void Release();
	String Id();
	boolean SetId(String string);
	IDateTime Timestamp();
	IJid ConversationID();
	boolean SetConversationID(IJid jid);
	IJid AuthorID();
	CHAT_STATE_NOTIFICATION ChatStateNotifications();
	void SetChatStateNotifications(CHAT_STATE_NOTIFICATION new_notification);
	MESSAGE_TYPE Type();
}
