package com.zalvino.talkzilla.utils.java.beans;

import java.util.EventListener;

/**
 * Single-method EventListener; the event passed in names the source and the changed property.
 */
public interface PropertyChangeListener extends EventListener {

	/**
	 * This method gets called when a bound property is changed.
	 * 
	 * @param event
	 *            A PropertyChangeEvent object describing the event source and
	 *            the property that has changed.
	 */
	void propertyChange(PropertyChangeEvent event);

}
