/*
 * Declares a roster contact with a settable JID, name, group and subscription state, and a
 * read-only pending flag, avatar metadata, status, group chat flag and timestamp.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.ROSTER_ITEM_SUBSCRIPTION_STATE;

public interface IRosterItem {
	void Release();
	IJid Jid();
	boolean SetJid(IJid jid);
	String Name();
	boolean SetName(final String sName);
	String Group();
	boolean SetGroup(final String sGroup);
	ROSTER_ITEM_SUBSCRIPTION_STATE SubscriptionState();
	void SetSubscriptionState(ROSTER_ITEM_SUBSCRIPTION_STATE enSubscriptionState);
	boolean Pending();
	IAvatarMetadata AvatarMetadata();
	IStatus Status();
	boolean GroupchatItem();
	IDateTime Timestamp();
}
