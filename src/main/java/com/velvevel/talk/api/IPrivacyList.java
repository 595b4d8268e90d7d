/*
 * Declares a named list of IPrivacyListItem entries that are added, read and removed by long
 * index.
 */
package com.velvevel.talk.api;

public interface IPrivacyList {
	void Release();
	String Name();
	boolean SetName(final String sName);
	boolean Add(IPrivacyListItem item);
	IPrivacyListItem GetAt(long nIndex);
	boolean RemoveAt(long nIndex);
	void Clear();
	long GetCount();
}
