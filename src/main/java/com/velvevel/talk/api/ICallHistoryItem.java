/*
 * Declares a read-only call history record with conversation and author JIDs, duration, hangup
 * status and timestamp.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CALL_HISTORY_HANGUP_REASON;

public interface ICallHistoryItem {
	String Id();
	IJid ConversationID();
	IJid AuthorID();
	int Duration();
	CALL_HISTORY_HANGUP_REASON Status();
	IDateTime Timestamp();
}
