/*
 * Holds the SIP domain, user and password strings as mutable fields; each starts as null, and the
 * setters store values with no check.
 */
package com.zalvino.phone.integration;

/** SIP account details returned at login. */
public class Account extends IntegrationObject {
	private String sipDomain;
	private String sipUser;
	/**
	 * Returned by getSipPassword exactly as stored.
	 */
	private String sipPassword;

	public String getSipDomain() {
		return sipDomain;
	}

	public void setSipDomain(final String sipDomain) {
		this.sipDomain = sipDomain;
	}

	public String getSipUser() {
		return sipUser;
	}

	public void setSipUser(final String sipUser) {
		this.sipUser = sipUser;
	}

	public String getSipPassword() {
		return sipPassword;
	}

	public void setSipPassword(final String sipPassword) {
		this.sipPassword = sipPassword;
	}
}
