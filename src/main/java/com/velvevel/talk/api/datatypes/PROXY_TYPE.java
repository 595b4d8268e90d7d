/*
 * Converts between the int proxy type codes read and written by IProxySettings and enum constants,
 * through a lookup map that the static block fills with every constant by its code.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible proxy types
 */
public enum PROXY_TYPE {
	
	/*** No proxy is used, and it is the default value */
	PROXY_NONE (0),
	/*** HTTP proxy */
	PROXY_HTTP (1),
	/*** HTTPS proxy */
	PROXY_HTTPS (2),
	/*** SOCKS5 proxy */
	PROXY_SOCKS5 (3);

	/**
	 * Constructed with PROXY_NONE as its argument.
	 */
	private static final Map<Integer, PROXY_TYPE> lookup = new DefaultHashMap<Integer, PROXY_TYPE>(PROXY_NONE);
	private final int value;

	static
	{
		for (PROXY_TYPE s : EnumSet.allOf(PROXY_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private PROXY_TYPE(int value)
	{
		this.value = value;
	}

	public static PROXY_TYPE get(int value)
	{
		// get(3) returns PROXY_SOCKS5.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
