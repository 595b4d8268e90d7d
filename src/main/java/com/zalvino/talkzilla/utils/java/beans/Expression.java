/*
 * Wraps a Statement call so its result can be read once and kept; the encoder reads old values and
 * builds copies through getValue.
 */
package com.zalvino.talkzilla.utils.java.beans;

/**
 * A Statement whose call yields a value. The value can be given up front; otherwise getValue makes
 * the call once and keeps its result.
 */
public class Expression extends Statement {

	/**
	 * Marks a value not yet computed, since null is a valid result.
	 */
	private static final Object UNBOUND = new Object();

	/**
	 * Stays UNBOUND until getValue stores the call's result; a value given to the four-argument
	 * constructor replaces it, null included.
	 */
	private Object value = UNBOUND;

	public Expression(Object target, String methodName, Object[] arguments) {
		super(target, methodName, arguments);
	}

	/**
	 * @param value
	 *            the known result of the call, returned by getValue without making the call
	 */
	public Expression(Object value, Object target, String methodName,
			Object[] arguments) {
		super(target, methodName, arguments);
		this.value = value;
	}

	/**
	 * @return the value given to the constructor, or else the result of the call, made on the
	 *         first request only
	 */
	public Object getValue() throws Exception {
		// If the call throws, value stays UNBOUND and the next getValue makes the call again.
		if (value == UNBOUND) {
			value = invoke();
		}
		return value;
	}
}
