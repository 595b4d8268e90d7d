package com.zalvino.phone.integration;

/** Used to store data send invitation through integration methods. */
@Deprecated
public class Invite extends EmailInvite {

	/**
	 * Discards the text, so this call leaves any stored message unchanged.
	 */
	@Override
	public void setUserMessage(String text) {
		// Intentionally ignores the message
	}
}
