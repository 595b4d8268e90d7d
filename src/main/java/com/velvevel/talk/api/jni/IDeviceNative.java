/*
 * JNI getters for a native device's id and name, plus Release.
 */
package com.velvevel.talk.api.jni;

public class IDeviceNative {

	public static native void Release(long pThis);

	public static native String GetId(long pThis);

	public static native String GetName(long pThis);
}
