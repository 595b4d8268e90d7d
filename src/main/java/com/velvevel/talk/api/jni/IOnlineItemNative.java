/*
 * Declares JNI calls that read the shared fields of a native online item: timestamp, id, type,
 * author and conversation. A family of To... methods each takes the item's long and returns
 * another long for a more specific kind of item. Release is the only method here that returns
 * nothing.
 */
package com.velvevel.talk.api.jni;

public class IOnlineItemNative {
    public static native long Timestamp(long jHandle);

    public static native String Id(long jHandle);

    public static native int Type(long jHandle);

    public static native long AuthorID(long jHandle);

    public static native long ConversationID(long jHandle);

    public static native long ToIMessage(long jHandle);

    public static native long ToIChatStateNotificationMessage(long jHandle);

    public static native long ToISeen(long jHandle);

    public static native long ToIHideMessage(long jHandle);

    public static native long ToICallHistoryItem(long jHandle);

    public static native long ToIFileTransferHistoryItem(long jHandle);

    public static native long ToIFriendRequestAcceptanceHistoryItem(long jHandle);

    public static native long ToISharedContact(long jHandle);

    public static native long ToICloudFileNotification(long jHandle);

    public static native long ToIConversationParticipantsChangeNotification(long jHandle);

    public static native long ToIConversationRenameNotification(long jHandle);

    public static native long ToIGeoLocation(long jHandle);

    public static native void Release(long jHandle);
}
