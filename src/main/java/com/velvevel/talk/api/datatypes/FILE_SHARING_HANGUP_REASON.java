/*
 * Turns the int reason codes that end a file sharing session into the enum constants that
 * IFileShareSessionListener.OnTransferFinished receives, and back through getValue. The static
 * block registers each constant under its code when the class loads, and get only reads that map.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the possible reasons for the end of a file sharing session
 */
public enum FILE_SHARING_HANGUP_REASON {
	
	/*** Reason not available, and it is the default value */
	FILE_SHARING_HANGUP_REASON_NOT_AVAILABLE (0),
	/*** The receiver declined the file */
	FILE_SHARING_HANGUP_REASON_DECLINE (1),
	/*** The transfer was canceled */
	FILE_SHARING_HANGUP_REASON_CANCELED (2),
	/*** The transfer completed */
	FILE_SHARING_HANGUP_REASON_COMPLETED (3),
	/*** The transfer failed */
	FILE_SHARING_HANGUP_REASON_FAILED (4);

	/**
	 * Constructed with FILE_SHARING_HANGUP_REASON_NOT_AVAILABLE as its argument.
	 */
	private static final Map<Integer, FILE_SHARING_HANGUP_REASON> lookup = new DefaultHashMap<Integer, FILE_SHARING_HANGUP_REASON>(FILE_SHARING_HANGUP_REASON_NOT_AVAILABLE);
	private final int value;

	static
	{
		for (FILE_SHARING_HANGUP_REASON s : EnumSet.allOf(FILE_SHARING_HANGUP_REASON.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private FILE_SHARING_HANGUP_REASON(int value)
	{
		this.value = value;
	}

	public static FILE_SHARING_HANGUP_REASON get(int value)
	{
		// get(2) returns FILE_SHARING_HANGUP_REASON_CANCELED.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
