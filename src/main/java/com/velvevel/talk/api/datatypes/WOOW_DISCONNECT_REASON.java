/*
 * Converts between the int codes for losing the connection after a login and enum constants;
 * getValue gives the code, and get reads the constant from a map that the static block fills once,
 * keyed by code, when the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the reasons for losing the connection after a successful login
 */
public enum WOOW_DISCONNECT_REASON {
	
	/*** No specific reason is known, and it is the default value */
	WOOW_DISCONNECT_UNKNOWN (0),
	/*** The network connection of the device was lost */
	WOOW_DISCONNECT_NETWORK_ISSUE (1),
	/*** The server closed the connection */
	WOOW_DISCONNECT_SERVER_CLOSED (2),
	/*** The server stopped answering and the connection timed out */
	WOOW_DISCONNECT_TIMEOUT (3),
	/*** The same account logged in from another place */
	WOOW_DISCONNECT_CONFLICT (4);

	/**
	 * Built with WOOW_DISCONNECT_UNKNOWN as its default, so an unknown native code never
	 * maps to null.
	 */
	private static final Map<Integer, WOOW_DISCONNECT_REASON> lookup = new DefaultHashMap<Integer, WOOW_DISCONNECT_REASON>(WOOW_DISCONNECT_UNKNOWN);
	private final int value;

	static
	{
		// Every constant has a distinct code, so each one gets its own map entry.
		for (WOOW_DISCONNECT_REASON s : EnumSet.allOf(WOOW_DISCONNECT_REASON.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private WOOW_DISCONNECT_REASON(int value)
	{
		this.value = value;
	}

	public static WOOW_DISCONNECT_REASON get(int value)
	{
		// get(4) returns WOOW_DISCONNECT_CONFLICT.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
