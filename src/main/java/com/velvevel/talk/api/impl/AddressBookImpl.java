/*
 * Wraps a native address book pointer and forwards adds, lookups and counts to IAddressBookNative.
 * The wrapper owns the pointer only when it comes from the no-argument constructor or from an
 * explicit flag. destroyObject, reached from Release() or finalize(), frees an owned pointer once
 * and then zeroes it.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAddressBook;
import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.jni.IAddressBookNative;

public class AddressBookImpl
	   implements IAddressBook {
	// Pointer to the C++ instance
	private long pThis = 0;
	private boolean should_release = false;

	public AddressBookImpl() throws Exception {
		this.pThis = IAddressBookNative.Alloc(this);
		// Alloc returns zero on failure, so the constructor throws instead of yielding a wrapper
		// with no native object.
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		}
		this.should_release = true;
	}

	public AddressBookImpl(long pThis) {
		this.pThis = pThis;
		this.should_release = false;
	}

	public AddressBookImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
	}

	private synchronized void destroyObject() {
		if (pThis != 0 && should_release) {
			IAddressBookNative.Release(pThis);
			pThis = 0;
		}
	}

	public long GetCppPointer() { return pThis; }

	@Override
	public String Add(IAddressBookItem item) {
		String ret = null;
		// Items of any other IAddressBookItem type return null without a native call.
		if (item instanceof AddressBookItemImpl) {
			AddressBookItemImpl _item = (AddressBookItemImpl) item;
			ret = IAddressBookNative.Add(pThis, _item.GetCppPointer());
		}

		return ret;
	}

	@Override
	public IAddressBookItem GetAt(long index) {
		return new AddressBookItemImpl(IAddressBookNative.GetAt(pThis, index));
	}

	@Override
	public long GetCount() {
		return IAddressBookNative.GetCount(pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroyObject();
	}
}
