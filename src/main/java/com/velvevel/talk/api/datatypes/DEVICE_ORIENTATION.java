/*
 * Maps device rotation angles in degrees to enum constants and back: getValue yields the angle,
 * and get looks it up in a static table filled once at class load.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * Device rotation in terms of degrees.
 */
public enum DEVICE_ORIENTATION {
	
	/*** 0 Degrees rotation */
	ROTATION_0 (0),
	/*** 90 Degrees rotation */
	ROTATION_90 (90),
	/*** 180 Degrees rotation */
	ROTATION_180 (180),
	/*** 270 Degrees rotation */ 
	ROTATION_270 (270);
	
	private static final Map<Integer, DEVICE_ORIENTATION> lookup = new DefaultHashMap<Integer, DEVICE_ORIENTATION>();
	private final int value;

	static
	{
		for (DEVICE_ORIENTATION s : EnumSet.allOf(DEVICE_ORIENTATION.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private DEVICE_ORIENTATION(int value)
	{
		this.value = value;
	}

	/**
	 * Keys are degree values, not ordinals, so get(90) returns ROTATION_90, while get(1) matches
	 * no entry.
	 */
	public static DEVICE_ORIENTATION get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
