/*
 * Declares the JNI entry points for a native message. Alloc takes a Java IMessage and returns a
 * long, Release takes that long back, and every other method reads or writes one field of the
 * object the long selects. Id, timestamp, conversation, subject, body and XHTML body each have a
 * getter and a setter, while AuthorID, Type and Modified can only be read.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IMessage;

public class IMessageNative {

    public static native long Alloc(IMessage message);

    public static native void Release(long jHandle);

    public static native String Id(long jHandle);

    public static native boolean SetId(long jHandle, String woowId);

    public static native long Timestamp(long jHandle);

    public static native boolean SetTimestamp(long jHandle, long timestamp);

    public static native long ConversationID(long jHandle);

    public static native boolean SetConversationID(long jHandle, long conversationID);

    public static native long AuthorID(long jHandle);

    public static native int Type(long jHandle);

    public static native String Subject(long jHandle);

    public static native boolean SetSubject(long jHandle, String subject);

    public static native String Body(long jHandle);

    public static native boolean SetBody(long jHandle, String body);

    public static native String XHTMLBody(long jHandle);

    public static native boolean SetXHTMLBody(long jHandle, String xhtmlBody);

    public static native boolean Modified(long jHandle);
}
