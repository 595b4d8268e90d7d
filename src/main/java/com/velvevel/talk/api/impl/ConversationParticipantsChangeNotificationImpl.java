/*
 * Wraps an existing native notification carrying a conversation, its author, a list of affected
 * participants, an id and a timestamp, each read through
 * IConversationParticipantsChangeNotificationNative with the stored pointer. There is no
 * allocating constructor, so the object only wraps pointers made elsewhere. It frees the native
 * object only if constructed with should_destoy true.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipantsList;
import com.velvevel.talk.api.jni.IConversationParticipantsChangeNotificationNative;

public class ConversationParticipantsChangeNotificationImpl implements IConversationParticipantsChangeNotification {

	private long pThis = 0;
	/**
	 * Defaults to false, so wrappers from the single-argument constructor leave the native
	 * notification to its owner.
	 */
	private boolean should_release = false;
	
	public ConversationParticipantsChangeNotificationImpl(long pp_this) {
		this.pThis = pp_this;
		this.should_release = false;
	}
	
	public ConversationParticipantsChangeNotificationImpl(long pp_this, boolean should_destoy) {
		this.pThis = pp_this;
		this.should_release = should_destoy;
	}
	
	/**
	 * Zeroes pThis after release under the object lock, so Release and finalize together free the
	 * native object once.
	 */
	private synchronized void destroyObject () {
		if (0 != this.pThis && true == this.should_release) {
			IConversationParticipantsChangeNotificationNative.Release(this.pThis);
			this.pThis = 0;
		}
	}
	
	@Override
	public IParticipantsList AffectedParticipants() {
		// Each call builds a new ParticipantsListImpl over the returned pointer, since nothing is
		// cached here.
		return new ParticipantsListImpl(IConversationParticipantsChangeNotificationNative.AffectedParticipants(this.pThis));
	}

	@Override
	public IJid AuthorID() {
		return new JidImpl(IConversationParticipantsChangeNotificationNative.AuthorID(this.pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(IConversationParticipantsChangeNotificationNative.ConversationID(this.pThis));
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public String Id() {
		return IConversationParticipantsChangeNotificationNative.Id(this.pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(IConversationParticipantsChangeNotificationNative.Timestamp(this.pThis)); 
	}

	/**
	 * Frees an owned notification on collection if Release was not called first.
	 */
	protected void finalize() throws Throwable { 
		super.finalize();
		
		destroyObject();
    }
}
