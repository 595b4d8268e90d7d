package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/****
 * This enumerator include a list of all the possible error codes of the connection procedure
 */
public enum WOOW_TALK_ERROR_CODE {

	/*** No error occured */
	WOOW_TALK_OK (0),
	/*** When the user is already logged in */
	WOOW_TALK_ALREADY_LOGGED_IN (1),
	/***  when the login jid is invalid */
	WOOW_TALK_INVALID_JID (2),
	/*** When the login password is empty */
	WOOW_TALK_EMPTY_PASSWORD (3),
	/*** Failed to connect to the server */
	WOOW_TALK_CONNECTION_FAILED (4),
	/*** XMPP client error */
	WOOW_TALK_XMPP_CLIENT_ERROR (5),
	/*** Unauthorized */
	WOOW_TALK_ERROR_UNAUTHORIZED (6),
	/*** Timeout error */
	WOOW_TALK_CONNECTION_TIMEOUT (7);
	
	/**
	 * Code 0 is WOOW_TALK_OK, so zero means success and any of 1 to 7 names a failure. No default
	 * is passed when building this lookup.
	 */
	private static final Map<Integer, WOOW_TALK_ERROR_CODE> lookup = new DefaultHashMap<Integer, WOOW_TALK_ERROR_CODE>();
	private final int value;

	static
	{
		for (WOOW_TALK_ERROR_CODE s : EnumSet.allOf(WOOW_TALK_ERROR_CODE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private WOOW_TALK_ERROR_CODE(int value)
	{
		this.value = value;
	}

	/**
	 * Maps a returned code to its constant, for example 7 to WOOW_TALK_CONNECTION_TIMEOUT.
	 */
	public static WOOW_TALK_ERROR_CODE get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
