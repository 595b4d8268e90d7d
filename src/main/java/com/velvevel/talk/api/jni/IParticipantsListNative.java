/*
 * Declares JNI calls for a native participants list. Alloc takes a Java IParticipantsList and
 * returns a long, GetCount and GetAt read entries by long index, Add passes in a participant as a
 * long, and Release takes the list back.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IParticipantsList;

public class IParticipantsListNative {
    public static native long Alloc(IParticipantsList participantsList);
    public static native long GetCount(long jHandle);
    public static native long GetAt(long jHandle, long index);
    public static native boolean Add (long jHandle, long participant);
    public static native void Release(long jHandle);
}
