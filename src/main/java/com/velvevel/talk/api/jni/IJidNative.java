/*
 * JNI accessors for a native Jid: its whole and bare string forms, and its node, domain and
 * resource parts with boolean setters. It also has checks for whether the Jid is empty, valid or
 * bare.
 */
package com.velvevel.talk.api.jni;

public class IJidNative {

	public static native void Release(long pThis);

	public static native String BareJidStr(long pThis);

	public static native String JidStr(long pThis);

	public static native boolean SetJidStr(long pThis, String jidStr);

	public static native boolean IsEmpty(long pThis);

	public static native String Resource(long pThis);

	public static native boolean SetResource(long pThis, String resource);

	public static native boolean IsValid(long pThis);

	public static native boolean IsBare(long pThis);

	public static native String Node(long pThis);

	public static native boolean SetNode(long pThis, String node);

	public static native String Domain(long pThis);

	public static native boolean SetDomain(long pThis, String domain);

}
