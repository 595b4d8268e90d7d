/*
 * JNI bindings for a native geo location item. Alloc binds a Java IGeoLocation, and the handle is
 * used to read or set the id, latitude, longitude and conversation, while timestamp and author can
 * only be read. Coordinates cross as Java doubles.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IGeoLocation;

public class IGeoLocationNative {

	public static native long Alloc(IGeoLocation javaObject);

	public static native void Release(long pThis);

	public static native String Id(long pThis);

	public static native boolean SetId(long pThis, String id);

	public static native double Latitude(long pThis);

	public static native boolean SetLatitude(long pThis, double latitude);

	public static native double Longitude(long pThis);

	public static native boolean SetLongitude(long pThis, double longitude);

	public static native long Timestamp(long pThis);

	public static native long ConversationID(long pThis);

	public static native boolean SetConversationID(long pThis, long id);

	public static native long AuthorID(long pThis);

}
