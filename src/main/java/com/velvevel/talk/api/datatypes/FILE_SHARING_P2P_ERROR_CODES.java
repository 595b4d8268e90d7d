/*
 * Maps the int result codes of the peer to peer file sharing calls to enum constants and back; 0
 * is the only success code, and 1 to 4 each name one failure. get reads a map that the static
 * block fills with every constant as the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

/*
 * This enumerator lists the result codes of the peer to peer file sharing calls
 */
public enum FILE_SHARING_P2P_ERROR_CODES {
	
	/*** No error occurred */
	FILE_SHARING_P2P_OK (0),
	/*** Internal error, or an invalid participant */
	FILE_SHARING_P2P_INTERNAL_ERROR (1),
	/*** The file sharing engine is not initialized */
	FILE_SHARING_P2P_NOT_INITIALIZED (2),
	/*** The file to send or the destination path is not accessible */
	FILE_SHARING_P2P_FILE_NOT_FOUND (3),
	/*** The session is already closed */
	FILE_SHARING_P2P_SESSION_CLOSED (4);

	/**
	 * Built with FILE_SHARING_P2P_INTERNAL_ERROR as its default, so an unknown native code reads
	 * as a failure.
	 */
	private static final Map<Integer, FILE_SHARING_P2P_ERROR_CODES> lookup = new DefaultHashMap<Integer, FILE_SHARING_P2P_ERROR_CODES>(FILE_SHARING_P2P_INTERNAL_ERROR);
	private final int value;

	static
	{
		// Runs once during class initialization, after every constant exists.
		for (FILE_SHARING_P2P_ERROR_CODES s : EnumSet.allOf(FILE_SHARING_P2P_ERROR_CODES.class))
			lookup.put(s.getValue(), s);
	}

	/*private constructor*/
	private FILE_SHARING_P2P_ERROR_CODES(int value)
	{
		this.value = value;
	}

	public static FILE_SHARING_P2P_ERROR_CODES get(int value)
	{
		// For example, get(3) returns FILE_SHARING_P2P_FILE_NOT_FOUND.
		return lookup.get(value);
	}

	public int getValue()
	{
		return this.value;
	}
}
