/*
 * Converts integer codes for how a file sharing event ended into enum constants and back, through
 * a static table keyed by each constant's code.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enum contains all the possible different reasons that a file sharing event can terminate.
 */
public enum FILE_SHARING_HISTORY_REASON {

	FILE_SHARING_HISTORY_REASON_NOT_AVAILABLE(0),
	FILE_SHARING_HISTORY_REASON_DECLINE (1),
	FILE_SHARING_HISTORY_REASON_CANCELED (2),
	FILE_SHARING_HISTORY_REASON_COMPLETED (3),
	FILE_SHARING_HISTORY_REASON_FAILED (4);

	private static final Map<Integer, FILE_SHARING_HISTORY_REASON> lookup = new DefaultHashMap<Integer, FILE_SHARING_HISTORY_REASON>(FILE_SHARING_HISTORY_REASON_NOT_AVAILABLE);
	private final int value;

	static
	{
		// Enum constants are built before this static block runs, so each one is registered here;
		// codes must stay distinct, since a repeated code would overwrite the earlier entry.
		for (FILE_SHARING_HISTORY_REASON s : EnumSet
				.allOf(FILE_SHARING_HISTORY_REASON.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private FILE_SHARING_HISTORY_REASON(int value)
	{
		this.value = value;
	}

	public static FILE_SHARING_HISTORY_REASON get(int value)
	{
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
