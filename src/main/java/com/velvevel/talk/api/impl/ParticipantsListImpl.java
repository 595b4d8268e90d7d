/*
 * Wraps a native participant list with the same ownership scheme as the other wrappers: it borrows
 * by default, or owns the list when allocated or flagged. Add accepts only JidImpl users, and
 * GetAt wraps each returned entry in a new ParticipantImpl.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipant;
import com.velvevel.talk.api.IParticipantsList;
import com.velvevel.talk.api.jni.IParticipantsListNative;

public class ParticipantsListImpl implements IParticipantsList {

	private long pThis = 0;
	private boolean should_release = false;
	
	public ParticipantsListImpl(long _pThis) {
		pThis = _pThis;
		should_release = false;
	}
	
	public ParticipantsListImpl(long _pThis, boolean _should_release) {
		pThis = _pThis;
		should_release = _should_release;
	}
	
	public ParticipantsListImpl() throws Exception {
		
		// A zero result from Alloc throws before ownership is set.
		pThis = IParticipantsListNative.Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		}
		should_release = true;
	}
	
	@Override
	protected void finalize() throws Throwable {
    	super.finalize();
    	
    	destroyObject();
    }
    
    /**
     * Frees only owned lists, and only once, because the pointer is zeroed afterwards.
     */
    private synchronized void destroyObject() {
    	
    	if (pThis != 0 && should_release) {
			IParticipantsListNative.Release(pThis);
			pThis = 0;
		}
    	
    }
	
	@Override
	public boolean Add(IJid user) {
		
		boolean done = false;
		
		// Any other jid type, or null, returns false without a native call.
		if ( user instanceof JidImpl ) {
			done = IParticipantsListNative.Add(pThis, ((JidImpl)user).GetCppPointer());
		}
		
		return done;
	}

	@Override
	public IParticipant GetAt(long index) {
		// The index is passed to native code unchecked; valid indexes run from 0 to GetCount()
		// minus one.
		return new ParticipantImpl(IParticipantsListNative.GetAt(pThis, index));
	}

	@Override
	public long GetCount() {
		return IParticipantsListNative.GetCount(pThis);
	}

	public long GetCppPointer() {
		return pThis;
	}
	
	@Override
	public void Release() {
		destroyObject();
	}

}
