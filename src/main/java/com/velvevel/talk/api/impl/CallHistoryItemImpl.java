/*
 * Read-only view over a native call history item pointer. Scalar fields come straight from
 * ICallHistoryItemNative. Author, conversation and timestamp pointers are wrapped in new JidImpl
 * and DateTimeImpl objects, and the status int is mapped to CALL_HISTORY_HANGUP_REASON. The
 * pointer is never freed.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.ICallHistoryItem;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.CALL_HISTORY_HANGUP_REASON;
import com.velvevel.talk.api.jni.ICallHistoryItemNative;

public class CallHistoryItemImpl
	   implements ICallHistoryItem {

	// Pointer to the C++ instance
	private final long pThis;

	public CallHistoryItemImpl(long pThis) {
		this.pThis = pThis;
	}

	@Override
	public IJid AuthorID() {
		// Each call builds a fresh wrapper, so results should not be compared by identity.
		return new JidImpl(ICallHistoryItemNative.AuthorID(pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(ICallHistoryItemNative.ConversationID(pThis));
	}

	@Override
	public int Duration() {
		return ICallHistoryItemNative.Duration(pThis);
	}

	@Override
	public String Id() {
		return ICallHistoryItemNative.Id(pThis);
	}

	@Override
	public CALL_HISTORY_HANGUP_REASON Status() {
		return CALL_HISTORY_HANGUP_REASON.get(ICallHistoryItemNative.Status(pThis));
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(ICallHistoryItemNative.Timestamp(pThis));
	}
}
