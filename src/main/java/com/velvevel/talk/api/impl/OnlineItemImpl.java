/*
 * Wraps a native online item handle, exposing its common fields and a set of To methods. Each To
 * method asks native code for a converted pointer and wraps it in a new implementation object
 * built with its single-argument constructor. Owned handles are freed once, through either Release
 * or finalize, under the same zero-the-pointer scheme as the other wrappers. There is no
 * allocating constructor, so items always come from existing native pointers.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.ICallHistoryItem;
import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFileTransferHistoryItem;
import com.velvevel.talk.api.IFriendRequestAcceptanceHistoryItem;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IOnlineItem;
import com.velvevel.talk.api.ISeen;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.datatypes.ITEM_TYPE;
import com.velvevel.talk.api.jni.IOnlineItemNative;

public class OnlineItemImpl implements IOnlineItem {

	private long pThis = 0;
	/**
	 * When true, destroyObject frees the native item; the single-argument constructor leaves it
	 * false.
	 */
	private boolean should_release = false;
	
	public OnlineItemImpl(long _pThis) {
		pThis = _pThis;
		should_release = false;
	}
	
	public OnlineItemImpl(long _pThis, boolean _should_release) {
		pThis = _pThis;
		should_release = _should_release;
	}
	
	@Override
	protected void finalize() throws Throwable {
    	super.finalize();
    	
    	destroyObject();
    }
    
    /**
     * Synchronized, and the pointer is zeroed after release, so repeated Release calls or a later
     * finalize do not free the item twice.
     */
    private synchronized void destroyObject() {
    	
    	if (pThis != 0 && should_release) {
			IOnlineItemNative.Release(pThis);
			pThis = 0;
		}
    	
    }
	
	@Override
	public IJid AuthorID() {
		return new JidImpl(IOnlineItemNative.AuthorID(pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(IOnlineItemNative.ConversationID(pThis));
	}

	public long GetCppPointer() {
		return pThis;
	}
	
	@Override
	public String Id() {
		return IOnlineItemNative.Id(pThis);
	}

	@Override
	public void Release() {
		destroyObject();		
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(IOnlineItemNative.Timestamp(pThis));
	}

	@Override
	public ITEM_TYPE Type() {
		// The integer from native code is mapped through ITEM_TYPE.get; callers can use it to
		// choose which To method fits the item.
		return ITEM_TYPE.get(IOnlineItemNative.Type(pThis));
	}

	/**
	 * Nothing here compares Type() with the requested conversion. The native call decides which
	 * pointer comes back, and that pointer is wrapped whatever its value.
	 */
	@Override
	public ICallHistoryItem ToICallHistoryItem() {
		
		return new CallHistoryItemImpl(IOnlineItemNative.ToICallHistoryItem(pThis));
	}

	@Override
	public IChatStateNotificationMessage ToIChatStateNotificationMessage() {
		return new ChatStateNotificationMessageImpl(IOnlineItemNative.ToIChatStateNotificationMessage(pThis));
	}

	@Override
	public ICloudFileNotification ToICloudFileNotification() {
		return new CloudFileNotificationImpl(IOnlineItemNative.ToICloudFileNotification(pThis));
	}

	@Override
	public IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification() {
		return new ConversationParticipantsChangeNotificationImpl(IOnlineItemNative.ToIConversationParticipantsChangeNotification(pThis));
	}

	@Override
	public IConversationRenameNotification ToIConversationRenameNotification() {
		return new ConversationRenameNotificationImpl(IOnlineItemNative.ToIConversationRenameNotification(pThis));
	}

	@Override
	public IFileTransferHistoryItem ToIFileTransferHistoryItem() {
		return new FileTransferHistoryItemImpl(IOnlineItemNative.ToIFileTransferHistoryItem(pThis));
	}

	@Override
	public IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem() {
		return new FriendRequestAcceptanceHistoryItemImpl(IOnlineItemNative.ToIFriendRequestAcceptanceHistoryItem(pThis));
	}

	@Override
	public IGeoLocation ToIGeoLocation() {
		return new GeoLocationImpl(IOnlineItemNative.ToIGeoLocation(pThis));
	}

	@Override
	public IHideMessage ToIHideMessage() {
		return new HideMessageImpl(IOnlineItemNative.ToIHideMessage(pThis));
	}

	/**
	 * The single-argument MessageImpl constructor leaves should_release false, so the returned
	 * message never frees its native object, even if Release is called on it.
	 */
	@Override
	public IMessage ToIMessage() {
		return new MessageImpl(IOnlineItemNative.ToIMessage(pThis));
	}

	@Override
	public ISeen ToISeen() {
		return new SeenImpl(IOnlineItemNative.ToISeen(pThis));
	}

	@Override
	public ISharedContact ToISharedContact() {
		return new SharedContactImpl(IOnlineItemNative.ToISharedContact(pThis));
	}

}
