/*
 * Converts between the int type codes of privacy list items and enum constants; the type tells
 * whether the item value is a JID, a group name or a subscription state. get reads a map the
 * static block fills once as the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible types of a privacy list item
 */
public enum PRIVACY_ITEM_TYPE {
	
	/*** No type: the item matches every contact, and it is the default value */
	PRIVACY_TYPE_NONE (0),
	/*** The item value is a JID */
	PRIVACY_TYPE_JID (1),
	/*** The item value is a roster group name */
	PRIVACY_TYPE_GROUP (2),
	/*** The item value is a roster subscription state */
	PRIVACY_TYPE_SUBSCRIPTION (3);

	/**
	 * Constructed with PRIVACY_TYPE_NONE as its argument.
	 */
	private static final Map<Integer, PRIVACY_ITEM_TYPE> lookup = new DefaultHashMap<Integer, PRIVACY_ITEM_TYPE>(PRIVACY_TYPE_NONE);
	private final int value;

	static
	{
		for (PRIVACY_ITEM_TYPE s : EnumSet.allOf(PRIVACY_ITEM_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private PRIVACY_ITEM_TYPE(int value)
	{
		this.value = value;
	}

	public static PRIVACY_ITEM_TYPE get(int value)
	{
		// get(3) returns PRIVACY_TYPE_SUBSCRIPTION.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
