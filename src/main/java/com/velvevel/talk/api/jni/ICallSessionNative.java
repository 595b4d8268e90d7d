/*
 * JNI bindings for one session within a call: its id, a peer Jid handle, mixer or SIP kind, state
 * as an int and quality figures as floats.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.ICallSession;

public class ICallSessionNative {
	public static native void AttachJavaObject(long pThis, ICallSession javaObject);

	public static native String GetId(long pThis);

	public static native long GetJid(long pThis);

	public static native boolean IsMixer(long pThis);

	public static native boolean IsSip(long pThis);

	public static native int GetSessionState(long pThis);

	public static native float GetCurrentAudioQuality(long pThis);

	public static native float GetCurrentVideoRcvQuality(long pThis);

	public static native float GetCurrentVideoSendQuality(long pThis);

	public static native boolean IsVideoMuted(long pThis);

	public static native boolean StopRemoteRenderer(long pThis);

	/**
	 * The renderer is passed as a plain Object, so the type it must have is decided on the native
	 * side.
	 */
	public static native boolean StartRemoteRenderer(long pThis, Object renderer);

}
