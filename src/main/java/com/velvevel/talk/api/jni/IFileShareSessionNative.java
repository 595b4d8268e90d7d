/*
 * JNI bindings for one file share session: AttachJavaObject links a Java IFileShareSession, while
 * accept, decline and cancel return int results.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IFileShareSession;

public class IFileShareSessionNative {

	public static native void AttachJavaObject(long pThis, IFileShareSession javaObject);

	public static native String GetId(long pThis);

	public static native long RemoteJid(long pThis);

	public static native int Accept(long pThis, String filePath);

	public static native int Decline(long pThis);

	public static native int Cancel(long pThis);

	/**
	 * Progress and total size both come back as long values read from the same session handle.
	 */
	public static native long GetProgress(long pThis);

	public static native long GetTotalSize(long pThis);

	/**
	 * Session state is exposed as separate boolean flags instead of a single state value.
	 */
	public static native boolean IsClosed(long pThis);

	public static native boolean IsIncomingFile(long pThis);

	public static native boolean IsCompleted(long pThis);

	public static native boolean IsInProgress(long pThis);

	public static native String GetFileName(long pThis);

	public static native long ConferenceJid(long pThis);
}
