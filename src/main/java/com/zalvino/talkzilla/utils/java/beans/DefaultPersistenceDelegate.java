/*
 * Gives the encoder a creation expression for any type that has no more specific delegate.
 */
package com.zalvino.talkzilla.utils.java.beans;

/**
 * Delegate for classes with a public nullary constructor: an instance is rebuilt by calling that
 * constructor. Initialization is the inherited superclass chain; no bean properties are copied.
 */
public class DefaultPersistenceDelegate extends PersistenceDelegate {

	@Override
	protected Expression instantiate(Object oldInstance, Encoder out) {
		// The expression carries oldInstance as its known value, so the encoder reads it without
		// making a call, then replays "new" with no arguments on the copy of the class.
		return new Expression(oldInstance, oldInstance.getClass(), "new", null);
	}
}
