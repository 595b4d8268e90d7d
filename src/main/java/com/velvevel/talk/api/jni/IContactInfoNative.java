/*
 * JNI bindings for a native contact info record, shaped like the address-book item calls but keyed
 * by a Jid handle instead of a String id.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IContactInfo;

public class IContactInfoNative {

	public static native long Alloc(IContactInfo javaObject);

	public static native void Release(long pThis);

	public static native long Jid(long pThis);

	public static native boolean SetJid(long pThis, long pJid);

	public static native long Detail(long pThis, String key);

	public static native boolean SetDetail(long pThis, long pChat);

	public static native String SetDetail(long pThis, String key, String value, String type, int code, int encoding);

	public static native long FirstDetail(long pThis);

	public static native long NextDetail(long pThis);
}
