/*
 * JNI calls on a native archiver handle that add a file on disk under an entry name, either raw or
 * encrypted, with a password.
 */
package com.velvevel.talk.api.jni;

public class IArchiverNative {
	public static native void Release(long pThis);

	public static native boolean AddRawFile(long pThis, String filePath, String entryName, String password);

	public static native boolean AddEncryptedFile(long pThis, String filePath, String entryName, String password);
}
