/*
 * Wraps a native subscription handle held in a long and forwards each getter and setter to the
 * static JNI calls of ISubscriptionNative with that handle. A flag records whether this wrapper
 * owns the handle. Only an owning instance calls the native Release, either from Release or at
 * finalization, and it then zeroes the handle so a second release does nothing. Jids cross the
 * boundary as JidImpl wrappers around their own handles.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;
import com.velvevel.talk.api.jni.ISubscriptionNative;

public class SubscriptionImpl implements ISubscription {

	private boolean should_release = false;

	private long pThis;

	public SubscriptionImpl() throws Exception {

		this.pThis = ISubscriptionNative.Alloc(this);

		// A zero handle means allocation failed, so construction aborts before the instance is
		// marked as owner.
		if (this.pThis == 0) {
			throw (new Exception("Invalid C++ pointer"));
		}
		this.should_release = true;
	}

	public SubscriptionImpl(long pThis) {
		this.pThis = pThis;
		this.should_release = false;
	}

	public SubscriptionImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
	}

	private synchronized void destroyObject() {
		if (pThis != 0 && should_release) {
			ISubscriptionNative.Release(pThis);
			pThis = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		destroyObject();

	}

	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public IJid Jid() {
		return new JidImpl(ISubscriptionNative.Jid(this.pThis));
	}

	@Override
	public String Message() {
		return ISubscriptionNative.Message(this.pThis);
	}

	@Override
	public void Release() {
		destroyObject();
	}

	@Override
	public boolean SetJid(IJid jid) {
		boolean result = false;
		// Only a JidImpl has a handle to pass down, so any other IJid, including null, returns
		// false without a native call.
		if (jid instanceof JidImpl) {
			JidImpl jidImpl = (JidImpl) jid;
			result = ISubscriptionNative.SetJid(pThis, jidImpl.GetCppPointer());
		}
		return result;
	}

	@Override
	public boolean SetMessage(String message) {
		return ISubscriptionNative.SetMessage(this.pThis, message);
	}

	@Override
	public void SetSubscriptionType(SUBSCRIPTION_TYPE type) {
		ISubscriptionNative.SetSubscriptionType(this.pThis, type.getValue());
	}

	@Override
	public SUBSCRIPTION_TYPE SubscriptionType() {
		return SUBSCRIPTION_TYPE.get(ISubscriptionNative.SubscriptionType(this.pThis));
	}

}
