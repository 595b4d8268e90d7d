package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/**
 * Kinds of message items, each keyed by a numeric code from 0 to 13.
 */
public enum ITEM_TYPE {
	
	/**************************************************************************/
	/**************************** Message Values ******************************/
	/**************************************************************************/
	
	/*** unknown message */
	ITEM_NONE (0),
	/*** Message: Either sent or received */
	ITEM_MESSAGE (1),
	/*** Chat state notification */
	ITEM_CHATSTATE_MESSAGE (2),
	/*** Conference participant change */
	ITEM_CONF_PART_CHG (3),
	/*** On reception of a new contact from a card or on sending a new contact card */
	ITEM_SHARED_CONTACT (4),
	/*** Friend request accepted */
	ITEM_FRIEND_ACCEPT (5),
	/***
	 * Item that correspond to either a file transfer item or a file upload/download to/from the cloud
	 */
	ITEM_FILE_TRANSFER (6),
	/*** Item that correspond to the events of a call */
	ITEM_CALLS (7),
	/*** Conference rename (MUC subject or picture change) */
	ITEM_CONF_RENAME (8),
	/*** Geo location message */
	ITEM_GEO_LOCATION (9),
	/*** Message that is hidden from the message window */
	ITEM_HIDE_MESSAGE (10),
	/*** Seen message */
	ITEM_SEEN (11),
	/*** When the item type is cloud file type*/
	ITEM_CLOUD_FILE (12),
	/**** Item corresponds to an item type that is not handled */
	ITEM_UNKNOWN (13);

	/**
	 * Built with ITEM_NONE (0) as its default, not ITEM_UNKNOWN (13). The two are separate
	 * constants with separate codes.
	 */
	private static final Map<Integer, ITEM_TYPE> lookup = new DefaultHashMap<Integer, ITEM_TYPE>(ITEM_NONE);
	private final int value;

	static
	{
		for (ITEM_TYPE s : EnumSet.allOf(ITEM_TYPE.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private ITEM_TYPE(int value)
	{
		this.value = value;
	}

	/**
	 * Maps a code to its item kind, for example 6 to ITEM_FILE_TRANSFER, which covers both peer
	 * transfers and cloud uploads or downloads.
	 */
	public static ITEM_TYPE get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}

}
