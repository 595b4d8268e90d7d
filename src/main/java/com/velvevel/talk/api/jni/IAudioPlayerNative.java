/*
 * JNI calls for a native audio player, where AttachJavaObject links a Java IAudioPlayer to the
 * handle.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IAudioPlayer;

public class IAudioPlayerNative {
	public static native void AttachJavaObject(long pThis, IAudioPlayer javaObject);

	public static native boolean PlayFile(long pThis, String filePath, boolean loop);

	public static native boolean StopPlaying(long pThis);

	/**
	 * Takes a file path instead of using current playback, so duration can be asked for any file.
	 */
	public static native int GetFileDuration(long pThis, String filePath);

	public static native int GetPlaybackPosition(long pThis);

	public static native int GetCurrentOutputLevel(long pThis);

	public static native boolean IsPlayingFile(long pThis);
}
