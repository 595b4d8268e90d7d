/*
 * Wraps a native ordered list of group names. The list can be read, edited and reordered by index
 * or by name, and every operation is forwarded to a JNI call on the stored pointer. Ownership is
 * fixed at construction: only a wrapper built with should_release true frees the native list,
 * once, through Release or finalize.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IGroupsOrder;
import com.velvevel.talk.api.jni.IGroupsOrderNative;

public class GroupsOrderImpl implements IGroupsOrder{

	/*Holds the memory pointer to the C++ object*/
	private long pThis;
	
	/*Holds if the object should be released or not*/
	private boolean should_release = false;
	
	/*
	 * Constructor
	 */
	public GroupsOrderImpl(long ptr){
		this.pThis = ptr;
		this.should_release = false;
	}
	
	public GroupsOrderImpl(long ptr, boolean should_release){
		this.pThis = ptr;
		this.should_release = should_release;
	}
	
	public boolean Append(String name) {
		return IGroupsOrderNative.Append(this.pThis, name);
	}

	public void Clear() {
		IGroupsOrderNative.Clear(this.pThis);
	}

	/**
	 * Indexes are passed through unchecked, so range handling, for example an index equal to
	 * GetCount(), is left to the native call.
	 */
	public String GetAt(long index) {
		return IGroupsOrderNative.GetAt(this.pThis, index);
	}

	public long GetCount() {
		return IGroupsOrderNative.GetCount(this.pThis);
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	public boolean Insert(long index, String name) {
		return IGroupsOrderNative.Insert(this.pThis, index, name);
	}

	public boolean Move(long from, long to) {
		return IGroupsOrderNative.Move(this.pThis, from, to);
	}

	public void Release() {
		destroyObject();
	}

	public boolean Remove(long index) {
		return IGroupsOrderNative.Remove(this.pThis, index);
	}

	public boolean Remove(String name) {
		return IGroupsOrderNative.Remove(this.pThis, name);
	}

	public boolean Rename(String oldName, String newName) {
		return IGroupsOrderNative.Rename(this.pThis, oldName, newName);
	}

	
	/*
	 * Destroy the C++ object
	 */
	private synchronized void destroyObject(){
		// Clearing pThis inside the synchronized method stops Release and finalize from both
		// freeing the same native list.
		if ((this.pThis != 0) && (this.should_release == true)){
			IGroupsOrderNative.Release(this.pThis);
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
