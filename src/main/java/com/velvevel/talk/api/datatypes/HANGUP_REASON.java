package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * Enumerator that holds all the possible hang up reasons for an outgoing call
 */
public enum HANGUP_REASON {

	/*** OK response on BYE */
	HANGUP_SUCCESS (0),
	/*** 603 response on INVITE*/	
	HANGUP_DECLINE (1),
	/*** 600 response on INVITE*/
	HANGUP_BUSY (2),
	/*** 404 response on INVITE*/
	HANGUP_NOT_FOUND (3),
	/*** 408 response with Reason: unrea */
	HANGUP_UNREACHABLE (4),
	/*** 408 response with Reason: timea, 503, 408 responses on INVITE*/
	HANGUP_TIMEOUT (5),
	/*** 403 response received on an INVITE*/
	HANGUP_FORBIDDEN (6),
	/*** 203 response received on an INVITE*/
	HANGUP_SEND_TO_VOICEMAIL (7),
	/*** Invalid number response received on an INVITE*/
	HANGUP_INVALID_NUMBER(8),
	/*** Anything else for which there is no pre specified reason */
	HANGUP_UNKNOWN (9),
	/*** 202 response received on an INVITE*/
	HANGUP_REMOTELY_ANSWERED (10),
	/*** 302 response received on an INVITE*/
	HANGUP_FORWARDED (11);

	/**
	 * Unlike CALL_HISTORY_HANGUP_REASON, no default is passed when building this lookup, and code
	 * 0 means success rather than not available.
	 */
	private static final Map<Integer, HANGUP_REASON> lookup = new DefaultHashMap<Integer, HANGUP_REASON>();
	private final int value;

	static
	{
		for (HANGUP_REASON s : EnumSet
				.allOf(HANGUP_REASON.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private HANGUP_REASON(int value)
	{
		this.value = value;
	}

	/**
	 * Codes run from 0 to 11 in declaration order. The SIP status in each constant's comment is
	 * not its code: HANGUP_DECLINE is 1, not 603.
	 */
	public static HANGUP_REASON get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
