/*
 * Plain web-service bean collecting the recipients, the sender and a personal note for one email
 * invitation, plus the inherited error fields.
 */
package com.zalvino.phone.integration;

import java.util.List;

/** Used to send an invitation by email through integration methods. */
public class EmailInvite extends IntegrationObject {
	/**
	 * Stored by reference, not copied, so later changes to the caller's list show through
	 * getToEmails.
	 */
	private List<String> toEmails;
	private String fromEmail;
	private String fullName;
	private String userMessage;

	public List<String> getToEmails() {
		return toEmails;
	}

	public void setToEmails(final List<String> toEmails) {
		this.toEmails = toEmails;
	}

	public String getFromEmail() {
		return fromEmail;
	}

	public void setFromEmail(final String fromEmail) {
		this.fromEmail = fromEmail;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(final String fullName) {
		this.fullName = fullName;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(final String userMessage) {
		this.userMessage = userMessage;
	}
}
