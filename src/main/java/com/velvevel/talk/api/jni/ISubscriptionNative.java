/*
 * Declares JNI calls for a native subscription. Alloc takes a Java ISubscription and returns a
 * long, through which the type, the jid (itself a long) and the message are read and set, and
 * Release takes that long back.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.ISubscription;

public class ISubscriptionNative {
    public static native long Alloc(ISubscription sub);
    public static native int SubscriptionType(long jHandle);
    public static native void SetSubscriptionType(long jHandle, int subscriptionType);
    public static native long Jid(long jHandle);
    public static native boolean SetJid(long jHandle, long jid);
    public static native String Message(long jHandle);
    public static native boolean SetMessage(long jHandle, String msg);
    public static native void Release(long jHandle);
}
