/*
 * Value object for one contact phone number: the number text, the contact's display name and the
 * contact id, each filled through a setter after the no-argument constructor. equals and hashCode
 * read the same three fields, so two instances built from the same row compare equal and land in
 * the same hash bucket.
 */
package com.zalvino.talkzilla.beans;

/**
 * One phone number of a device contact, as kept in the native and Talkzilla contact tables.
 */
public class PhoneNumber {

	private String phoneNumber;
	private String contactName;
	private long contactId;

	public PhoneNumber() {
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	/**
	 * Equal when number, contact id and contact name all match, the three values the
	 * native_contact table stores, so a device number already saved there is recognised.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PhoneNumber)) {
			return false;
		}
		PhoneNumber other = (PhoneNumber) o;
		// Null-safe per field: two null numbers count as equal, but a null and a non-null never
		// do.
		return contactId == other.contactId
				&& (phoneNumber == null ? other.phoneNumber == null : phoneNumber.equals(other.phoneNumber))
				&& (contactName == null ? other.contactName == null : contactName.equals(other.contactName));
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its halves; for id 5 the high half is 0, so
		// the start value is 5 ^ 0 = 5.
		int result = (int) (contactId ^ (contactId >>> 32));
		result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
		result = 31 * result + (contactName != null ? contactName.hashCode() : 0);
		return result;
	}
}
