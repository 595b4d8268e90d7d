/*
 * Wraps a native chat-state notification message, forwarding each getter and setter to
 * IChatStateNotificationMessageNative with the stored pointer and wrapping returned pointers in
 * JidImpl or DateTimeImpl. The should_release flag records ownership. The native message is freed
 * only when the no-argument constructor allocated it or a caller passed true. Release and finalize
 * share destroyObject, which frees at most once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.CHAT_STATE_NOTIFICATION;
import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;
import com.velvevel.talk.api.jni.IChatStateNotificationMessageNative;

public class ChatStateNotificationMessageImpl implements IChatStateNotificationMessage {

	private long pThis = 0;
	/**
	 * True when this wrapper owns the native object and must free it. Wrappers around borrowed
	 * pointers leave it false.
	 */
	private boolean should_release = false;
	
	public ChatStateNotificationMessageImpl() throws Exception {
		// Alloc receives this object. A zero result throws, so no wrapper with a zero pointer
		// escapes this constructor.
		this.pThis = IChatStateNotificationMessageNative.Alloc (this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		}
		this.should_release = true;
	}
	
	public ChatStateNotificationMessageImpl(long pp_this) {
		this.pThis = pp_this;
		this.should_release = false;
	}
	
	public ChatStateNotificationMessageImpl(long pp_this, boolean should_destoy) {
		this.pThis = pp_this;
		this.should_release = should_destoy;
	}
	
	/**
	 * Synchronized, and pThis is zeroed after release. An explicit Release followed by finalize,
	 * or two concurrent calls, therefore frees the native object only once. Later calls pass 0 to
	 * native code.
	 */
	private synchronized void destroyObject () {
		if (0 != this.pThis && true == this.should_release) {
			IChatStateNotificationMessageNative.Release(this.pThis);
			this.pThis = 0;
		}
	}
	
	@Override
	public IJid AuthorID() {
		return new JidImpl(IChatStateNotificationMessageNative.AuthorID(this.pThis));
	}

	@Override
	public CHAT_STATE_NOTIFICATION ChatStateNotifications() {
		return CHAT_STATE_NOTIFICATION.get(IChatStateNotificationMessageNative.ChatStateNotifications(this.pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(IChatStateNotificationMessageNative.ConversationID(this.pThis));
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public String Id() {
		return IChatStateNotificationMessageNative.Id(this.pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public void SetChatStateNotifications(CHAT_STATE_NOTIFICATION new_notification) {
		// Sends the enum's integer value, the inverse of the CHAT_STATE_NOTIFICATION.get
		// conversion used by ChatStateNotifications.
		IChatStateNotificationMessageNative.SetChatStateNotifications(this.pThis, new_notification.getValue());
	}

	@Override
	public boolean SetConversationID(IJid jid) {
		boolean result = false;
		
		// Only JidImpl exposes a native pointer. Any other IJid implementation, or null, returns
		// false without a native call.
		if (jid instanceof JidImpl) {
			JidImpl jid_impl = (JidImpl) jid;
			result = IChatStateNotificationMessageNative.SetConversationID (this.pThis, jid_impl.GetCppPointer());
		}
		
		return result;
	}

	@Override
	public boolean SetId(String string) {
		// Null is rejected here, so native code is never handed a null id.
		if (null == string)
			return false;
		
		return IChatStateNotificationMessageNative.SetId(this.pThis, string);
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(IChatStateNotificationMessageNative.Timestamp(this.pThis));
	}

	@Override
	public MESSAGE_TYPE Type() {
		return MESSAGE_TYPE.get(IChatStateNotificationMessageNative.Type(this.pThis));
	}

	/**
	 * Frees an owned native message when the wrapper is collected without an explicit Release.
	 */
	protected void finalize() throws Throwable { 
		super.finalize();
		
		destroyObject();
    }
}
