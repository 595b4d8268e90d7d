/*
 * Read-only view over a native roster handle. It counts the roster's groups and wraps each one,
 * fetched by index, in a RosterGroupImpl that takes no ownership. Nothing here frees the handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IRoster;
import com.velvevel.talk.api.IRosterGroup;
import com.velvevel.talk.api.jni.IRosterNative;

public class RosterImpl implements IRoster {
	private final long pThis;
	
	public RosterImpl(long pThis) {
		super();
		
		this.pThis = pThis;
	}

	@Override
	public IRosterGroup GetAt(long index) {
		return new RosterGroupImpl(IRosterNative.IRoster_GetAt(this.pThis, index));
	}

	@Override
	public long GetCount() {
		return IRosterNative.IRoster_GetCount(this.pThis);
	}

}
