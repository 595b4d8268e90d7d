/*
 * Declares a list of ISeenAuthor entries read by long index.
 */
package com.velvevel.talk.api;

public interface ISeenAuthorList {
	long GetCount();
	ISeenAuthor GetAt(long nIndex);
}
