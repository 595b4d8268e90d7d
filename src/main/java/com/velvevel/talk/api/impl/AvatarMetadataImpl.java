/*
 * Wraps a native avatar metadata pointer with getters and setters that forward to
 * IAvatarMetadataNative. The no-argument constructor allocates and owns a native object, while the
 * pointer constructors borrow one unless told to own it. destroyObject, reached from Release() or
 * finalize(), frees an owned pointer once. GetCppPointer exposes the raw pointer so it can be
 * passed to other native calls.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAvatarMetadata;
import com.velvevel.talk.api.datatypes.AVATAR_IMAGE_TYPE;
import com.velvevel.talk.api.jni.IAvatarMetadataNative;

/**
 * An avatar metadata implementation
 */
public class AvatarMetadataImpl
	   implements IAvatarMetadata {
	
	// Pointer to the C++ instance
	private long pThis = 0;
	private boolean should_release = false;
	
	public AvatarMetadataImpl() throws Exception {
		pThis = IAvatarMetadataNative.Alloc(this);
		// A zero pointer from Alloc means allocation failed, so construction throws.
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		}
		should_release = true;
	}
	
	public AvatarMetadataImpl(long pThis) {
		this.pThis = pThis;
		this.should_release = false;
	}
	
	public AvatarMetadataImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	private synchronized void destroyObject() {
		if (pThis != 0 && should_release) {
			IAvatarMetadataNative.Release(pThis);
			pThis = 0;
		}
	}
	
	public long GetCppPointer() { return pThis; }

	@Override
	public long Height() {
		return IAvatarMetadataNative.Height(pThis);
	}

	@Override
	public String Id() {
		return IAvatarMetadataNative.Id(pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public void SetHeight(long height) {
		IAvatarMetadataNative.SetHeight(pThis, height);
	}

	@Override
	public boolean SetId(String id) {
		return IAvatarMetadataNative.SetId(pThis, id);		
	}

	@Override
	public void SetSize(long size) {
		IAvatarMetadataNative.SetSize(pThis, size);
	}

	@Override
	public void SetType(AVATAR_IMAGE_TYPE type) {
		// The enum crosses to native code as its int value; a null type throws
		// NullPointerException here.
		IAvatarMetadataNative.SetType(pThis, type.getValue());
	}

	@Override
	public boolean SetUrl(String url) {
		return IAvatarMetadataNative.SetUrl(pThis, url);
	}

	@Override
	public void SetWidth(long width) {
		IAvatarMetadataNative.SetWidth(pThis, width);
	}

	@Override
	public long Size() {
		return IAvatarMetadataNative.Size(pThis);
	}

	@Override
	public AVATAR_IMAGE_TYPE Type() {
		// The type comes back from native code as an int and is mapped with AVATAR_IMAGE_TYPE.get,
		// mirroring SetType.
		int native_value = IAvatarMetadataNative.Type(pThis);
		return AVATAR_IMAGE_TYPE.get(native_value);
	}

	@Override
	public String Url() {
		return IAvatarMetadataNative.Url(pThis);		
	}

	@Override
	public long Width() {
		return IAvatarMetadataNative.Width(pThis);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroyObject();
	}
}
