/*
 * Converts between the int action codes of privacy list items and enum constants; each constant
 * holds its code in value, and the static block registers it in the lookup map under that code.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible actions of a privacy list item
 */
public enum PRIVACY_ITEM_ACTION {
	
	/*** No action set, error or default */
	PRIVACY_ACTION_NONE (0),
	/*** Matching stanzas are allowed */
	PRIVACY_ACTION_ALLOW (1),
	/*** Matching stanzas are blocked */
	PRIVACY_ACTION_DENY (2);

	/**
	 * Constructed with PRIVACY_ACTION_NONE as its argument.
	 */
	private static final Map<Integer, PRIVACY_ITEM_ACTION> lookup = new DefaultHashMap<Integer, PRIVACY_ITEM_ACTION>(PRIVACY_ACTION_NONE);
	private final int value;

	static
	{
		for (PRIVACY_ITEM_ACTION s : EnumSet.allOf(PRIVACY_ITEM_ACTION.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private PRIVACY_ITEM_ACTION(int value)
	{
		this.value = value;
	}

	public static PRIVACY_ITEM_ACTION get(int value)
	{
		// get(1) returns PRIVACY_ACTION_ALLOW.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
