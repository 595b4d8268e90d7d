package com.zalvino.talkzilla.utils.java.beans;

/**
 * Checked exception for introspection failures; it carries only a message, no cause.
 */
public class IntrospectionException extends Exception {
	private static final long serialVersionUID = -3728150539969542619L;

	// Create an IntrospectionException with the specified message.
	public IntrospectionException(String mess) {
		super(mess);
	}
}
