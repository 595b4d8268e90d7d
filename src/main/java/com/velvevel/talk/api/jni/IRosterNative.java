/*
 * Declares JNI calls for three native roster types, grouped by prefix. The IRoster_ and
 * IRosterGroup_ methods only read, using a count and an indexed getter, and a group also has a
 * name. The IRosterItem_ methods also allocate from a Java IRosterItem, set fields and release. An
 * item's jid, status and avatar metadata come back as long values rather than Java objects, and
 * IRosterItem_SetJid takes a jid the same way.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IRosterItem;

public class IRosterNative {
    public static native long IRoster_GetCount(long jHandle);
    public static native long IRoster_GetAt(long jHandle, long index);

    public static native long IRosterGroup_GetCount(long jHandle);
    public static native long IRosterGroup_GetAt(long jHandle, long index);
    public static native String IRosterGroup_GetName(long jHandle);

    public static native long IRosterItem_Alloc(IRosterItem item);
    public static native String IRosterItem_Name(long jHandle);
    public static native boolean IRosterItem_SetName(long jHandle, String name);
    public static native String IRosterItem_Group(long jHandle);
    public static native boolean IRosterItem_SetGroup(long jHandle, String group);
    public static native long IRosterItem_Jid(long jHandle);
    public static native boolean IRosterItem_SetJid(long jHandle, long jid);
    public static native boolean IRosterItem_Pending(long jHandle);
    public static native void IRosterItem_SetSubscriptionState(long jHandle, int subscriptionState);
    public static native int IRosterItem_SubscriptionState(long jHandle);
    public static native long IRosterItem_Timestamp(long jHandle);
    public static native long IRosterItem_Status(long jHandle);
    public static native long IRosterItem_AvatarMetadata(long jHandle);
    public static native boolean GroupchatItem(long jHandle);
    public static native void IRosterItem_Release(long jHandle);
}
