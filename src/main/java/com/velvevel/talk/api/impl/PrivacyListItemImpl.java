/*
 * Wraps a native privacy list item handle, using the same ownership scheme as the list wrapper.
 * Allocated instances own their handle; wrapped ones own it only when the two-argument constructor
 * says so. Plain values pass straight through IPrivacyNative. Enum arguments cross as their
 * getValue integers, and native integers come back through each enum's get lookup. Stanza flags
 * are translated between an EnumSet and an integer bit mask in both directions.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IPrivacyListItem;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_ACTION;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_STANZAS_FLAGS;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_TYPE;
import com.velvevel.talk.api.jni.IPrivacyNative;

import java.util.EnumSet;
import java.util.Iterator;

public class PrivacyListItemImpl implements IPrivacyListItem {
	private long pThis;
	private boolean should_release = false;
	
	public PrivacyListItemImpl() throws Exception {
		super();
		
		// A zero handle from Alloc means no native item was created, so throwing here keeps a zero
		// handle out of later calls.
		pThis = IPrivacyNative.IPrivacyListItem_Alloc(this);
		if (pThis == 0) {
			throw new Exception("Invalid C++ pointer");
		} 
		else {
			should_release = true;
		}
	}

	public PrivacyListItemImpl(long pThis) {
		super();
		
		this.pThis = pThis;
		should_release = false;
	}
	
	public PrivacyListItemImpl(long pThis, boolean should_release) {
		super();
		
		this.pThis = pThis;
		this.should_release = should_release;
	}
	
	/**
	 * Frees an owned native item once; afterwards pThis is zero and repeat calls do nothing.
	 */
	private synchronized void destroyObject() {
		if(this.pThis != 0 && should_release) {
			IPrivacyNative.IPrivacyListItem_Release(pThis);
			pThis = 0;
		}
	}
	
	
	public long GetCppPointer() {
		return this.pThis;
	}
	
	@Override
	public long ItemOrder() {
		return IPrivacyNative.IPrivacyListItem_ItemOrder(this.pThis);
	}

	@Override
	public EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> ItemStanzaFlags() {
		// Raw bit mask from native code; each enum flag is tested against it below.
		int stanzaFlags = IPrivacyNative.IPrivacyListItem_ItemStanzaFlags(this.pThis);
		EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> flagsSet = EnumSet.<PRIVACY_ITEM_STANZAS_FLAGS>noneOf(PRIVACY_ITEM_STANZAS_FLAGS.class);
		EnumSet al = EnumSet.allOf(PRIVACY_ITEM_STANZAS_FLAGS.class);
		
		for (Iterator iterator = al.iterator(); iterator.hasNext();) {
			PRIVACY_ITEM_STANZAS_FLAGS flag = (PRIVACY_ITEM_STANZAS_FLAGS) iterator.next();
			
			// A flag is included only when all of its bits are set. With mask 5 (binary 101), a
			// flag worth 4 matches (4 & 5 = 4) but one worth 2 does not (2 & 5 = 0).
			if ((flag.getValue() & stanzaFlags) == flag.getValue()) {
				flagsSet.add(flag);
			}
		}
		
		return flagsSet;
	}

	@Override
	public PRIVACY_ITEM_TYPE ItemType() {
		// The native integer is mapped back to the enum through its get lookup.
		return PRIVACY_ITEM_TYPE.get(IPrivacyNative.IPrivacyListItem_ItemType(this.pThis));
	}

	@Override
	public String ItemValue() {
		return IPrivacyNative.IPrivacyListItem_ItemValue(this.pThis);
	}

	@Override
	public void Release() {
		this.destroyObject();		
	}

	@Override
	public void SetItemAction(PRIVACY_ITEM_ACTION action) {
		// The action travels as its numeric value; a null action throws NullPointerException
		// before any native call.
		IPrivacyNative.IPrivacyListItem_SetItemAction(this.pThis, action.getValue());
	}

	@Override
	public void SetItemOrder(long order) {
		IPrivacyNative.IPrivacyListItem_SetItemOrder(this.pThis, order);
	}

	@Override
	public void SetItemStanzaFlags(EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> flags) {
		// Starts at zero, so an empty set sends mask 0. Each flag's bits are ORed in, for example
		// flags worth 1 and 4 give 5.
		int stanzaFlags = 0;
		
		for (Iterator iterator = flags.iterator(); iterator.hasNext();) {
			PRIVACY_ITEM_STANZAS_FLAGS flag = (PRIVACY_ITEM_STANZAS_FLAGS) iterator.next();
			
			stanzaFlags |= flag.getValue();
		}
		
		IPrivacyNative.IPrivacyListItem_SetItemStanzaFlags(this.pThis, stanzaFlags);
	}

	@Override
	public void SetItemType(PRIVACY_ITEM_TYPE itemType) {
		IPrivacyNative.IPrivacyListItem_SetItemType(this.pThis, itemType.getValue());		
	}

	@Override
	public boolean SetItemValue(String itemValue) {
		return IPrivacyNative.IPrivacyListItem_SetItemValue(this.pThis, itemValue);
	}

    @Override
    protected void finalize() throws Throwable {
            super.finalize();

            destroyObject();
    }
}
