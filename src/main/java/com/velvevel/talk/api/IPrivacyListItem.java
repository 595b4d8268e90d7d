/*
 * Declares one privacy rule: an action, a long order, a type with a string value, and a set of
 * stanza flags.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_ACTION;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_STANZAS_FLAGS;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_TYPE;

import java.util.EnumSet;

public interface IPrivacyListItem {
	void Release();
	void SetItemAction(PRIVACY_ITEM_ACTION enAction);
	long ItemOrder();
	void SetItemOrder(final long ullOrder);
	PRIVACY_ITEM_TYPE ItemType();
	void SetItemType(PRIVACY_ITEM_TYPE enType);
	String ItemValue();
	boolean SetItemValue(final String sValue);
	/**
	 * Stanza flags are passed and returned as an EnumSet, so several PRIVACY_ITEM_STANZAS_FLAGS
	 * values can apply at once.
	 */
	void SetItemStanzaFlags(EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> itemStanzaFlags);
	EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> ItemStanzaFlags();
}
