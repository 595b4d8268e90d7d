/*
 * Declares JNI reads for three native types grouped by the ISeen_, ISeenAuthorList_ and
 * ISeenAuthor_ prefixes. Every method here only reads a value through a long, and none allocates
 * or releases.
 */
package com.velvevel.talk.api.jni;

public class ISeenNative {
    public static native long ISeen_AuthorID(long jHandle);
    public static native long ISeen_ConversationID(long jHandle);
    public static native long ISeen_Timestamp(long jHandle);
    public static native long ISeen_SeenBy(long jHandle);


    public static native long ISeenAuthorList_GetCount(long jHandle);
    public static native long ISeenAuthorList_GetAt(long jHandle, long index);

    public static native long ISeenAuthor_Jid(long jHandle);
    public static native long ISeenAuthor_Timestamp(long jHandle);
}
