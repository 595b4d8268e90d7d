/*
 * Declares a history entry for a subscription event: its author, conversation, timestamp and
 * SUBSCRIPTION_TYPE.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;

/**
 * This interface has no Release or setters, like ICallHistoryItem.
 */
public interface IFriendRequestAcceptanceHistoryItem {
	String Id();
	IDateTime Timestamp();
	IJid AuthorID();
	IJid ConversationID();
	SUBSCRIPTION_TYPE Type();
}
