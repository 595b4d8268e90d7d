package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * Possible call session state
 */
public enum CALL_SESSION_STATE {
	/*** When the call session is initiated */	
	INITIATE (0),
	/*** When ringing starts with media */
	RINGING_WITH_MEDIA (1),
	/*** When ringing starts without media*/
	RINGING_WITHOUT_MEDIA (2),
	/*** Thrown when the remote accepts the call*/
	RECEIVED_ACCEPT (3),
	/*** When media is connecting*/
	MEDIA_CONNECTING (4),
	/*** When the call goes established */	
	IN_PROGRESS (5),
	/*** When the call goes on hold */
	ON_HOLD (6),
	/*** A hangup was received from the remote side */
	RECEIVED_HANGUP (7),
	/*** A hangup was sent to the remote side */
	SENT_HANGUP (8);

	private static final Map<Integer,CALL_SESSION_STATE> lookup = new DefaultHashMap<Integer, CALL_SESSION_STATE>();
	private final int value;

	/**
	 * The map is filled here, not in the constructor, because an enum constructor may not read the
	 * static lookup. The field must stay declared above this block.
	 */
	static
	{
		for (CALL_SESSION_STATE s : EnumSet.allOf(CALL_SESSION_STATE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private CALL_SESSION_STATE(int value)
	{
		this.value = value;
	}

	/**
	 * Looks up by code, which here equals the ordinal (0 to 8). Reordering constants changes
	 * ordinal() but not what get returns.
	 */
	public static CALL_SESSION_STATE get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}

}
