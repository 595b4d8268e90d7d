package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*** Defines a members affiliation inside a MUC */
public enum MUC_STATUS_AFFILIATION {
	/*** The participant is not in the MUC and thus no information exists */
	AFFILIATION_NONE (0),
	/*** The participant is the owner of the MUC */
	AFFILIATION_OWNER (1),
	/*** The participant is administrator of the MUC */
	AFFILIATION_ADMIN (2),
	/*** The participant is a member of the MUC */
	AFFILIATION_MEMBER (3),
	/*** The participant has been banned from the MUC */
	AFFILIATION_OUTCAST (4);

	/**
	 * Built with AFFILIATION_NONE, the code for a participant who is not in the MUC.
	 */
	private static final Map<Integer, MUC_STATUS_AFFILIATION> lookup = new DefaultHashMap<Integer, MUC_STATUS_AFFILIATION>(AFFILIATION_NONE);
	private final int value;

	static
	{
		for (MUC_STATUS_AFFILIATION s : EnumSet.allOf(MUC_STATUS_AFFILIATION.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private MUC_STATUS_AFFILIATION(int value)
	{
		this.value = value;
	}

	/**
	 * Maps a code to an affiliation, for example 1 to AFFILIATION_OWNER and 4 to
	 * AFFILIATION_OUTCAST. Codes run from 0 to 4.
	 */
	public static MUC_STATUS_AFFILIATION get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}

}
