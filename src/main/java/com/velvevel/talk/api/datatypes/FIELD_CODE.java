/*
 * Translates the contact field label codes used by IField to enum constants and back; the static
 * block puts every constant into the lookup map by its code before get can run.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible labels of a contact detail field
 */
public enum FIELD_CODE {
	
	/*** No label, error or default */
	FIELD_CODE_NONE (0),
	/*** Home detail */
	FIELD_CODE_HOME (1),
	/*** Work detail */
	FIELD_CODE_WORK (2),
	/*** Mobile detail */
	FIELD_CODE_MOBILE (3),
	/*** Any other label */
	FIELD_CODE_OTHER (4);

	/**
	 * Constructed with FIELD_CODE_NONE as its argument.
	 */
	private static final Map<Integer, FIELD_CODE> lookup = new DefaultHashMap<Integer, FIELD_CODE>(FIELD_CODE_NONE);
	private final int value;

	static
	{
		for (FIELD_CODE s : EnumSet.allOf(FIELD_CODE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private FIELD_CODE(int value)
	{
		this.value = value;
	}

	public static FIELD_CODE get(int value)
	{
		// get(3) yields FIELD_CODE_MOBILE.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
