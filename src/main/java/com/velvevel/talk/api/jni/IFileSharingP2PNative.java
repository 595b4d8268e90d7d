/*
 * JNI bindings for peer-to-peer file sharing, where SendFile takes Jid handles and a path and
 * returns an int.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IFileSharingP2P;

public class IFileSharingP2PNative {

	public static native void AttachJavaObject(long pThis, IFileSharingP2P javaObject);

	public static native int SendFile(long pThis, long pRemoteJid, String filePath, long pJidConference);

	public static native boolean IsInitialized(long pThis);

	public static native long CreateGroup(long pThis, long pUserJid);

}
