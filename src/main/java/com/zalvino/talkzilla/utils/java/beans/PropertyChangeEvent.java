/*
 * An event that carries only its source; no property name or values are stored.
 */
package com.zalvino.talkzilla.utils.java.beans;

import java.util.EventObject;

/**
 * Tells a PropertyChangeListener that a property of the source changed.
 */
public class PropertyChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public PropertyChangeEvent(Object source) {
		super(source);
	}
}
