/*
 * JNI accessors for a native field: id, name and value are Strings with boolean setters, and type
 * and code are ints with void setters.
 */
package com.velvevel.talk.api.jni;

public class IFieldNative {

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native boolean SetId(long pThis, String id);

	public static native String Name(long pThis);

	public static native boolean SetName(long pThis, String name);

	public static native int Type(long pThis);

	public static native void SetType(long pThis, int type);

	public static native String Value(long pThis);

	public static native boolean SetValue(long pThis, String value);

	public static native int Code(long pThis);

	public static native void SetCode(long pThis, int code);
}
