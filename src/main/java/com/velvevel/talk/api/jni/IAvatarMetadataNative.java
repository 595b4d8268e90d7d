/*
 * JNI bindings for avatar metadata: Alloc creates a native object bound to a Java IAvatarMetadata,
 * Release frees it, and the rest read or write id, url, size, type and dimensions through the
 * handle.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IAvatarMetadata;

public class IAvatarMetadataNative {

	public static native long Alloc(IAvatarMetadata javaObject);

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native boolean SetId(long pThis, String id);

	public static native String Url(long pThis);

	public static native boolean SetUrl(long pThis, String url);

	public static native long Size(long pThis);

	/**
	 * Numeric setters return void, unlike the String setters, so callers get no success flag for
	 * them.
	 */
	public static native void SetSize(long pThis, long size);
	
	public static native int Type(long pThis);

	public static native void SetType(long pThis, int type);

	public static native long Width(long pThis);

	public static native void SetWidth(long pThis, long width);

	public static native long Height(long pThis);

	public static native void SetHeight(long pThis, long height);

}
