/*
 * Wraps an existing native cloud file notification, passing each property read and write straight
 * to ICloudFileNotificationNative with the stored pointer. String results and setter successes
 * come back as the native side returns them. There is no allocating constructor, so this class
 * only wraps pointers created elsewhere. It frees the native object only when constructed with
 * should_destoy true. Release and finalize both go through destroyObject, which zeroes the pointer
 * so the free happens once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.ICloudFileNotificationNative;

public class CloudFileNotificationImpl implements ICloudFileNotification {

	private long pThis = 0;
	/**
	 * Ownership flag. It stays false for the single-argument constructor, so such wrappers never
	 * free the native notification.
	 */
	private boolean should_release = false;
	
	public CloudFileNotificationImpl(long pp_this) {
		this.pThis = pp_this;
		this.should_release = false;
	}
	
	public CloudFileNotificationImpl(long pp_this, boolean should_destoy) {
		this.pThis = pp_this;
		this.should_release = should_destoy;
	}
	
	/**
	 * Synchronized and zeroing pThis, so repeated Release calls or Release followed by finalize
	 * free the native object only once.
	 */
	private synchronized void destroyObject () {
		if (0 != this.pThis && true == this.should_release) {
			ICloudFileNotificationNative.Release(this.pThis);
			this.pThis = 0;
		}
	}
	
	@Override
	public IJid AuthorID() {
		return new JidImpl(ICloudFileNotificationNative.AuthorID(this.pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(ICloudFileNotificationNative.ConversationID(this.pThis));
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public String Hash() {
		return ICloudFileNotificationNative.Hash(this.pThis);
	}

	@Override
	public long Height() {
		return ICloudFileNotificationNative.Height(this.pThis);
	}

	@Override
	public String Id() {
		return ICloudFileNotificationNative.Id(this.pThis);
	}

	@Override
	public String MimeType() {
		return ICloudFileNotificationNative.MimeType(this.pThis);
	}

	@Override
	public String Name() {
		return ICloudFileNotificationNative.Name(this.pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public boolean SetConversationID(IJid jid) {
		// The caller must pass a JidImpl. Any other IJid makes the cast throw ClassCastException,
		// and null makes GetCppPointer throw NullPointerException.
		JidImpl jid_impl = (JidImpl) jid;
		return ICloudFileNotificationNative.SetConversationID(this.pThis, jid_impl.GetCppPointer());
	}

	@Override
	public boolean SetHash(String hash) {
		// String setters do no null checks here, and each value goes to native code as given.
		return ICloudFileNotificationNative.SetHash(this.pThis, hash);
	}

	@Override
	public void SetHeight(long height) {
		// Numeric setters return nothing, so no success result reaches the caller, unlike the
		// string setters, which return the native boolean.
		ICloudFileNotificationNative.SetHeight(this.pThis, height);
	}

	@Override
	public boolean SetId(String id) {
		return ICloudFileNotificationNative.SetId(this.pThis, id);
	}

	@Override
	public boolean SetMimeType(String type) {
		return ICloudFileNotificationNative.SetMimeType(this.pThis, type);
	}

	@Override
	public boolean SetName(String name) {
		return ICloudFileNotificationNative.SetName(this.pThis, name);
	}

	@Override
	public void SetSize(long size) {
		ICloudFileNotificationNative.SetSize(this.pThis, size);		
	}

	@Override
	public boolean SetThumbnailUrl(String url) {
		return ICloudFileNotificationNative.SetThumbnailUrl(this.pThis, url);
	}

	@Override
	public boolean SetUrl(String url) {
		return ICloudFileNotificationNative.SetUrl(this.pThis, url);
	}

	@Override
	public void SetWidth(long width) {
		ICloudFileNotificationNative.SetWidth(this.pThis, width);
	}

	@Override
	public long Size() {
		return ICloudFileNotificationNative.Size(this.pThis);
	}

	@Override
	public String ThumbnailUrl() {
		return ICloudFileNotificationNative.ThumbnailUrl(this.pThis);
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(ICloudFileNotificationNative.Timestamp(this.pThis));
	}

	@Override
	public String Url() {
		return ICloudFileNotificationNative.Url(this.pThis);
	}

	@Override
	public long Width() {
		return ICloudFileNotificationNative.Width(this.pThis);
	}
	
	/**
	 * Frees an owned notification when the wrapper is collected without an explicit Release.
	 */
	protected void finalize() throws Throwable { 
		super.finalize();
		
		destroyObject();
    }
}
