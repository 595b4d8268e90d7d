/*
 * Read-only JNI getters for a friend-request acceptance history entry, with its kind given as an
 * int Type.
 */
package com.velvevel.talk.api.jni;

public class IFriendRequestAcceptanceHistoryItemNative {

	public static native String Id(long pThis);

	public static native long Timestamp(long pThis);

	public static native long AuthorID(long pThis);

	public static native long ConversationID(long pThis);

	public static native int Type(long pThis);

}
