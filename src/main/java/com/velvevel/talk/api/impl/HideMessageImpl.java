/*
 * Wraps a native hide-message record whose conversation, id and timestamp are read and set through
 * JNI calls on the stored pointer. Setters that take an IJid or IDateTime need the concrete
 * wrapper type to get a native pointer. The native counterpart is freed only when the wrapper was
 * built with should_release true, and only once, through Release or finalize.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IHideMessageNative;

public class HideMessageImpl implements IHideMessage{

	/*Holds the memory pointer to the C++ object*/
	private long pThis;
	
	/*Holds if the object should be released or not*/
	private boolean should_release = false;
	
	/*
	 * Constructor
	 */
	public HideMessageImpl(long ptr){
		this.pThis = ptr;
		this.should_release = false;
	}
	
	public HideMessageImpl(long ptr, boolean should_release){
		this.pThis = ptr;
		this.should_release = should_release;
	}
	
	public IJid AuthorID() {
		return new JidImpl(IHideMessageNative.AuthorID(this.pThis));
	}

	public IJid ConversationID() {
		return new JidImpl(IHideMessageNative.ConversationID(this.pThis));
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	public String Id() {
		return IHideMessageNative.Id(this.pThis);
	}

	public void Release() {
		destroyObject();
	}

	public boolean SetConversationID(IJid jid) {
		if (jid instanceof JidImpl){
			return IHideMessageNative.SetConversationID(this.pThis, ((JidImpl) jid).GetCppPointer());
		}
		return false;
	}

	public boolean SetId(String id) {
		return IHideMessageNative.SetId(this.pThis, id);
	}

	public boolean SetTimestamp(IDateTime time) {
		// Any IDateTime other than a DateTimeImpl, null included, yields false and leaves the
		// stored timestamp unchanged.
		if (time instanceof DateTimeImpl){
			return IHideMessageNative.SetTimestamp(this.pThis, ((DateTimeImpl) time).GetCppPointer());
		}
		return false;
	}

	public IDateTime Timestamp() {
		return new DateTimeImpl(IHideMessageNative.Timestamp(this.pThis));
	}

	
	/*
	 * Destroy the C++ object
	 */
	private synchronized void destroyObject(){
		// A borrowed pointer, or one already zeroed by an earlier release, skips the native free.
		if ((this.pThis != 0) && (this.should_release == true)){
			IHideMessageNative.Release(this.pThis);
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
