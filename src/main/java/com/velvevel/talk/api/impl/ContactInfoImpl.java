/*
 * Wraps a native contact record. Its details are read either by section name or by walking them
 * with FirstDetail and then repeated NextDetail calls, each returned field pointer being wrapped
 * in FieldImpl. No cursor is kept on the Java side, so the walk position lives natively:
 * FirstDetail must come before NextDetail, and interleaved walks over one contact share that
 * position. Ownership follows should_release, and destroyObject frees at most once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;
import com.velvevel.talk.api.jni.IContactInfoNative;

public class ContactInfoImpl implements IContactInfo {

	private long pThis = 0;
	
	private boolean should_release = false;
	
	public ContactInfoImpl() throws Exception {
		// A zero pointer from Alloc throws, so a built instance of this constructor always owns a
		// non-zero pointer.
		this.pThis = IContactInfoNative.Alloc (this);
		if (pThis == 0)
			throw new Exception ("Invalid C++ pointer");
		this.should_release = true;
	}
	
	public ContactInfoImpl(long pp_this) {
		this.pThis = pp_this;
		this.should_release = false;
	}
	
	public ContactInfoImpl(long pp_this, boolean should_destoy) {
		this.pThis = pp_this;
		this.should_release = should_destoy;
	}
	
	private synchronized void destroyObject () {
		if (0 != this.pThis && true == this.should_release) {
			IContactInfoNative.Release(this.pThis);
			this.pThis = 0;
		}
	}

	protected void finalize() throws Throwable { 
		super.finalize();
		
		destroyObject();
	}
	
	@Override
	public IField Detail(String section_name) {
		
		// A null section name returns null before any native call. A zero pointer from native code
		// also yields null rather than a wrapper around 0.
		if (null == section_name)
			return null;
		
		long field_pointer = IContactInfoNative.Detail(this.pThis, section_name);
		
		if (0 == field_pointer)
			return null;
		
		return new FieldImpl(field_pointer);
	}

	@Override
	public IField FirstDetail() {

		// Starts the detail walk. Null means native code returned no first field.
		long field_pointer = IContactInfoNative.FirstDetail(this.pThis);
		
		if (0 == field_pointer)
			return null;
		else
			return new FieldImpl (field_pointer);
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public IJid Jid() {
		return new JidImpl(IContactInfoNative.Jid(this.pThis));
	}

	@Override
	public IField NextDetail() {
		// Null means native code returned no further field, which ends a loop begun with
		// FirstDetail.
		long field_pointer = IContactInfoNative.NextDetail(this.pThis);
		
		if (0 == field_pointer)
			return null;
		else
			return new FieldImpl (field_pointer);
	}

	@Override
	public void Release() {
		destroyObject();

	}

	@Override
	public String SetDetail(String id, String old_value, String new_value,
			FIELD_TYPE type, FIELD_CODE code) {

		// Both values must be non-null. Id, type and code are not checked, and a null type or code
		// throws NullPointerException at getValue.
		if (null == old_value || null == new_value)
			return null;
		
		return IContactInfoNative.SetDetail(this.pThis, id, old_value, new_value, type.getValue(), code.getValue());
	}

	@Override
	public boolean SetDetail(IField field) {
		boolean result = false;
		// Only FieldImpl carries a native pointer, so other IField types and null give false
		// without a native call.
		if (field instanceof FieldImpl) {
			FieldImpl field_impl = (FieldImpl) field;
			result = IContactInfoNative.SetDetail(this.pThis, field_impl.GetCppPointer());
		}
		return result;
	}

	@Override
	public boolean SetJid(IJid jid) {
		boolean result = false;
		// Same rule as SetDetail(IField): a non-JidImpl or null returns false and leaves the
		// native contact unchanged.
		if (jid instanceof JidImpl) {
			JidImpl jid_impl = (JidImpl) jid;
			result = IContactInfoNative.SetJid(this.pThis, jid_impl.GetCppPointer());
		}
		return result;
	}	
}
