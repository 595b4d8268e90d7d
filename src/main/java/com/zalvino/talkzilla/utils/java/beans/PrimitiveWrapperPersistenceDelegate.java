/*
 * Rebuilds boxed primitive values from their text, for example Integer 42 as new Integer("42"),
 * with no further initialization.
 */
package com.zalvino.talkzilla.utils.java.beans;

class PrimitiveWrapperPersistenceDelegate extends PersistenceDelegate {

	@Override
	protected void initialize(Class<?> type, Object oldInstance,
			Object newInstance, Encoder out) {
		/* Do nothing */
	}

	@Override
	protected Expression instantiate(Object oldInstance, Encoder out) {
		// Character is rebuilt as charAt(0) on its one-letter string, so 'x' becomes
		// "x".charAt(0).
		if (oldInstance instanceof Character) {
			return new Expression(oldInstance, oldInstance.toString(),
					"charAt", new Object[] { Integer.valueOf(0) });
		}
		return new Expression(oldInstance, oldInstance.getClass(), "new",
				new Object[] { oldInstance.toString() });
	}

	@Override
	protected boolean mutatesTo(Object oldInstance, Object newInstance) {
		// A null new instance never matches, so the old value is written out.
		if (newInstance == null) {
			return false;
		}
		return oldInstance.equals(newInstance);
	}

}
