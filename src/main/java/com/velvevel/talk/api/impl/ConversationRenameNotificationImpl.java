/*
 * Wraps an existing native notification whose getters return a name, author, conversation, id and
 * timestamp from IConversationRenameNotificationNative, wrapping pointers in JidImpl or
 * DateTimeImpl. It has no allocating constructor. It frees the native object, at most once through
 * destroyObject, only when constructed with should_destoy true.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IConversationRenameNotificationNative;

public class ConversationRenameNotificationImpl implements IConversationRenameNotification {

	private long pThis = 0;
	/**
	 * Defaults to false, so the single-argument constructor leaves the native notification to its
	 * owner.
	 */
	private boolean should_release = false;
	
	public ConversationRenameNotificationImpl(long pp_this) {
		this.pThis = pp_this;
		this.should_release = false;
	}
	
	public ConversationRenameNotificationImpl(long pp_this, boolean should_destoy) {
		this.pThis = pp_this;
		this.should_release = should_destoy;
	}
	
	/**
	 * Zeroing pThis under the object lock keeps Release and finalize from freeing the same native
	 * object twice.
	 */
	private synchronized void destroyObject () {
		if (0 != this.pThis && true == this.should_release) {
			IConversationRenameNotificationNative.Release(this.pThis);
			this.pThis = 0;
		}
	}
	
	@Override
	public IJid AuthorID() {
		return new JidImpl(IConversationRenameNotificationNative.AuthorID(this.pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(IConversationRenameNotificationNative.ConversationID(this.pThis));
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public String Id() {
		return IConversationRenameNotificationNative.Id(this.pThis);
	}

	@Override
	public String Name() {
		return IConversationRenameNotificationNative.Name(this.pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(IConversationRenameNotificationNative.Timestamp(this.pThis));
	}

	/**
	 * Frees an owned notification on collection if Release was not called first.
	 */
	protected void finalize() throws Throwable { 
		super.finalize();
		
		destroyObject();
    }
}
