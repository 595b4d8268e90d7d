/*
 * Declares a subscription entry pairing a JID with a message text and a SUBSCRIPTION_TYPE, all of
 * them settable.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;

public interface ISubscription {
	void Release();
	IJid Jid();
	boolean SetJid(IJid jid);
	String Message();
	boolean SetMessage(final String sMessage);
	SUBSCRIPTION_TYPE SubscriptionType();
	void SetSubscriptionType(SUBSCRIPTION_TYPE enSubscriptionType);
}
