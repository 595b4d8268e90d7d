package com.velvevel.talk.api;

/**
 * This interface represents a list of contact information
 *
 */
public interface IContactInfoList {

	/**
	 * Retrieves the number of contacts in the list
	 * @return The number of contacts in the list
	 */
	long GetCount();

	/**
	 * Retrieves the contact information in the <b>nIndex</b> position
	 * @param nIndex The position of the contact information to be retrieved
	 * @return The contact information in the <b>nIndex</b> position
	 */
	IContactInfo GetAt(long nIndex);
}
