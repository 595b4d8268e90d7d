/*
 * JNI operations on a native ordered list of group names, addressed by long index.
 */
package com.velvevel.talk.api.jni;

public class IGroupsOrderNative {

	public static native void Release(long pThis);

	public static native long GetCount(long pThis);

	public static native String GetAt(long pThis, long index);

	public static native boolean Insert(long pThis, long index, String name);

	public static native boolean Append(long pThis, String name);

	public static native boolean Remove(long pThis, long index);

	/**
	 * Remove is overloaded to drop an entry by index or by name, and Move takes source and target
	 * indexes.
	 */
	public static native boolean Remove(long pThis, String name);

	public static native boolean Move(long pThis, long from, long to);

	public static native boolean Rename(long pThis, String oldName, String newName);

	public static native void Clear(long pThis);

}
