/*
 * Indexed read-only view over a native list of seen authors. GetCount gives the size and GetAt
 * wraps the entry at an index in a new SeenAuthorImpl. Nothing here frees a handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.ISeenAuthor;
import com.velvevel.talk.api.ISeenAuthorList;
import com.velvevel.talk.api.jni.ISeenNative;

public class SeenAuthorListImpl implements ISeenAuthorList {
	private final long pThis;
	
	public SeenAuthorListImpl(long pThis) {
		super();
		
		this.pThis = pThis;
	}

	@Override
	public ISeenAuthor GetAt(long index) {
		return new SeenAuthorImpl(ISeenNative.ISeenAuthorList_GetAt(this.pThis, index));
	}

	@Override
	public long GetCount() {
		return ISeenNative.ISeenAuthorList_GetCount(this.pThis);
	}

}
