package com.zalvino.talkzilla.utils.contactaccessor;

import java.util.List;

/**
 * Holds data regarding a user's contact
 */
public class ContactInfo {
	/**
	 * Plain holder for a contact; the phone-number list is kept as given, not copied.
	 */
	private String mDisplayName;
	private List<String> mPhoneNumbers;

	/**
	 * @param displayName Set the contact's display name
	 */
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	/**
	 * @return Get the contact's display name
	 */
	public String getDisplayName() {
		return mDisplayName;
	}

	/**
	 * @param phoneNumbers A list of the contact's phone numbers
	 */
	public void setPhoneNumber(List<String> phoneNumbers) {
		// Stores the caller's own list, so later changes to it show through getPhoneNumber.
		this.mPhoneNumbers = phoneNumbers;
	}

	/**
	 * @return A list of the contact's phone numbers
	 */
	public List<String> getPhoneNumber() {
		return mPhoneNumbers;
	}

}
