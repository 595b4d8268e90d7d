/*
 * Checked exception carrying either a text message or a numeric message id; the id stays 0 unless
 * the int constructor sets it.
 */
package com.zalvino.talkzilla.utils;

public class AppException extends Exception {

	private static final long	serialVersionUID	= 1522164281657429865L;
	private int					messageId;

	public AppException() {
		super();
	}

	public AppException(final String message) {
		super(message);
	}

	public AppException(final int messageId) {
		super("");
		this.messageId = messageId;
	}

	public int getMessageId() {
		return messageId;
	}
}
