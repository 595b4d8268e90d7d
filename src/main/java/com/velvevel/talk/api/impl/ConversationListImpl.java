/*
 * Read-only view over a native conversation list. GetCount forwards to IConversationListNative,
 * and GetAt wraps each element in a new ConversationImpl through the single-argument constructor,
 * so these wrappers never free the native conversations.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IConversationList;
import com.velvevel.talk.api.jni.IConversationListNative;

public class ConversationListImpl implements IConversationList {
	
	private final long pThis;
	
	public ConversationListImpl(long pp_this) {
		this.pThis = pp_this;
	}

	@Override
	public IConversation GetAt(long index) {
		return new ConversationImpl(IConversationListNative.GetAt(this.pThis, index));
	}

	@Override
	public long GetCount() {
		return IConversationListNative.GetCount(this.pThis);
	}
}
