/*
 * Wraps a native privacy list handle kept in pThis and forwards every list operation to
 * IPrivacyNative with that handle. The no-argument constructor allocates a new native list and
 * owns it. The handle constructors wrap an existing list and own it only when told to. Ownership
 * decides whether Release or finalization frees the native object, after which pThis is zero.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IPrivacyList;
import com.velvevel.talk.api.IPrivacyListItem;
import com.velvevel.talk.api.jni.IPrivacyNative;

public class PrivacyListImpl implements IPrivacyList {
	/**
	 * Native handle passed to every IPrivacyNative call; it becomes zero once an owned object has
	 * been released.
	 */
	private long pThis;
	/**
	 * True only when this wrapper is responsible for freeing the native list.
	 */
	private boolean should_release = false;
	
	public PrivacyListImpl() throws Exception  {
		super();
		
		// Alloc also receives this wrapper. A zero result means no native list exists, so
		// construction fails rather than leaving an unusable object.
		pThis = IPrivacyNative.IPrivacyList_Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		} 
		else {
			should_release = true;
		}
	}

	public PrivacyListImpl(long pThis) {
		super();
		
		this.pThis = pThis;
		should_release = false;
	}
	
	public PrivacyListImpl(long pThis, boolean should_release) {
		super();
		
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	/**
	 * Synchronized and guarded on both fields so Release and finalize between them free the handle
	 * at most once. A non-owning wrapper never frees it.
	 */
	private synchronized void destroyObject() {
		if(this.pThis != 0 && should_release) {
			IPrivacyNative.IPrivacyList_Release(pThis);
			pThis = 0;
		}
	}

	@Override
	public boolean Add(IPrivacyListItem item) {
		// Only this package's item implementation exposes a native pointer, so any other
		// IPrivacyListItem is rejected with false and nothing reaches native code.
		if (item instanceof PrivacyListItemImpl) {
			PrivacyListItemImpl privacyListItemImpl = (PrivacyListItemImpl)item;
			return IPrivacyNative.IPrivacyList_Add(this.pThis, privacyListItemImpl.GetCppPointer());
		}
		else return false;		
	}

	@Override
	public void Clear() {
		IPrivacyNative.IPrivacyList_Clear(this.pThis);
	}

	@Override
	public IPrivacyListItem GetAt(long index) {
		// The item at this index belongs to the list, so it is wrapped without ownership and
		// releasing it frees nothing.
		return new PrivacyListItemImpl(IPrivacyNative.IPrivacyList_GetAt(this.pThis, index));
	}

	@Override
	public long GetCount() {
		return IPrivacyNative.IPrivacyList_GetCount(this.pThis);
	}
	
	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public String Name() {
		return IPrivacyNative.IPrivacyList_Name(this.pThis);
	}

	@Override
	public void Release() {
		this.destroyObject();		
	}

	@Override
	public boolean RemoveAt(long index) {
		return IPrivacyNative.IPrivacyList_RemoveAt(this.pThis, index);
	}

	@Override
	public boolean SetName(String name) {
		return IPrivacyNative.IPrivacyList_SetName(this.pThis, name);
	}

    @Override
    protected void finalize() throws Throwable {
            super.finalize();

            destroyObject();
    }
}
