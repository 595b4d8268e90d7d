/*
 * Read-only wrapper over a native audio codec pointer, with each getter forwarding to
 * IAudioCodecNative. The single constructor decides whether the wrapper owns the pointer. This
 * class has no release method, so an owned pointer is freed only from finalize() through
 * destroyObject.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAudioCodec;
import com.velvevel.talk.api.jni.IAudioCodecNative;

public class AudioCodecImpl 
	   implements IAudioCodec {
	
	// Pointer to the C++ instance
	private long pThis = 0;
	private boolean should_release = false;
	
	public AudioCodecImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	private synchronized void destroyObject() {
		// Freeing only when owned leaves codecs borrowed from other native objects intact; zeroing
		// prevents a second free.
		if (pThis != 0 && should_release) {
			IAudioCodecNative.Release(pThis);
			pThis = 0;
		}
	}

	@Override
	public int GetBitrate() {
		return IAudioCodecNative.GetBitrate(pThis);
	}

	@Override
	public int GetChannels() {
		return IAudioCodecNative.GetChannels(pThis);
	}

	@Override
	public int GetClockrate() {
		return IAudioCodecNative.GetClockrate(pThis);
	}

	@Override
	public int GetId() {
		return IAudioCodecNative.GetId(pThis);
	}

	@Override
	public String GetName() {
		return IAudioCodecNative.GetName(pThis);
	}

	@Override
	public int GetPreference() {
		return IAudioCodecNative.GetPreference(pThis);
	}

	@Override
	public boolean SendCapability() {
		 return IAudioCodecNative.SendCapability(pThis);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroyObject();
	}
}
