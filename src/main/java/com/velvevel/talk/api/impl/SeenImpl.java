/*
 * Read-only view over a native seen record: its author and conversation JIDs, its timestamp, and
 * the list of authors who saw it. Each getter wraps a handle from ISeenNative in a new object, and
 * none frees anything.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISeen;
import com.velvevel.talk.api.ISeenAuthorList;
import com.velvevel.talk.api.jni.ISeenNative;

public class SeenImpl implements ISeen {
	private final long pThis;
	
	public SeenImpl(long pThis) {
		super();
		
		this.pThis = pThis;
	}

	@Override
	public IJid AuthorID() {
		return new JidImpl(ISeenNative.ISeen_AuthorID(this.pThis));
	}

	@Override
	public IJid ConversationID() {
		return new JidImpl(ISeenNative.ISeen_ConversationID(this.pThis));
	}

	@Override
	public ISeenAuthorList SeenBy() {
		// The returned list is read through GetCount and GetAt, each entry giving an author JID
		// and timestamp.
		return new SeenAuthorListImpl(ISeenNative.ISeen_SeenBy(this.pThis));
	}

	@Override
	public IDateTime Timestamp() {
		return new DateTimeImpl(ISeenNative.ISeen_Timestamp(this.pThis));
	}

}
