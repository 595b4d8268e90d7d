/*
 * Wraps a native jid whose full string, bare string, node, domain and resource can be read or set,
 * and whose validity and emptiness can be queried, all through JNI calls on the stored pointer.
 * Other wrappers pass its pointer to native setters through GetCppPointer. It frees the native
 * object only when built with should_release true.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IJidNative;

public class JidImpl implements IJid{

	/*Holds the memory pointer to the C++ object*/
	private long pThis;
	
	/*Holds if the object should be released or not*/
	private boolean should_release = false;
	
	/*
	 * Constructor
	 */
	public JidImpl(long ptr){
		// History-item getters use this one-argument form, so the IJid values they return never
		// free their pointer.
		this.pThis = ptr;
		this.should_release = false;
	}
	
	public JidImpl(long ptr, boolean should_release){
		this.pThis = ptr;
		this.should_release = should_release;
	}
	
	public String BareJidStr() {
		return IJidNative.BareJidStr(this.pThis);
	}

	public String Domain() {
		return IJidNative.Domain(this.pThis);
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	public boolean IsBare() {
		return IJidNative.IsBare(this.pThis);
	}

	public boolean IsEmpty() {
		return IJidNative.IsEmpty(this.pThis);
	}

	public boolean IsValid() {
		return IJidNative.IsValid(this.pThis);
	}

	public String JidStr() {
		return IJidNative.JidStr(this.pThis);
	}

	public String Node() {
		return IJidNative.Node(this.pThis);
	}

	public void Release() {
		destroyObject();
	}

	public String Resource() {
		return IJidNative.Resource(this.pThis);
	}

	public boolean SetDomain(String domain) {
		return IJidNative.SetDomain(this.pThis, domain);
	}

	public boolean SetJidStr(String jidStr) {
		// Each Set call returns the native result; a false return goes straight to the caller with
		// no handling on the Java side.
		return IJidNative.SetJidStr(this.pThis, jidStr);
	}

	public boolean SetNode(String node) {
		return IJidNative.SetNode(this.pThis, node);
	}

	public boolean SetResource(String resource) {
		return IJidNative.SetResource(this.pThis, resource);
	}

	
	/*
	 * Destroy the C++ object
	 */
	private synchronized void destroyObject(){
		if ((this.pThis != 0) && (this.should_release == true)){
			IJidNative.Release(this.pThis);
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
