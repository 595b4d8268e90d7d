/*
 * Wraps a native presence status handle covering availability, show type, status text, nickname,
 * priority, client capabilities, JID and times, all reached through IStatusNative. Allocated
 * instances own their handle; wrapped ones own it only when the constructor flag is true. Release
 * or finalization frees an owned handle once and zeroes pThis. Capabilities cross the native
 * boundary as a 64-bit mask, built from and decoded into an EnumSet. The show type travels as its
 * integer value, and date getters return a new DateTimeImpl on each call.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.datatypes.STATUS_SHOW_TYPE;
import com.velvevel.talk.api.jni.IStatusNative;

import java.util.EnumSet;
import java.util.Iterator;

public class StatusImpl implements IStatus {
	private long pThis;
	private boolean should_release = false;
	
	public StatusImpl() throws Exception  {
		super();
		
		// A zero handle from Alloc means no native status exists, so the constructor throws
		// instead of keeping it.
		pThis = IStatusNative.Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		} 
		else {
			should_release = true;
		}
	}
	
	public StatusImpl(long pThis) {
		super();
		
		this.pThis = pThis;
		should_release = false;
	}
	
	public StatusImpl(long pThis, boolean should_release) {
		super();
		
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	/**
	 * Frees an owned status at most once; non-owning wrappers leave the handle alone.
	 */
	private synchronized void destroyObject() {
		if(this.pThis != 0 && should_release) {
			IStatusNative.Release(pThis);
			pThis = 0;
		}
	}
	
	@Override
	public boolean Available() {
		return IStatusNative.Available(this.pThis);
	}

	@Override
	public EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> Capabilities() {
		// 64-bit capability mask. Each flag value is widened to long below so it is compared
		// against the full mask.
		long flags = IStatusNative.Capabilities(this.pThis);
		EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> flagsSet = EnumSet.noneOf(CONTACT_CLIENT_CAPABILITIES_FLAGS.class);
		EnumSet al = EnumSet.allOf(CONTACT_CLIENT_CAPABILITIES_FLAGS.class);
		
		for (Iterator iterator = al.iterator(); iterator.hasNext();) {
			CONTACT_CLIENT_CAPABILITIES_FLAGS flag = (CONTACT_CLIENT_CAPABILITIES_FLAGS) iterator.next();
			
			// A flag is included only when every one of its bits is present. With mask 6 (binary
			// 110), flags worth 2 and 4 match but a flag worth 1 does not.
			if (((long)flag.getValue() & flags) == (long)flag.getValue()) {
				flagsSet.add(flag);
			}
		}
		return flagsSet;
	}

	@Override
	public int CapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS flag) {
		// Asks native code for the version of one capability, identified by its flag value.
		return IStatusNative.CapabilityVersion(this.pThis, flag.getValue());
	}

	public long GetCppPointer() {
		return this.pThis;
	}
	
	@Override
	public IJid Jid() {
		return new JidImpl(IStatusNative.Jid(this.pThis));
	}

	@Override
	public IDateTime LastOnMobile() {
		return new DateTimeImpl(IStatusNative.LastOnMobile(this.pThis));
	}

	@Override
	public String Nickname() {
		return IStatusNative.Nickname(this.pThis);
	}

	@Override
	public int Priority() {
		return IStatusNative.Priority(this.pThis);
	}

	@Override
	public void Release() {
		this.destroyObject();		
	}

	@Override
	public IDateTime SentTime() {
		return new DateTimeImpl(IStatusNative.SentTime(this.pThis));
	}

	@Override
	public void SetCapabilities(
			EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> capabilities) {
		
		// An empty set sends 0. Otherwise the bits accumulate, for example flags worth 2 and 4
		// give 6.
		long flags = 0;
		
		for (Iterator iterator = capabilities.iterator(); iterator.hasNext();) {
			CONTACT_CLIENT_CAPABILITIES_FLAGS flag = (CONTACT_CLIENT_CAPABILITIES_FLAGS) iterator.next();
			
			flags |= (long)flag.getValue();
		}
		
		
		IStatusNative.SetCapabilities(pThis, flags);
	}

	@Override
	public boolean SetNickname(String nickname) {
		return IStatusNative.SetNickname(pThis, nickname);
	}

	@Override
	public void SetPriority(int priority) {
		IStatusNative.SetPriority(this.pThis, priority);		
	}

	@Override
	public void SetShow(STATUS_SHOW_TYPE show) {
		// The show type is passed as its integer value; null throws NullPointerException.
		IStatusNative.SetShow(this.pThis, show.getValue());		
	}

	@Override
	public boolean SetStatus(String status) {
		return IStatusNative.SetStatus(this.pThis, status);
	}

	@Override
	public STATUS_SHOW_TYPE Show() {
		// The native integer is mapped back through STATUS_SHOW_TYPE.get.
		return STATUS_SHOW_TYPE.get(IStatusNative.Show(this.pThis));
	}

	@Override
	public String Status() {
		return IStatusNative.Status(this.pThis);
	}

    @Override
    protected void finalize() throws Throwable {
            super.finalize();

            destroyObject();
    }
}
