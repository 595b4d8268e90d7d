package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*** Possible reasons for rejecting a call */
public enum REJECT_REASON {
	
	/*** Explicit decline */
	REJECT_DECLINE (0),
	/*** Busy line */
	REJECT_BUSY (1),
	/*** Forward to voice mail */
	REJECT_SEND_TO_VOICEMAIL (2),
	/*** Call forwarded */
	REJECT_CALL_FORWARDED (3);

	/**
	 * Codes start at 0 with REJECT_DECLINE, so they do not line up with HANGUP_REASON, where
	 * decline is 1 and forwarded is 11 rather than 3.
	 */
	private static final Map<Integer, REJECT_REASON> lookup = new DefaultHashMap<Integer, REJECT_REASON>();
	private final int value;

	static
	{
		for (REJECT_REASON s : EnumSet.allOf(REJECT_REASON.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private REJECT_REASON(int value)
	{
		this.value = value;
	}

	public static REJECT_REASON get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}

}
