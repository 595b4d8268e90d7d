package com.velvevel.talk.api;

/**
 * This interface represents a participants list
 *
 */


public interface IParticipantsList {
	/**
	 * Add takes an IJid, but GetAt returns an IParticipant, which holds the IJid along with its
	 * affiliation.
	 */
	void Release();

	/**
	 * Adds a IJid into the current list of participants
	 * @param hIJid The IJid to be added to the list
	 * @return True if the addition was successful, false otherwise
	 */
	boolean Add(IJid hIJid);

	/**
	 * Get the number of items in the participants list
	 * @return The number of items
	 */
	long GetCount();

	/**
	 * Gets the participant present in the <b>nIndex</b> position
	 * @param nIndex The position of the participant to be retrieved
	 * @return The participant
	 */
	IParticipant GetAt(long nIndex);
}
