/*
 * Wraps a native geolocation history item that can be read and, through the Set methods, changed,
 * with each accessor passing the stored pointer to a JNI call. An instance owns its native object
 * when built by the no-argument constructor or with should_release true, and otherwise only
 * borrows it. An owned object is freed once, by Release or finalize, whichever runs first.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IGeoLocationNative;

public class GeoLocationImpl implements IGeoLocation{

	/*Holds the memory pointer to the C++ object*/
	private long pThis;
	
	/*Holds if the object should be released or not*/
	private boolean should_release = false;
	
	/*
	 * Constructor
	 */
	public GeoLocationImpl() throws Exception{
		// Alloc also receives this wrapper. A zero result means no native object was made, so
		// construction throws rather than leave an unusable wrapper.
		this.pThis = IGeoLocationNative.Alloc(this);
		if (this.pThis == 0){
			throw new Exception("Invalid C++ pointer");
		}
		else{
			this.should_release = true;
		}
	}
	
	public GeoLocationImpl(long ptr){
		this.pThis = ptr;
		this.should_release = false;
	}
	
	public GeoLocationImpl(long ptr, boolean should_release){
		this.pThis = ptr;
		this.should_release = should_release;
	}
	
	public IJid AuthorID() {
		return new JidImpl(IGeoLocationNative.AuthorID(this.pThis));
	}

	public IJid ConversationID() {
		return new JidImpl(IGeoLocationNative.ConversationID(this.pThis));
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	public String Id() {
		return IGeoLocationNative.Id(this.pThis);
	}

	public double Latitude() {
		return IGeoLocationNative.Latitude(this.pThis);
	}

	public double Longitude() {
		return IGeoLocationNative.Longitude(this.pThis);
	}

	public void Release() {
		destroyObject();
	}

	public boolean SetConversationID(IJid jid) {
		// Only a JidImpl carries a native pointer to hand over. Any other IJid, or null, returns
		// false without touching the native object.
		if (jid instanceof JidImpl){
			JidImpl impl = (JidImpl)jid;
			return IGeoLocationNative.SetConversationID(this.pThis, impl.GetCppPointer());
		}
		return false;
	}

	public boolean SetId(String id) {
		return IGeoLocationNative.SetId(this.pThis, id);
	}

	public boolean SetLatitude(double latitude) {
		return IGeoLocationNative.SetLatitude(this.pThis, latitude);
	}

	public boolean SetLongitude(double longitude) {
		return IGeoLocationNative.SetLongitude(this.pThis, longitude);
	}

	public IDateTime Timestamp() {
		return new DateTimeImpl(IGeoLocationNative.Timestamp(this.pThis));
	}

	
	/*
	 * Destroy the C++ object
	 */
	private synchronized void destroyObject(){
		// Zeroing the pointer under the lock makes a second Release, or a later finalize, a no-op
		// instead of a second native free. A borrowed pointer is left untouched.
		if ((this.pThis != 0) && (this.should_release == true)){
			IGeoLocationNative.Release(this.pThis);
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
