/*
 * Pairs a calling card with two phone numbers: the number to call back and a DID number.
 */
package com.zalvino.phone.integration;

public class Callback extends IntegrationObject {
	private CallingCard callingCard;
	/**
	 * Both PhoneNumber fields are null until set and hold the references they are given.
	 */
	private PhoneNumber callbackNumber;
	private PhoneNumber didNumber;

	public CallingCard getCallingCard() {
		return callingCard;
	}

	public void setCallingCard(final CallingCard callingCard) {
		this.callingCard = callingCard;
	}

	public PhoneNumber getCallbackNumber() {
		return callbackNumber;
	}

	public void setCallbackNumber(final PhoneNumber callbackNumber) {
		this.callbackNumber = callbackNumber;
	}

	public PhoneNumber getDidNumber() {
		return didNumber;
	}

	public void setDidNumber(final PhoneNumber didNumber) {
		this.didNumber = didNumber;
	}

}
