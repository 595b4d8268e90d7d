/*
 * Declares JNI calls for a native status object. Alloc takes a Java IStatus and returns a long,
 * and Release takes it back. Nickname, priority, status text, show and capabilities can be read
 * and set, while availability, jid, sent time and last-on-mobile time are read-only.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IStatus;

public class IStatusNative {
    public static native long Alloc(IStatus status);
    public static native boolean Available(long jHandle);
    public static native void Release(long jHandle);
    public static native long Jid(long jHandle);
    public static native String Nickname(long jHandle);
    public static native boolean SetNickname(long jHandle, String nickname);
    public static native int Priority(long jHandle);
    public static native void SetPriority(long jHandle, int priority);
    public static native String Status(long jHandle);
    public static native boolean SetStatus(long jHandle, String status);
    public static native int Show(long jHandle);
    public static native void SetShow(long jHandle, int show);
    public static native long Capabilities(long jHandle);
    public static native void SetCapabilities(long jHandle, long capabilities);
    /**
     * Unlike the other getters, this one takes an extra int capability and returns an int for it.
     */
    public static native int CapabilityVersion(long jHandle, int capability);
    public static native long SentTime(long jHandle);
    public static native long LastOnMobile(long jHandle);

}
