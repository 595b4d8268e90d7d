/*
 * Read-only view over a native seen-author handle. It returns the author's JID and timestamp as
 * new wrappers on every call, holds no ownership and never frees the handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISeenAuthor;
import com.velvevel.talk.api.jni.ISeenNative;

public class SeenAuthorImpl implements ISeenAuthor {
	private final long pThis;
	
	public SeenAuthorImpl(long pThis) {
		super();
		
		this.pThis = pThis;
	}

	@Override
	public IJid Jid() {
		return new JidImpl(ISeenNative.ISeenAuthor_Jid(this.pThis));
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(ISeenNative.ISeenAuthor_Timestamp(this.pThis));
	}

}
