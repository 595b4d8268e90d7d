/*
 * JNI getters for a participants-change notification, where AffectedParticipants returns a native
 * handle instead of a Java collection.
 */
package com.velvevel.talk.api.jni;

public class IConversationParticipantsChangeNotificationNative {

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native long Timestamp(long pThis);

	public static native long ConversationID(long pThis);

	public static native long AuthorID(long pThis);

	public static native long AffectedParticipants(long pThis);
}
