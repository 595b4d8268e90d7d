/*
 * JNI declarations for a native address book: Alloc binds a Java IAddressBook, contacts go in as
 * handles, and GetCount with GetAt indexes entries.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IAddressBook;

public class IAddressBookNative {

	public static native long Alloc(IAddressBook javaObject);

	public static native void Release(long pThis);

	public static native String Add(long pThis, long pContact);

	public static native long GetCount(long pThis);

	public static native long GetAt(long pThis, long index);
}
