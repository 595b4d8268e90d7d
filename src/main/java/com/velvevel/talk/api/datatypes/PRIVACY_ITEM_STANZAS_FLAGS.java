/*
 * Maps each single-bit stanza flag of a privacy list item to an enum constant and back; get looks
 * up one exact bit in a map built with no argument and filled by the static block.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * Flags of the stanza kinds a privacy list item applies to
 */
public enum PRIVACY_ITEM_STANZAS_FLAGS {
	
	/*** Messages */
	PRIVACY_STANZA_MESSAGE (0x1),
	/*** IQ requests */
	PRIVACY_STANZA_IQ (0x2),
	/*** Incoming presence */
	PRIVACY_STANZA_PRESENCE_IN (0x4),
	/*** Outgoing presence */
	PRIVACY_STANZA_PRESENCE_OUT (0x8);

	/**
	 * Values are single bits, so a mask of several stanza kinds is tested flag by flag. There is no 0
	 * flag, since a 0 flag would match every mask.
	 */
	private static final Map<Integer, PRIVACY_ITEM_STANZAS_FLAGS> lookup = new DefaultHashMap<Integer, PRIVACY_ITEM_STANZAS_FLAGS>();
	private final int value;

	static
	{
		for (PRIVACY_ITEM_STANZAS_FLAGS s : EnumSet.allOf(PRIVACY_ITEM_STANZAS_FLAGS.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private PRIVACY_ITEM_STANZAS_FLAGS(int value)
	{
		this.value = value;
	}

	public static PRIVACY_ITEM_STANZAS_FLAGS get(int value)
	{
		// A combined mask is not a key: for mask 0x5, (mask & getValue()) != 0 holds only for
		// PRIVACY_STANZA_MESSAGE and PRIVACY_STANZA_PRESENCE_IN.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
