/*
 * Converts between the int subscription state codes of roster items and enum constants. The codes
 * run 0 to 4 as plain counts, not bit flags, so get accepts exactly one state at a time; the
 * static block fills its map when the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible subscription states of a roster item
 */
public enum ROSTER_ITEM_SUBSCRIPTION_STATE {
	
	/*** No subscription in either direction, and it is the default value */
	ROSTER_SUBSCRIPTION_NONE (0),
	/*** The user receives the contact's presence */
	ROSTER_SUBSCRIPTION_TO (1),
	/*** The contact receives the user's presence */
	ROSTER_SUBSCRIPTION_FROM (2),
	/*** Presence is shared in both directions */
	ROSTER_SUBSCRIPTION_BOTH (3),
	/*** A subscription request was sent and has no answer yet */
	ROSTER_SUBSCRIPTION_PENDING (4);

	/**
	 * Constructed with ROSTER_SUBSCRIPTION_NONE as its argument.
	 */
	private static final Map<Integer, ROSTER_ITEM_SUBSCRIPTION_STATE> lookup = new DefaultHashMap<Integer, ROSTER_ITEM_SUBSCRIPTION_STATE>(ROSTER_SUBSCRIPTION_NONE);
	private final int value;

	static
	{
		for (ROSTER_ITEM_SUBSCRIPTION_STATE s : EnumSet.allOf(ROSTER_ITEM_SUBSCRIPTION_STATE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private ROSTER_ITEM_SUBSCRIPTION_STATE(int value)
	{
		this.value = value;
	}

	public static ROSTER_ITEM_SUBSCRIPTION_STATE get(int value)
	{
		// get(4) returns ROSTER_SUBSCRIPTION_PENDING.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
