/*
 * Wraps a native shared-contact handle that holds an id, author and conversation JIDs, the shared
 * contact's JID and info, and a timestamp, all reached through ISharedContactNative. There is no
 * allocating constructor, so it only wraps existing handles and owns one only when built with
 * shouldRelease true. Setters accept only JidImpl or ContactInfoImpl arguments, pass their native
 * pointers, and return false for any other implementation. Release or finalization frees an owned
 * handle once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.jni.ISharedContactNative;

public class SharedContactImpl implements ISharedContact {
	private long pThis;
	private boolean should_release = false;
	
	public SharedContactImpl(long pThis) {
		super();
		
		this.pThis = pThis;
		this.should_release = false;
	}
	
	public SharedContactImpl(long pThis, boolean shouldRelease) {
		super();
		
		this.pThis = pThis;
		this.should_release = shouldRelease;
	}
	
	/**
	 * Synchronized and guarded so an owned handle is freed once; pThis is zeroed afterwards.
	 */
	private synchronized void destroyObject() {
		if(this.pThis != 0 && should_release) {
			ISharedContactNative.Release(pThis);
			pThis = 0;
		}
	}
	
	@Override
	public IJid AuthorID() {
		return new JidImpl(ISharedContactNative.AuthorID(this.pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(ISharedContactNative.ConversationID(this.pThis));
	}
	
	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public String Id() {
		return ISharedContactNative.Id(this.pThis);
	}

	@Override
	public void Release() {
		this.destroyObject();	
	}

	@Override
	public boolean SetConversationID(IJid conversation) {
		// Only JidImpl carries a native pointer, so other IJid implementations yield false without
		// a native call.
		if(conversation instanceof JidImpl) {
			JidImpl privacyListItemImpl = (JidImpl)conversation;
			return ISharedContactNative.SetConversationID(this.pThis, privacyListItemImpl.GetCppPointer());
		}
		else return false;
	}

	@Override
	public boolean SetId(String id) {
		return ISharedContactNative.SetId(this.pThis, id);
	}

	@Override
	public boolean SetSharedContactID(IJid sharedContact) {
		if(sharedContact instanceof JidImpl) {
			JidImpl jidImpl = (JidImpl)sharedContact;
			return ISharedContactNative.SetSharedContactID(this.pThis, jidImpl.GetCppPointer());
		}
		else return false;
	}

	@Override
	public boolean SetSharedContactInfo(IContactInfo info) {
		// Same rule for contact info: only ContactInfoImpl can supply the native pointer.
		if(info instanceof ContactInfoImpl) {
			ContactInfoImpl contactInfoImpl = (ContactInfoImpl)info;
			return ISharedContactNative.SetSharedContactInfo(this.pThis, contactInfoImpl.GetCppPointer());
		}
		else return false;
	}

	@Override
	public IJid SharedContactID() {
		return new JidImpl(ISharedContactNative.SharedContactID(this.pThis));
	}
	
	@Override
	public IContactInfo SharedContactInfo() {
		// A new ContactInfoImpl is built around the returned handle on each call.
		return new ContactInfoImpl(ISharedContactNative.SharedContactInfo(this.pThis));
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(ISharedContactNative.Timestamp(this.pThis));
	}
	
    @Override
    protected void finalize() throws Throwable {
            super.finalize();

            destroyObject();
    }

}
