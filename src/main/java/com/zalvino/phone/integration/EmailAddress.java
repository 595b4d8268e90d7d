package com.zalvino.phone.integration;

/** Used to store data through integration methods. */
public class EmailAddress extends IntegrationObject {
	/** Email. */
	private String emailAddress;

	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * The parameter is named name, but it sets the email address.
	 */
	public void setEmailAddress(final String name) {
		emailAddress = name;
	}

}
