package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * Lists all the possible chat state notification
 */
public enum CHAT_STATE_NOTIFICATION {
	
	/*** Error or Default */
	CHAT_STATE_NONE (0),
	/*** The contact is active */
	CHAT_STATE_ACTIVE (1),
	/*** The contact is actively participating in the chat session */
	CHAT_STATE_COMPOSING (2),
	/*** The contact has not been active for a short period of time */
	CHAT_STATE_PAUSE (3),
	/*** The contact is participating in the chat session but has not taken any action recently */
	CHAT_STATE_INACTIVE (4),
	/*** The contact is leaving the chat session */
	CHAT_STATE_GONE (5);

	/**
	 * Built with CHAT_STATE_NONE, which the constant list marks as the error or default state.
	 */
	private static final Map<Integer, CHAT_STATE_NOTIFICATION> lookup = new DefaultHashMap<Integer, CHAT_STATE_NOTIFICATION>(CHAT_STATE_NONE);
	private final int value;

	static
	{
		for (CHAT_STATE_NOTIFICATION s : EnumSet.allOf(CHAT_STATE_NOTIFICATION.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private CHAT_STATE_NOTIFICATION(int value)
	{
		this.value = value;
	}

	/**
	 * Maps a code to its state, for example 2 to CHAT_STATE_COMPOSING. Codes run from 0 to 5.
	 */
	public static CHAT_STATE_NOTIFICATION get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}

}
