/*
 * Converts between the int subscription codes used for friend requests and enum constants,
 * including the Type of IFriendRequestAcceptanceHistoryItem; get reads a map that the static block
 * fills once with every constant, keyed by getValue.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible subscription (friend request) types
 */
public enum SUBSCRIPTION_TYPE {
	
	/*** Error or Default */
	SUBSCRIPTION_NONE (0),
	/*** The sender asks to subscribe (friend request) */
	SUBSCRIPTION_SUBSCRIBE (1),
	/*** The subscription request was accepted */
	SUBSCRIPTION_SUBSCRIBED (2),
	/*** The sender cancels its subscription */
	SUBSCRIPTION_UNSUBSCRIBE (3),
	/*** The subscription request was refused or cancelled */
	SUBSCRIPTION_UNSUBSCRIBED (4);

	/**
	 * Constructed with SUBSCRIPTION_NONE as its argument.
	 */
	private static final Map<Integer, SUBSCRIPTION_TYPE> lookup = new DefaultHashMap<Integer, SUBSCRIPTION_TYPE>(SUBSCRIPTION_NONE);
	private final int value;

	static
	{
		for (SUBSCRIPTION_TYPE s : EnumSet.allOf(SUBSCRIPTION_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private SUBSCRIPTION_TYPE(int value)
	{
		this.value = value;
	}

	public static SUBSCRIPTION_TYPE get(int value)
	{
		// For example, get(2) returns SUBSCRIPTION_SUBSCRIBED and get(4) returns
		// SUBSCRIPTION_UNSUBSCRIBED.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
