/*
 * Wraps a native address book item pointer, forwarding id and detail reads and writes to
 * IAddressBookItemNative and wrapping returned field pointers in FieldImpl. Ownership follows the
 * constructor used: Alloc-created items own their pointer, while pointer-based ones own it only
 * when the flag says so. FirstDetail and NextDetail take no position argument, so any iteration
 * position lives in the native object; both turn a zero field pointer into null.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;
import com.velvevel.talk.api.jni.IAddressBookItemNative;

/**
 * An address book item implementation
 */
public class AddressBookItemImpl
	   implements IAddressBookItem {
	
	// Pointer to the C++ instance
	private long pThis = 0;
	private boolean should_release = false;
	
	public AddressBookItemImpl() throws Exception {
		this.pThis = IAddressBookItemNative.Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		}
		this.should_release = true;
	}
	
	public AddressBookItemImpl(long pThis) {
		this.pThis = pThis;
		this.should_release = false;
	}
	
	public AddressBookItemImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	private synchronized void destroyObject() {
		// Zeroing pThis after Release makes a later finalize() a no-op, so the native item is
		// freed at most once.
		if (pThis != 0 && should_release) {
			IAddressBookItemNative.Release(pThis);
			pThis = 0;
		}
	}
	
	@Override
	public IField Detail(String details_id) {
		IField ret = null;
		// A null id skips the native call and returns null.
		if (details_id != null) {
			long result = IAddressBookItemNative.Detail(pThis,
														details_id);
			if (result != 0) {
				// Create an IField wrapper for this object
				ret = new FieldImpl(result);
			}
		}
		
		return ret;
	}

	@Override
	public IField FirstDetail() {
		IField ret = null;
		
		long field = IAddressBookItemNative.FirstDetail(pThis);
		ret = (field == 0)
			  ? null
			  : new FieldImpl(field);
		
		return ret;		
	}
	
	public long GetCppPointer() { return pThis; }

	@Override
	public String Id() {
		return IAddressBookItemNative.Id(pThis);		
	}

	@Override
	public IField NextDetail() {
		IField ret = null;
		
		long field = IAddressBookItemNative.NextDetail(pThis);
		ret = (field == 0)
			  ? null
			  : new FieldImpl(field);
		
		return ret;
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public String SetDetail(String value,
							String descr,
							String group,
							FIELD_TYPE type,
							FIELD_CODE code) {
		// A null descr or group returns null without a native call; type and code are not
		// null-checked and are passed as their int values.
		if (descr != null && group != null) {
			return IAddressBookItemNative.SetDetail(pThis,
												  	value,
												  	descr,
												  	group,
												  	type.getValue(),
												  	code.getValue());
		}
		else {
			return null;
		}
	}

	@Override
	public boolean SetDetail(IField new_field) {
		boolean ret = false;
		
		// Only FieldImpl exposes a native pointer, so any other IField type makes this return
		// false.
		if (new_field instanceof FieldImpl) {
			FieldImpl field = (FieldImpl)new_field;
			ret = IAddressBookItemNative.SetDetail(pThis,
												   field.GetCppPointer());
		}
		
		return ret;		
	}

	@Override
	public boolean SetId(String id) {
		return IAddressBookItemNative.SetId(pThis, id);		
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroyObject();
	}
}
