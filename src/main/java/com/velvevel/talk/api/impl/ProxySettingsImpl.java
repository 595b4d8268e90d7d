/*
 * Wraps a native proxy settings handle and exposes host, port, type and credentials as getters and
 * setters routed through IProxySettingsNative. The no-argument constructor allocates and owns a
 * fresh native object. The handle constructors wrap an existing one and own it only if asked.
 * Release or finalization frees an owned handle once and zeroes pThis. The string and port setters
 * return the native boolean result, while SetProxyType returns nothing.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IProxySettings;
import com.velvevel.talk.api.datatypes.PROXY_TYPE;
import com.velvevel.talk.api.jni.IProxySettingsNative;

public class ProxySettingsImpl implements IProxySettings {
	private long pThis;
	/**
	 * Decides whether destroyObject frees the native object; false for handles wrapped without
	 * ownership.
	 */
	private boolean should_release = false;
	
	public ProxySettingsImpl() throws Exception  {
		super();
		
		// A zero handle means allocation failed, so the constructor throws instead of producing a
		// wrapper that would pass zero to every call.
		pThis = IProxySettingsNative.Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		} 
		else {
			should_release = true;
		}
	}
	
	public ProxySettingsImpl(long pThis) {
		super();
		
		this.pThis = pThis;
		should_release = false;
	}
	
	public ProxySettingsImpl(long pThis, boolean should_release) {
		super();
		
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	/**
	 * Synchronized so concurrent Release and finalize free an owned handle at most once; zeroing
	 * pThis turns later calls into no-ops.
	 */
	private synchronized void destroyObject() {
		if(this.pThis != 0 && should_release) {
			IProxySettingsNative.Release(pThis);
			pThis = 0;
		}
	}
	
	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public String GetProxyHostname() {
		return IProxySettingsNative.GetProxyHostname(this.pThis);
	}

	@Override
	public String GetProxyPassword() {
		return IProxySettingsNative.GetProxyPassword(this.pThis);
	}

	@Override
	public int GetProxyPort() {
		return IProxySettingsNative.GetProxyPort(this.pThis);
	}

	@Override
	public PROXY_TYPE GetProxyType() {
		// The integer from native code is turned back into the enum by PROXY_TYPE.get.
		return PROXY_TYPE.get(IProxySettingsNative.GetProxyType(this.pThis));
	}

	@Override
	public String GetProxyUsername() {
		return IProxySettingsNative.GetProxyUsername(this.pThis);
	}

	@Override
	public void Release() {
		this.destroyObject();	
	}

	@Override
	public boolean SetProxyHostname(String proxyHostname) {
		return IProxySettingsNative.SetProxyHostname(this.pThis, proxyHostname);
	}

	@Override
	public boolean SetProxyPassword(String proxyPassword) {
		return IProxySettingsNative.SetProxyPassword(this.pThis, proxyPassword);
	}

	@Override
	public boolean SetProxyPort(int proxyPort) {
		return IProxySettingsNative.SetProxyPort(this.pThis, proxyPort);
	}

	@Override
	public void SetProxyType(PROXY_TYPE proxyType) {
		// Sent as getValue, so a null type throws NullPointerException here.
		IProxySettingsNative.SetProxyType(this.pThis, proxyType.getValue());		
	}

	@Override
	public boolean SetProxyUsername(String proxyUsername) {
		return IProxySettingsNative.SetProxyUsername(this.pThis, proxyUsername);
	}

    @Override
    protected void finalize() throws Throwable {
            super.finalize();

            destroyObject();
    }
}
