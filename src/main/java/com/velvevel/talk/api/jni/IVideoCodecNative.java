/*
 * Reads a native video codec's id, preference, name, width, height and frame rate through its long
 * handle, and Release takes the handle back; no method here sets a value.
 */
package com.velvevel.talk.api.jni;

public class IVideoCodecNative {
    public static native int GetId(long jHandle);
    public static native int GetPreference(long jHandle);
    public static native String GetName(long jHandle);
    public static native int GetWidth(long jHandle);
    public static native int GetHeight(long jHandle);
    public static native int GetFramerate(long jHandle);
    public static native void Release(long jHandle);
}
