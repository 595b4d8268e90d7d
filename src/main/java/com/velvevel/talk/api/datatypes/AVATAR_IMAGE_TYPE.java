package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator list the possible avatar image types
 */
public enum AVATAR_IMAGE_TYPE{
	/**** Download did not occur and it it the default value *****/
	AVATAR_IMAGE_NONE (0),
	/**** Download result to PNG type image *****/
	AVATAR_IMAGE_PNG (1),
	/**** Download result to GIF type image *****/
	AVATAR_IMAGE_GIF (2),
	/**** Download result to JPEG type image *****/
	AVATAR_IMAGE_JPEG (3);
	
	/**
	 * Built with AVATAR_IMAGE_NONE as its default; the keys are the numeric codes below, not
	 * ordinals.
	 */
	private static final Map<Integer, AVATAR_IMAGE_TYPE> lookup = new DefaultHashMap<Integer, AVATAR_IMAGE_TYPE>(AVATAR_IMAGE_NONE);
	private final int value;

	static
	{
		for (AVATAR_IMAGE_TYPE s : EnumSet.allOf(AVATAR_IMAGE_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private AVATAR_IMAGE_TYPE(int value)
	{
		this.value = value;
	}

	/**
	 * Maps a numeric code back to its constant, for example 3 to AVATAR_IMAGE_JPEG.
	 */
	public static AVATAR_IMAGE_TYPE get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
