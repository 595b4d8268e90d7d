/*
 * JNI access to a native contact info list, giving its size and the handle at an index.
 */
package com.velvevel.talk.api.jni;

public class IContactInfoListNative {

	public static native long GetCount(long pThis);

	public static native long GetAt(long pThis, long index);
}
