/*
 * Declares a collection of IAddressBookItem entries, added one at a time and read back by long
 * index.
 */
package com.velvevel.talk.api;

public interface IAddressBook {
	void Release();
	String Add(IAddressBookItem item);
	long GetCount();
	IAddressBookItem GetAt(long nIndex);
}
