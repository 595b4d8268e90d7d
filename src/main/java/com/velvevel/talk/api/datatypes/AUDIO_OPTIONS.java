/*
 * Maps the int bit flags of the audio state to enum constants and back: getValue returns a
 * constant's bit, and get finds the constant for one exact value in a map that the static block
 * fills once as the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * Flags of the audio state passed to the media engine
 */
public enum AUDIO_OPTIONS {
	
	/*** Audio playout is enabled */
	AUDIO_OPTION_PLAYOUT (0x1),
	/*** Audio recording (microphone) is enabled */
	AUDIO_OPTION_RECORDING (0x2),
	/*** Echo cancellation (AEC) is enabled */
	AUDIO_OPTION_ECHO_CANCELLATION (0x4),
	/*** Noise suppression (NS) is enabled */
	AUDIO_OPTION_NOISE_SUPPRESSION (0x8),
	/*** Automatic gain control (AGC) is enabled */
	AUDIO_OPTION_AUTO_GAIN_CONTROL (0x10);

	/**
	 * Values are single bits, so a combined mask is tested flag by flag.
	 */
	private static final Map<Integer, AUDIO_OPTIONS> lookup = new DefaultHashMap<Integer, AUDIO_OPTIONS>();
	private final int value;

	static
	{
		for (AUDIO_OPTIONS s : EnumSet.allOf(AUDIO_OPTIONS.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private AUDIO_OPTIONS(int value)
	{
		this.value = value;
	}

	public static AUDIO_OPTIONS get(int value)
	{
		// Exact key match: get(0x10) gives AUDIO_OPTION_AUTO_GAIN_CONTROL, but a combined mask
		// such as 0x3 is not a key in the map.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
