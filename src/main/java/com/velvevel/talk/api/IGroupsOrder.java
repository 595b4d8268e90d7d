/*
 * Declares an ordered list of group name strings, addressed by long index or by name, with append,
 * insert, move, rename, removal and clear.
 */
package com.velvevel.talk.api;

public interface IGroupsOrder {
	void Release();
	boolean Append(final String sGroup);
	boolean Insert(long nIndex, final String sGroup);
	String GetAt(long nIndex);
	long GetCount();
	boolean Remove(long nIndex);
	boolean Remove(final String sName);
	boolean Rename(final String sOldName, final String sNewName);
	boolean Move(long nIndexFrom, long nIndexTo);
	void Clear();
}
