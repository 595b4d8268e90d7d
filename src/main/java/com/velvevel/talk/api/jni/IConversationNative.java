/*
 * JNI bindings for a native conversation: Alloc ties it to a Java IConversation, and getters read
 * its numeric id, name, unread count, activity times, type and participants handle.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IConversation;

public class IConversationNative {

	public static native long Alloc(IConversation javaObject);

	public static native void Release(long pThis);

	public static native long Id(long pThis);
	
	public static native String Name(long pThis);
	
	public static native long UnreadCount(long pThis);
	
	public static native long LastActivity(long pThis);
	
	public static native long LastActivitySeen(long pThis);

	public static native int Type(long pThis);

	public static native long GetParticipants(long pThis);

}
