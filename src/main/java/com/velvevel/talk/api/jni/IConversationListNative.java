/*
 * JNI access to a native conversation list by count and index, with GetAt returning a handle.
 */
package com.velvevel.talk.api.jni;

public class IConversationListNative {

	public static native long GetCount(long pThis);

	public static native long GetAt(long pThis, long index);
}
