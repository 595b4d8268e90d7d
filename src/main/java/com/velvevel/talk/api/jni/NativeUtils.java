/*
 * Exposes one native call, taking a long handle, to disconnect with a network issue; the class
 * holds nothing else.
 */
package com.velvevel.talk.api.jni;

public class NativeUtils {

    public static native void DisconnectWithNetworkIssue(long jHandle);
}
