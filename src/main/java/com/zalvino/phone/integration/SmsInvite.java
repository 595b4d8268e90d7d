/*
 * Wraps the target number in a PhoneNumber bean, so an invite carries error fields at two levels:
 * its own and the number's.
 */
package com.zalvino.phone.integration;

/** Used to send an invitation by SMS through integration methods. */
public class SmsInvite extends IntegrationObject {
	private PhoneNumber phoneNumber;

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(final PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
