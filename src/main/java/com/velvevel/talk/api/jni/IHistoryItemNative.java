/*
 * JNI bindings for a generic history item. Common getters read its id, timestamp, conversation,
 * author and an int type. Each To method takes only the item handle and returns a long handle for
 * one specific kind of item, such as a message, geo location, call, file transfer or notification.
 */
package com.velvevel.talk.api.jni;

public class IHistoryItemNative {

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native long Timestamp(long pThis);

	public static native long ConversationID(long pThis);

	public static native long AuthorID(long pThis);

	public static native int Type(long pThis);

	public static native long ToIMessage(long pThis);

	public static native long ToIGeoLocation(long pThis);

	public static native long ToIFriendRequestAcceptanceHistoryItem(long pThis);

	public static native long ToIFileTransferHistoryItem(long pThis);

	public static native long ToICallHistoryItem(long pThis);

	public static native long ToISharedContact(long pThis);

	public static native long ToIConversationRenameNotification(long pThis);

	public static native long ToIConversationParticipantsChangeNotification(long pThis);

	public static native long ToICloudFileNotification(long pThis);

}
