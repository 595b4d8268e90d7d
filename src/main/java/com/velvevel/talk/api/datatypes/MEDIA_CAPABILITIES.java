package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * Media capabilities
 */
public enum MEDIA_CAPABILITIES {
	
	/*** Audio only, receive */
	AUDIO_RECV (0x1),
	/*** Audio only, send */
	AUDIO_SEND (0x2),
	/*** Video only, receive */
	VIDEO_RECV (0x4),
	/*** Video only, send */
	VIDEO_SEND (0x8);

	/**
	 * Values are single bits. Audio send and receive together, 0x1 | 0x2 = 0x3, is not a key, so a
	 * combined mask must be tested flag by flag.
	 */
	private static final Map<Integer, MEDIA_CAPABILITIES> lookup = new DefaultHashMap<Integer, MEDIA_CAPABILITIES>();
	private final int value;

	static
	{
		for (MEDIA_CAPABILITIES s : EnumSet.allOf(MEDIA_CAPABILITIES.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private MEDIA_CAPABILITIES(int value)
	{
		this.value = value;
	}

	public static MEDIA_CAPABILITIES get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}

}
