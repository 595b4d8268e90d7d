/*
 * Translates the contact field kind codes used by IField.Type and SetType to enum constants and
 * back, through a map keyed by getValue that is filled once during class initialization.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible kinds of a contact detail field
 */
public enum FIELD_TYPE {
	
	/*** Unknown field kind, error or default */
	FIELD_TYPE_NONE (0),
	/*** Name of the contact */
	FIELD_TYPE_NAME (1),
	/*** Phone number */
	FIELD_TYPE_PHONE (2),
	/*** Email address */
	FIELD_TYPE_EMAIL (3),
	/*** Postal address */
	FIELD_TYPE_ADDRESS (4),
	/*** Web address */
	FIELD_TYPE_URL (5);

	/**
	 * Constructed with FIELD_TYPE_NONE as its argument.
	 */
	private static final Map<Integer, FIELD_TYPE> lookup = new DefaultHashMap<Integer, FIELD_TYPE>(FIELD_TYPE_NONE);
	private final int value;

	static
	{
		for (FIELD_TYPE s : EnumSet.allOf(FIELD_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private FIELD_TYPE(int value)
	{
		this.value = value;
	}

	public static FIELD_TYPE get(int value)
	{
		// For example, get(2) returns FIELD_TYPE_PHONE and get(5) returns FIELD_TYPE_URL.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
