package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * The enumerator contains the all possible call hangup reason to be displayed in the call history.
 * This reason is the probable reason of the hangup
 */
public enum CALL_HISTORY_HANGUP_REASON {

	/*** Hangup reason not available for the call*/
	CALL_HISTORY_HANGUP_REASON_NOT_AVAILABLE (0),
	/*** Hangup reason is success*/
	CALL_HISTORY_HANGUP_REASON_SUCCESS (1),
	/*** Hangup reason is decline*/
	CALL_HISTORY_HANGUP_REASON_DECLINE (2),
	/*** Hangup reason is busy*/
	CALL_HISTORY_HANGUP_REASON_BUSY (3),
	/*** Hangup reason is no network coverage*/
	CALL_HISTORY_HANGUP_REASON_PHONE_NETWORK_ERROR (4),
	/*** Hangup reason is no answer*/
	CALL_HISTORY_HANGUP_REASON_NO_ANSWER (5),
	/*** Hangup reason is send to voice mail box*/
	CALL_HISTORY_HANGUP_REASON_SEND_TO_VOICEMAIL (6),
	/*** Hangup reason for title "This number is not a valid number"*/
	CALL_HISTORY_HANGUP_REASON_INVALID_NUMBER (7),
	/*** Hangup reason is call forwarded*/
	CALL_HISTORY_HANGUP_REASON_FORWARDED (8);
	
	/**
	 * Built with CALL_HISTORY_HANGUP_REASON_NOT_AVAILABLE as its default. These codes differ from
	 * HANGUP_REASON: success is 1 here but 0 there, so a code from one enum cannot be passed to
	 * the other's get.
	 */
	private static final Map<Integer,CALL_HISTORY_HANGUP_REASON> lookup = new DefaultHashMap<Integer, CALL_HISTORY_HANGUP_REASON>(CALL_HISTORY_HANGUP_REASON_NOT_AVAILABLE);
	private final int value;

	static
	{
		// EnumSet.allOf visits constants in declaration order, so if two constants shared a code
		// the later one would replace the earlier in the map.
		for (CALL_HISTORY_HANGUP_REASON s : EnumSet.allOf(CALL_HISTORY_HANGUP_REASON.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private CALL_HISTORY_HANGUP_REASON(int value)
	{
		this.value = value;
	}

	public static CALL_HISTORY_HANGUP_REASON get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
