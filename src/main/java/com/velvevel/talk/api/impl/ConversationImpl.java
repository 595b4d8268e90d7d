/*
 * Wraps a native conversation so callers read its state through IConversation. Each call forwards
 * to IConversationNative with the stored pointer, and returned pointers are wrapped in JidImpl,
 * ParticipantsListImpl, HistoryItemImpl or SeenImpl. Ownership is recorded in should_release, true
 * only after the allocating constructor or an explicit true argument. destroyObject, shared by
 * Release and finalize, frees the native conversation at most once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipantsList;
import com.velvevel.talk.api.ISeen;
import com.velvevel.talk.api.datatypes.CONVERSATION_TYPE;
import com.velvevel.talk.api.jni.IConversationNative;

public class ConversationImpl implements IConversation {

	private long pThis = 0;
	private boolean should_release = false;
	
	public ConversationImpl() throws Exception {
		// A zero from Alloc throws, so an instance from this constructor always holds a non-zero
		// owned pointer.
		this.pThis = IConversationNative.Alloc (this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		}
		this.should_release = true;
	}
	
	public ConversationImpl(long pp_this) {
		this.pThis = pp_this;
		this.should_release = false;
	}
	
	public ConversationImpl(long pp_this, boolean should_destoy) {
		this.pThis = pp_this;
		this.should_release = should_destoy;
	}
	
	private synchronized void destroyObject () {
		if (0 != this.pThis && true == this.should_release) {
			IConversationNative.Release(this.pThis);
			this.pThis = 0;
		}
	}
	
	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public IParticipantsList GetParticipants() {
		return new ParticipantsListImpl(IConversationNative.GetParticipants(this.pThis));
	}

	@Override
	public IJid Id() {
		return new JidImpl(IConversationNative.Id(this.pThis));
	}

	@Override
	public IHistoryItem LastActivity() {
		// Zero means there is no last activity and is returned as null. LastActivitySeen has no
		// such check and wraps whatever pointer native code returns.
		long p_last_activity = IConversationNative.LastActivity(this.pThis);
		if (p_last_activity == 0) {
			return null;
		} else {
			return new HistoryItemImpl(p_last_activity);
		}
	}

	@Override
	public ISeen LastActivitySeen() {
		return new SeenImpl(IConversationNative.LastActivitySeen(this.pThis));
	}

	@Override
	public String Name() {
		return IConversationNative.Name(this.pThis);
	}

	@Override
	public void Release() {
		this.destroyObject();

	}

	@Override
	public CONVERSATION_TYPE Type() {
		return CONVERSATION_TYPE.get(IConversationNative.Type(this.pThis));
	}

	@Override
	public long UnreadCount() {
		return IConversationNative.UnreadCount(this.pThis);
	}

	/**
	 * Frees an owned conversation on collection if Release was not called first.
	 */
	protected void finalize() throws Throwable { 
		super.finalize();
		
		destroyObject();
    }
}
