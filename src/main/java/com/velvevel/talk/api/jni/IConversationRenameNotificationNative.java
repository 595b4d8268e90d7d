/*
 * JNI getters for a conversation rename notification, including its Name string, with Release to
 * free the native object.
 */
package com.velvevel.talk.api.jni;

public class IConversationRenameNotificationNative {

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native long Timestamp(long pThis);

	public static native long ConversationID(long pThis);

	public static native long AuthorID(long pThis);

	public static native String Name(long pThis);

}
