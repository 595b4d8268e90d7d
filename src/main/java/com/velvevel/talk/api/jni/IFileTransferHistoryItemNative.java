/*
 * Read-only JNI getters for a file transfer history entry: id, name, size, timestamp, author and
 * conversation ids, and an int status.
 */
package com.velvevel.talk.api.jni;

public class IFileTransferHistoryItemNative {
	public static native String Id(long pThis);

	public static native String Name(long pThis);

	public static native long Size(long pThis);

	public static native long Timestamp(long pThis);

	public static native long AuthorID(long pThis);

	public static native long ConversationID(long pThis);

	public static native int Status(long pThis);
}
