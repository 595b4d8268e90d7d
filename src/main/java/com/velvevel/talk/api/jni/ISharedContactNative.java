/*
 * Declares JNI calls that read and write a native shared contact through its long handle. The id,
 * conversation and shared-contact id have setters, while the timestamp and author can only be
 * read. The contact info is passed in and out as a long, and Release takes the handle back, but
 * the class has no Alloc of its own.
 */
package com.velvevel.talk.api.jni;

public class ISharedContactNative {
    public static native long Timestamp(long jHandle);
    public static native String Id(long jHandle);
    public static native long ConversationID(long jHandle);
    public static native long AuthorID(long jHandle);
    public static native long SharedContactID(long jHandle);
    public static native boolean SetId(long jHandle, String woowId);
    public static native boolean SetConversationID(long jHandle, long conversationID);
    public static native boolean SetSharedContactID(long jHandle, long sharedContactID);
    public static native boolean SetSharedContactInfo(long jHandle, long contactInfo);
    public static native long SharedContactInfo(long jHandle);
    public static native void Release(long jHandle);
}
