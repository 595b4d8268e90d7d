package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/**
 * Each constant is a distinct power of two, so constants can be ORed into one int mask. Bits 0x4
 * and 0x8 are not assigned here.
 */
public enum CONTACT_CLIENT_CAPABILITIES_FLAGS {
	/*** Contact client do not have any capabilities */
	CONTACT_CLIENT_CAPABILITIES_FLAG_NONE (0x0),
	/*** Contact client supports MUC */
	CONTACT_CLIENT_CAPABILITIES_FLAG_MUC (0x1),
	/*** Contact client supports chat state notifications */
	CONTACT_CLIENT_CAPABILITIES_FLAG_CHATSTATES_NOTIFS (0x2),
	/*** Contact client supports Woow geo location notifications*/
	CONTACT_CLIENT_CAPABILITIES_FLAG_WOOW_GEO_LOCATION_NOTIFICATIONS(0x10),
	/*** Contact client supports Woow voice capability */
	CONTACT_CLIENT_CAPABILITIES_FLAG_VOICE(0x20),
	/*** Contact client supports Woow video capability */
	CONTACT_CLIENT_CAPABILITIES_FLAG_VIDEO(0x40),
	/*** Contact client supports Woow xhtml im capability */
	CONTACT_CLIENT_CAPABILITIES_FLAG_XHTML_IM (0x80),
	/*** Contact client is ios mobile Woow Talk */
	CONTACT_CLIENT_CAPABILITIES_FLAG_MOBILE_IOS (0x100),
	/*** Contact client is android mobile Woow Talk */
	CONTACT_CLIENT_CAPABILITIES_FLAG_MOBILE_ANDROID (0x200),
	/*** Contact client supports Woow contact share capability */
	CONTACT_CLIENT_CAPABILITIES_FLAG_SHARE_CONTACT (0x400),
	/*** Contact client supports p2p file sharing */
	CONTACT_CLIENT_CAPABILITIES_FILE_SHARING_P2P (0x800),
	/*** Contact client supports screen cast capability */
	CONTACT_CLIENT_CAPABILITIES_SCREENCAST (0x1000),
 	/*** Contact client supports audio conferencing capability*/
	CONTACT_CLIENT_CAPABILITIES_AUDIO_CONFERENCE (0x2000),
	/*** Contact client supports cloud file transfer capability*/
	CONTACT_CLIENT_CAPABILITIES_CLOUD_FILE_TRANSFER (0x4000);

	/**
	 * Keys are single bit values only. A combined mask such as MUC plus chat states, 0x1 | 0x2 =
	 * 0x3, is not a key, so get cannot decode a mask. Test each flag with (mask & flag.getValue())
	 * != 0.
	 */
	private static final Map<Integer, CONTACT_CLIENT_CAPABILITIES_FLAGS> lookup = new DefaultHashMap<Integer, CONTACT_CLIENT_CAPABILITIES_FLAGS>(CONTACT_CLIENT_CAPABILITIES_FLAG_NONE);
	private final int value;

	static
	{
		for (CONTACT_CLIENT_CAPABILITIES_FLAGS s : EnumSet.allOf(CONTACT_CLIENT_CAPABILITIES_FLAGS.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private CONTACT_CLIENT_CAPABILITIES_FLAGS(int value)
	{
		this.value = value;
	}

	/**
	 * Returns the constant whose value equals the argument exactly, for example 0x200 (512) to
	 * CONTACT_CLIENT_CAPABILITIES_FLAG_MOBILE_ANDROID.
	 */
	public static CONTACT_CLIENT_CAPABILITIES_FLAGS get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}

}
