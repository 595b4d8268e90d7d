/*
 * Read-only JNI getters for a call history item, with author and conversation ids as long values
 * and status as an int.
 */
package com.velvevel.talk.api.jni;

public class ICallHistoryItemNative {

	public static native String Id(long pThis);

	public static native long Timestamp(long pThis);

	public static native long AuthorID(long pThis);

	public static native long ConversationID(long pThis);

	public static native int Duration(long pThis);

	public static native int Status(long pThis);
}
