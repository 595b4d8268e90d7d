/*
 * JNI bindings that act on one native call instance identified by pThis. They query its direction,
 * focus, mute and recording state, accept, reject or hang up the call, send DTMF keys, record
 * playout to a file and manage conference participants. Sessions come back as an array of handles,
 * and Jids also cross as handles.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.ICallInstance;

public class ICallInstanceNative {

	public static native String GetId(long pThis);

	public static native String GetBindingId(long pThis);

	public static native boolean IsFocusCall(long pThis);

	public static native boolean IsIncomingCall(long pThis);

	public static native boolean IsRecordingPlayout(long pThis);

	public static native boolean IsVideoMuted(long pThis);

	public static native boolean IsMuted(long pThis);

	public static native boolean Accept(long pThis, boolean withVideo);

	/**
	 * Reject and Hangup both take an int termination code, but only Reject returns a success flag.
	 */
	public static native boolean Reject(long pThis, int terminationCode);

	public static native void Hangup(long pThis, int terminationCode);

	public static native boolean PressDTMF(long pThis, int key);

	public static native boolean StartRecordingPlayout(long pThis, String filePath);

	public static native boolean StopRecordingPlayout(long pThis);

	public static native void SetMute(long pThis, boolean mute);

	public static native void SetMuteVideo(long pThis, boolean mute);

	public static native long[] GetSessions(long pThis);

	public static native boolean HasConferenceCallSupport(long pThis);

	public static native long GetConferenceJid(long pThis);

	public static native boolean AddParticipant(long pThis, long pJid, String displayName);

	public static native boolean UpdateConferenceJid(long pThis, long pJid);

	public static native void AttachJavaObject(long pThis, ICallInstance javaObject);

}
