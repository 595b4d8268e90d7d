package com.zalvino.talkzilla.utils.java.beans;

/**
 * Rebuilds a String through its copy constructor; strings are immutable, so initialize writes no
 * statements.
 */
class StringPersistenceDelegate extends PersistenceDelegate {

	@Override
	protected Expression instantiate(Object oldInstance, Encoder out) {
		final Class<String> cls = String.class;
		final String str = (String) oldInstance;
		return new Expression(oldInstance, cls, "new", new Object[] { str });
	}

	@Override
	protected void initialize(Class<?> type, Object oldInstance,
			Object newInstance, Encoder out) {
		// Do nothing
	}

	/**
	 * Compare the result of evaluating the expression with target.
	 * 
	 * @param oldInstance
	 *            the instance from which the expression is created
	 * @param newInstance
	 *            the value of evaluated instance
	 * @return Return <code>true</code> if both are strings and
	 *         <code>newInstance</code> equals <code>oldInstance</code>;
	 *         otherwise the result of the default comparison
	 */
	@Override
	protected boolean mutatesTo(Object oldInstance, Object newInstance) {
		if ((oldInstance instanceof String)
				&& (newInstance instanceof String)) {
			// Equal content is enough, because new String always yields a distinct object and an
			// identity test would never match.
			return newInstance.equals(oldInstance);
		} else {
			return super.mutatesTo(oldInstance, newInstance);
		}
	}
}
