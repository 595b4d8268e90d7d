/*
 * Wraps a generic native history entry and offers views of it as specific item kinds such as
 * messages, calls, file transfers or locations. Common fields come straight from JNI calls on the
 * stored pointer, and Type() maps the native kind code to an ITEM_TYPE. Each To* method asks the
 * native side for the matching pointer and wraps it in a new object built with the one-pointer
 * constructor. Only a wrapper created with should_release true frees the native entry, and only
 * once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.ICallHistoryItem;
import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFileTransferHistoryItem;
import com.velvevel.talk.api.IFriendRequestAcceptanceHistoryItem;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.datatypes.ITEM_TYPE;
import com.velvevel.talk.api.jni.IHistoryItemNative;

public class HistoryItemImpl implements IHistoryItem{

	/*Holds the memory pointer to the C++ object*/
	private long pThis;
	
	/*Holds if the object should be released or not*/
	private boolean should_release = false;
	
	/*
	 * Constructor
	 */
	public HistoryItemImpl(long ptr){
		// Pointers passed here are borrowed, so Release and finalize leave the native entry alone.
		this.pThis = ptr;
		this.should_release = false;
	}
	
	public HistoryItemImpl(long ptr, boolean should_release){
		this.pThis = ptr;
		this.should_release = should_release;
	}
	
	public IJid AuthorID() {
		return new JidImpl(IHistoryItemNative.AuthorID(this.pThis));
	}

	public IJid ConversationID() {
		return new JidImpl(IHistoryItemNative.ConversationID(this.pThis));
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	public String Id() {
		return IHistoryItemNative.Id(this.pThis);
	}

	public void Release() {
		destroyObject();
	}

	public IDateTime Timestamp() {
		return new DateTimeImpl(IHistoryItemNative.Timestamp(this.pThis));
	}

	/**
	 * No To* method checks Type() first; whatever pointer the native conversion returns, zero
	 * included, is wrapped as is.
	 */
	public ICallHistoryItem ToICallHistoryItem() {
		return new CallHistoryItemImpl(IHistoryItemNative.ToICallHistoryItem(this.pThis));
	}

	public ICloudFileNotification ToICloudFileNotification() {
		return new CloudFileNotificationImpl(IHistoryItemNative.ToICloudFileNotification(this.pThis));
	}

	public IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification() {
		return new ConversationParticipantsChangeNotificationImpl(IHistoryItemNative.ToIConversationParticipantsChangeNotification(this.pThis));
	}

	public IConversationRenameNotification ToIConversationRenameNotification() {
		return new ConversationRenameNotificationImpl(IHistoryItemNative.ToIConversationRenameNotification(this.pThis));
	}

	public IFileTransferHistoryItem ToIFileTransferHistoryItem() {
		// FileTransferHistoryItemImpl has no release logic, so this view never frees the pointer
		// it receives.
		return new FileTransferHistoryItemImpl(IHistoryItemNative.ToIFileTransferHistoryItem(this.pThis));
	}

	public IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem() {
		return new FriendRequestAcceptanceHistoryItemImpl(IHistoryItemNative.ToIFriendRequestAcceptanceHistoryItem(this.pThis));
	}

	public IGeoLocation ToIGeoLocation() {
		// The GeoLocationImpl built here does not own its pointer, so calling Release on it frees
		// nothing.
		return new GeoLocationImpl(IHistoryItemNative.ToIGeoLocation(this.pThis));
	}

	public IMessage ToIMessage() {
		return new MessageImpl(IHistoryItemNative.ToIMessage(this.pThis));
	}

	public ISharedContact ToISharedContact() {
		return new SharedContactImpl(IHistoryItemNative.ToISharedContact(this.pThis));
	}

	public ITEM_TYPE Type() {
		// ITEM_TYPE.get receives the raw native code on every call, and the value is not cached.
		return ITEM_TYPE.get(IHistoryItemNative.Type(this.pThis));
	}

	
	/*
	 * Destroy the C++ object
	 */
	private synchronized void destroyObject(){
		if ((this.pThis != 0) && (this.should_release == true)){
			IHistoryItemNative.Release(this.pThis);
			this.pThis = 0;
		}
	}
	
	/*
	 * Destroy the C++ object
	 */
	protected void finalize() throws Throwable{
		super.finalize();
		
		/*Need to destroy the C++ object*/
		destroyObject();
	}
}
