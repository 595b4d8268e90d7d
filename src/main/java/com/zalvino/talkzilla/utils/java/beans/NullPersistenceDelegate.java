/*
 * Delegate that writes nothing: it builds no expression, initializes nothing and overrides
 * writeObject to do nothing, so its object leaves no output.
 */
package com.zalvino.talkzilla.utils.java.beans;

class NullPersistenceDelegate extends PersistenceDelegate {

	@Override
	protected Expression instantiate(Object oldInstance, Encoder out) {
		return null;
	}

	@Override
	protected void initialize(Class<?> type, Object oldInstance,
			Object newInstance, Encoder out) {
		/* Do nothing */

	}

	@Override
	public void writeObject(Object oldInstance, Encoder out) {
		/* Do nothing */
	}

}
