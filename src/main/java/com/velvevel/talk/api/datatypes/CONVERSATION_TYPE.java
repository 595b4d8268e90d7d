/*
 * Converts between conversation type codes and enum constants: getValue returns a constant's code,
 * and get reads the constant back from a map that the static block fills with every constant when
 * the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible conversation types
 */
public enum CONVERSATION_TYPE {
	
	/*** Unknown conversation, error or default */
	CONVERSATION_NONE (0),
	/*** Conversation with a single contact */
	CONVERSATION_ONE_TO_ONE (1),
	/*** Group conversation (MUC) */
	CONVERSATION_GROUP (2);

	/**
	 * Constructed with CONVERSATION_NONE as its argument.
	 */
	private static final Map<Integer, CONVERSATION_TYPE> lookup = new DefaultHashMap<Integer, CONVERSATION_TYPE>(CONVERSATION_NONE);
	private final int value;

	static
	{
		for (CONVERSATION_TYPE s : EnumSet.allOf(CONVERSATION_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private CONVERSATION_TYPE(int value)
	{
		this.value = value;
	}

	public static CONVERSATION_TYPE get(int value)
	{
		// For example, get(1) returns CONVERSATION_ONE_TO_ONE.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
