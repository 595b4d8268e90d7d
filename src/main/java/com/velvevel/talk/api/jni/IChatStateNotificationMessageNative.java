/*
 * JNI bindings for a chat-state notification message. Alloc binds a Java object to a native one,
 * and its handle is then used to read the id, timestamp, conversation, author and type, and to set
 * the id, conversation and notification state.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IChatStateNotificationMessage;

public class IChatStateNotificationMessageNative {

	public static native long Alloc(IChatStateNotificationMessage javaObject);

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native boolean SetId(long pThis, String id);

	public static native long Timestamp(long pThis);

	public static native long ConversationID(long pThis);

	public static native boolean SetConversationID(long pThis, long id);

	public static native long AuthorID(long pThis);

	public static native int ChatStateNotifications(long pThis);

	public static native void SetChatStateNotifications(long pThis, int chatNotification);

	public static native int Type(long pThis);

}
