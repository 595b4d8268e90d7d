/*
 * Wraps a native friend-request acceptance history record, and every getter forwards the stored
 * pointer to a JNI call. Jid, timestamp and type results are wrapped or mapped anew on each call.
 * It has no Release or finalize and never frees the native object.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFriendRequestAcceptanceHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;
import com.velvevel.talk.api.jni.IFriendRequestAcceptanceHistoryItemNative;

public class FriendRequestAcceptanceHistoryItemImpl implements IFriendRequestAcceptanceHistoryItem{

	/*Holds the memory pointer to the C++ object*/
	private final long pThis;
	
	/*
	 * Constructor
	 */
	public FriendRequestAcceptanceHistoryItemImpl(long ptr){
		// The pointer is stored as given; a zero pointer is not rejected here and is passed on to
		// every native call.
		this.pThis = ptr;
	}
	
	public IJid AuthorID() {
		return new JidImpl(IFriendRequestAcceptanceHistoryItemNative.AuthorID(this.pThis));
	}

	public IJid ConversationID() {
		return new JidImpl(IFriendRequestAcceptanceHistoryItemNative.ConversationID(this.pThis));
	}

	public String Id() {
		return IFriendRequestAcceptanceHistoryItemNative.Id(this.pThis);
	}

	public IDateTime Timestamp() {
		return new DateTimeImpl(IFriendRequestAcceptanceHistoryItemNative.Timestamp(this.pThis));
	}

	public SUBSCRIPTION_TYPE Type() {
		return SUBSCRIPTION_TYPE.get(IFriendRequestAcceptanceHistoryItemNative.Type(this.pThis));
	}
}
