/*
 * Read-only wrapper around a native participant handle: maps the affiliation code through
 * MUC_STATUS_AFFILIATION.get, wraps the id in a new JidImpl, and never releases the handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipant;
import com.velvevel.talk.api.datatypes.MUC_STATUS_AFFILIATION;
import com.velvevel.talk.api.jni.IParticipantNative;

public class ParticipantImpl implements IParticipant {

	private final long pThis;
	
	public ParticipantImpl(long _pThis) {
		pThis = _pThis;
	}
	
	@Override
	public MUC_STATUS_AFFILIATION Affiliation() {
		return MUC_STATUS_AFFILIATION.get(IParticipantNative.Affiliation(pThis));
	}

	@Override
	public IJid Id() {
		return new JidImpl(IParticipantNative.Id(pThis));
	}

}
