/*
 * Reads a native participant's id and int affiliation through its long handle.
 */
package com.velvevel.talk.api.jni;

public class IParticipantNative {
    public static native long Id(long jHandle);
    public static native int Affiliation(long jHandle);
}
