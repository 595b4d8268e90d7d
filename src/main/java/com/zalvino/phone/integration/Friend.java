/*
 * Names a friend by a single SIP user string, which is null until set.
 */
package com.zalvino.phone.integration;

/** Used to indicate a friend. */
public class Friend extends IntegrationObject {
	private String sipUser;

	public String getSipUser() {
		return sipUser;
	}

	public void setSipUser(final String sipUser) {
		this.sipUser = sipUser;
	}
}
