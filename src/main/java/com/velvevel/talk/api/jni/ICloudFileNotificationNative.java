/*
 * JNI accessors for a native cloud file notification. Through the handle, its id, MIME type, url,
 * size, hash, name, image dimensions, thumbnail url and conversation can be read and set, while
 * timestamp and author can only be read.
 */
package com.velvevel.talk.api.jni;

public class ICloudFileNotificationNative {

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native boolean SetId(long pThis, String id);

	public static native String MimeType(long pThis);

	public static native boolean SetMimeType(long pThis, String mimeType);

	public static native String Url(long pThis);

	public static native boolean SetUrl(long pThis, String url);

	/**
	 * Size, width and height are longs with void setters, whereas the String fields and the
	 * conversation id use setters that return a boolean.
	 */
	public static native long Size(long pThis);

	public static native void SetSize(long pThis, long size);

	public static native String Hash(long pThis);

	public static native boolean SetHash(long pThis, String hash);

	public static native String Name(long pThis);

	public static native boolean SetName(long pThis, String name);

	public static native long Timestamp(long pThis);

	public static native long Width(long pThis);

	public static native void SetWidth(long pThis, long width);

	public static native long Height(long pThis);

	public static native void SetHeight(long pThis, long height);

	public static native String ThumbnailUrl(long pThis);

	public static native boolean SetThumbnailUrl(long pThis, String url);

	public static native long ConversationID(long pThis);

	public static native boolean SetConversationID(long pThis, long id);

	public static native long AuthorID(long pThis);
}
