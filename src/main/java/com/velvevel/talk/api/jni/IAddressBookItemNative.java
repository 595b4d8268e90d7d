/*
 * Static JNI entry points for a native address-book item, each taking the item's handle as pThis,
 * with native objects passed and returned as long handles.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IAddressBookItem;

public class IAddressBookItemNative {

	public static native long Alloc(IAddressBookItem javaObject);

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native boolean SetId(long pThis, String id);

	public static native long Detail(long pThis, String key);

	public static native boolean SetDetail(long pThis, long pChat);

	public static native String SetDetail(long pThis, String key, String value, String type, int code, int encoding);

	/**
	 * NextDetail gets no cursor argument, so the position of the walk must be kept by the native
	 * item between calls.
	 */
	public static native long FirstDetail(long pThis);

	public static native long NextDetail(long pThis);
}
