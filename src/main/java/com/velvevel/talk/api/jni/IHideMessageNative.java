/*
 * JNI accessors for a native hide message. Unlike the other notification bindings here, its
 * timestamp can be set as well as read.
 */
package com.velvevel.talk.api.jni;

public class IHideMessageNative {

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native boolean SetId(long pThis, String id);

	public static native long Timestamp(long pThis);

	public static native boolean SetTimestamp(long pThis, long timestamp);

	public static native long ConversationID(long pThis);

	public static native boolean SetConversationID(long pThis, long id);

	public static native long AuthorID(long pThis);
}
