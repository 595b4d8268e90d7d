/*
 * Converts between the int show codes of a presence status and enum constants: getValue returns a
 * constant's code, and get reads the constant back from a map that the static block fills with all
 * six constants during class initialization.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible show values of a presence status
 */
public enum STATUS_SHOW_TYPE {
	
	/*** No show value, error or default */
	STATUS_SHOW_NONE (0),
	/*** The contact is available */
	STATUS_SHOW_AVAILABLE (1),
	/*** The contact is free to chat */
	STATUS_SHOW_CHAT (2),
	/*** The contact is away */
	STATUS_SHOW_AWAY (3),
	/*** The contact is away for an extended period */
	STATUS_SHOW_XA (4),
	/*** The contact does not want to be disturbed */
	STATUS_SHOW_DND (5);

	/**
	 * Constructed with STATUS_SHOW_NONE as its argument.
	 */
	private static final Map<Integer, STATUS_SHOW_TYPE> lookup = new DefaultHashMap<Integer, STATUS_SHOW_TYPE>(STATUS_SHOW_NONE);
	private final int value;

	static
	{
		for (STATUS_SHOW_TYPE s : EnumSet.allOf(STATUS_SHOW_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private STATUS_SHOW_TYPE(int value)
	{
		this.value = value;
	}

	public static STATUS_SHOW_TYPE get(int value)
	{
		// get(5) returns STATUS_SHOW_DND.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
