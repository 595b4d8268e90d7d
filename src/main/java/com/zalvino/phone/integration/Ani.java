/*
 * Groups a calling card, a phone number and a free-text status, and HotDial extends it to add an
 * access number.
 */
package com.zalvino.phone.integration;

/** Automatic Number Identification coontext. */
public class Ani extends IntegrationObject {
	private CallingCard callingCard;
	private PhoneNumber phoneNumber;
	/**
	 * A plain string with no checks on its value, null until set.
	 */
	private String status;

	public CallingCard getCallingCard() {
		return callingCard;
	}

	public void setCallingCard(final CallingCard callingCard) {
		this.callingCard = callingCard;
	}

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(final PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

}
