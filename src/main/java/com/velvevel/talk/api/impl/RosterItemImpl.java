/*
 * Wraps a native roster entry handle and exposes its name, group, JID, subscription state, pending
 * flag, status, avatar metadata and timestamp through IRosterNative. Allocated instances own their
 * handle; wrapped ones own it only when the constructor flag says so. Release or finalization
 * frees an owned handle once. Nested objects come back as new wrappers around handles taken from
 * the entry on each call. SetJid accepts only JidImpl, because that type exposes the native
 * pointer the call needs.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAvatarMetadata;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.datatypes.ROSTER_ITEM_SUBSCRIPTION_STATE;
import com.velvevel.talk.api.jni.IRosterNative;

public class RosterItemImpl implements IRosterItem {
	private long pThis;
	private boolean should_release = false;
	
	public RosterItemImpl() throws Exception  {
		super();
		
		// Zero from Alloc means no native entry exists; throwing prevents a wrapper around a zero
		// handle.
		pThis = IRosterNative.IRosterItem_Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		} 
		else {
			should_release = true;
		}
	}

	public RosterItemImpl(long pThis) {
		super();
	
		this.pThis = pThis;
		should_release = false;
	}
	
	public RosterItemImpl(long pThis, boolean should_release) {
		super();
	
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	/**
	 * Frees an owned entry once and zeroes pThis, so a second Release or the later finalize does
	 * nothing.
	 */
	private synchronized void destroyObject() {
		if(this.pThis != 0 && should_release) {
			IRosterNative.IRosterItem_Release(pThis);
			pThis = 0;
		}
	}
	
	
	public long GetCppPointer() {
		return this.pThis;
	}
	
	@Override
	public IAvatarMetadata AvatarMetadata() {
		// Each call builds a fresh AvatarMetadataImpl around whatever handle the entry returns.
		return new AvatarMetadataImpl(IRosterNative.IRosterItem_AvatarMetadata(this.pThis));
	}

	@Override
	public String Group() {
		return IRosterNative.IRosterItem_Group(this.pThis);
	}

	@Override
	public boolean GroupchatItem() {
		return IRosterNative.GroupchatItem(this.pThis);
	}

	@Override
	public IJid Jid() {
		return new JidImpl(IRosterNative.IRosterItem_Jid(this.pThis));
	}

	@Override
	public String Name() {
		return IRosterNative.IRosterItem_Name(this.pThis);
	}

	@Override
	public boolean Pending() {
		return IRosterNative.IRosterItem_Pending(this.pThis);
	}

	@Override
	public void Release() {
		this.destroyObject();	
	}

	@Override
	public boolean SetGroup(String group) {
		return IRosterNative.IRosterItem_SetGroup(this.pThis, group);
	}

	@Override
	public boolean SetJid(IJid jid) {
		// Any IJid that is not a JidImpl has no native pointer to pass, so the call reports false
		// without touching the entry.
		if (jid instanceof JidImpl) {
			JidImpl jidImpl = (JidImpl)jid;
			
			return IRosterNative.IRosterItem_SetJid(this.pThis, jidImpl.GetCppPointer());
		}
		else return false;
	}

	@Override
	public boolean SetName(String name) {
		return IRosterNative.IRosterItem_SetName(this.pThis, name);
	}

	@Override
	public void SetSubscriptionState(ROSTER_ITEM_SUBSCRIPTION_STATE state) {
		// The state is sent as its numeric value; passing null throws NullPointerException.
		IRosterNative.IRosterItem_SetSubscriptionState(this.pThis, state.getValue());
		
	}

	@Override
	public IStatus Status() {
		return new StatusImpl(IRosterNative.IRosterItem_Status(this.pThis));
	}

	@Override
	public ROSTER_ITEM_SUBSCRIPTION_STATE SubscriptionState() {
		return ROSTER_ITEM_SUBSCRIPTION_STATE.get(IRosterNative.IRosterItem_SubscriptionState(this.pThis));
	}

	@Override
	public IDateTime Timestamp() {
		// Native code returns zero when the entry has no timestamp. In that case null is returned
		// rather than a DateTimeImpl around zero, so callers must check for null.
		final long pDateTime = IRosterNative.IRosterItem_Timestamp(this.pThis);
		
		if (pDateTime == 0) {
			return null;
		}
		
		return new DateTimeImpl(pDateTime);
	}

    @Override
    protected void finalize() throws Throwable {
            super.finalize();

            destroyObject();
    }
}
