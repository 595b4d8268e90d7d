/*
 * Read-only view over a native contact list. GetCount and GetAt forward to IContactInfoListNative
 * with the stored pointer, and each GetAt result is a new ContactInfoImpl built with ownership
 * false, so it never frees the native contact.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IContactInfoList;
import com.velvevel.talk.api.jni.IContactInfoListNative;

public class ContactInfoListImpl implements IContactInfoList {

	private final long pThis;
	
	public ContactInfoListImpl(long pp_this) {
		this.pThis = pp_this;
	}

	@Override
	public IContactInfo GetAt(long index) {
		return new ContactInfoImpl(IContactInfoListNative.GetAt(this.pThis, index), false);
	}

	@Override
	public long GetCount() {
		return IContactInfoListNative.GetCount(this.pThis);
	}

}
