/*
 * Exposes a single native entry point that dispatches messages for the object a long handle
 * selects, taking a boolean task flag; the class holds no state.
 */
package com.velvevel.talk.api.jni;

public class NativeEventDispacher {
    public static native void DispatchMessages(long jHandle, boolean task);
}
