/*
 * Converts between message type codes and the enum constants that message objects such as
 * IChatStateNotificationMessage return from Type. getValue gives the code, and get reads the
 * constant back from a map that the static block fills when the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible message types
 */
public enum MESSAGE_TYPE {
	
	/*** Error or Default */
	MESSAGE_TYPE_NONE (0),
	/*** Message of a one to one chat */
	MESSAGE_TYPE_CHAT (1),
	/*** Message of a group chat (MUC) */
	MESSAGE_TYPE_GROUPCHAT (2),
	/*** Standalone message outside of a chat */
	MESSAGE_TYPE_NORMAL (3),
	/*** Headline message that expects no reply */
	MESSAGE_TYPE_HEADLINE (4),
	/*** Error returned for a message sent earlier */
	MESSAGE_TYPE_ERROR (5);

	/**
	 * Constructed with MESSAGE_TYPE_NONE as its argument.
	 */
	private static final Map<Integer, MESSAGE_TYPE> lookup = new DefaultHashMap<Integer, MESSAGE_TYPE>(MESSAGE_TYPE_NONE);
	private final int value;

	static
	{
		for (MESSAGE_TYPE s : EnumSet.allOf(MESSAGE_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private MESSAGE_TYPE(int value)
	{
		this.value = value;
	}

	public static MESSAGE_TYPE get(int value)
	{
		// get(5) gives MESSAGE_TYPE_ERROR.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
