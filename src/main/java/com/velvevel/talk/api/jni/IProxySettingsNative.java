/*
 * Declares JNI calls for native proxy settings. Alloc takes a Java IProxySettings and returns a
 * long, and Release takes that long back. The proxy type, hostname, port, username and password
 * are each read and written through that long.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IProxySettings;

public class IProxySettingsNative {
    public static native long Alloc(IProxySettings proxySettings);
    public static native int GetProxyType(long jHandle);
    public static native void SetProxyType(long jHandle, int proxyType);
    public static native String GetProxyHostname(long jHandle);
    public static native boolean SetProxyHostname(long jHandle, String hostname);
    public static native int GetProxyPort(long jHandle);
    public static native boolean SetProxyPort(long jHandle, int port);
    public static native String GetProxyUsername(long jHandle);
    public static native boolean SetProxyUsername(long jHandle, String username);
    public static native String GetProxyPassword(long jHandle);
    public static native boolean SetProxyPassword(long jHandle, String password);
    public static native void Release(long jHandle);

}
