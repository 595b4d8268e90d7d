/*
 * Read-only view over a native roster group handle. It reports the group name and member count and
 * wraps each member in a non-owning RosterItemImpl. It never frees its handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IRosterGroup;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.jni.IRosterNative;

public class RosterGroupImpl implements IRosterGroup {
	private final long pThis;
	
	public RosterGroupImpl(long pThis) {
		super();
		
		this.pThis = pThis;
	}

	@Override
	public IRosterItem GetAt(long index) {
		// The index is passed to native code as given. The resulting item wraps a handle the group
		// keeps, so it is non-owning.
		return new RosterItemImpl(IRosterNative.IRosterGroup_GetAt(this.pThis, index));
	}

	@Override
	public long GetCount() {
		return IRosterNative.IRosterGroup_GetCount(this.pThis);
	}

	@Override
	public String GetName() {
		return IRosterNative.IRosterGroup_GetName(this.pThis);
	}

	

}
