/*
 * Holds an account, a user message and a file name for a bug report, with a toString that lists
 * all three.
 */
package com.zalvino.phone.integration;

/** Used to store data through integration methods. */
public class BugReport extends IntegrationObject {
	private String account;
	private String userMessage;
	private String fileName;

	public String getAccount() {
		return account;
	}

	public void setAccount(final String account) {
		this.account = account;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(final String userMessage) {
		this.userMessage = userMessage;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		// Null fields print as "null", so with only account "a1" set this returns
		// BugReport[a1,null,null].
		return "BugReport[" + account + "," + userMessage + "," + fileName + "]";
	}
}
