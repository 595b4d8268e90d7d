/*
 * JNI accessors for a native audio codec identified by pThis: name, id, channel count, bit and
 * clock rates and preference, plus Release and a boolean SendCapability.
 */
package com.velvevel.talk.api.jni;

public class IAudioCodecNative {
	public static native void Release(long pThis);

	public static native int GetChannels(long pThis);

	public static native String GetName(long pThis);

	public static native int GetId(long pThis);

	public static native int GetBitrate(long pThis);

	public static native int GetClockrate(long pThis);

	public static native int GetPreference(long pThis);

	public static native boolean SendCapability(long pThis);

}
