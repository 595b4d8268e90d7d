/*
 * Base for the per-type delegates that the Encoder consults. writeObject runs twice for a new
 * object: first there is no copy, so the creation expression is written; the encoder then binds
 * the copy and calls back, and mutatesTo now lets initialize run on it.
 */
package com.zalvino.talkzilla.utils.java.beans;

/**
 * Describes to an Encoder how to rebuild an instance of some type: instantiate gives the
 * expression that creates it, initialize writes the statements that bring a created copy to the
 * old instance's state.
 */
public abstract class PersistenceDelegate {

	/**
	 * Reuses the encoder's current copy of oldInstance when mutatesTo accepts it, and initializes
	 * it; otherwise writes the expression from instantiate, which leads back here once the copy
	 * exists.
	 */
	public void writeObject(Object oldInstance, Encoder out) {
		Object newInstance = out.get(oldInstance);
		// With no copy yet, newInstance is null and the default mutatesTo answers false.
		if (mutatesTo(oldInstance, newInstance)) {
			initialize(oldInstance.getClass(), oldInstance, newInstance, out);
		} else {
			out.writeExpression(instantiate(oldInstance, out));
		}
	}

	/**
	 * @return true if newInstance can be made equivalent to oldInstance by statements alone; by
	 *         default, when both are non-null and of the same class
	 */
	protected boolean mutatesTo(Object oldInstance, Object newInstance) {
		return oldInstance != null && newInstance != null
				&& oldInstance.getClass() == newInstance.getClass();
	}

	protected abstract Expression instantiate(Object oldInstance, Encoder out);

	/**
	 * By default hands over to the delegate of type's superclass, so each class in the hierarchy
	 * initializes its own part. The chain ends at Object, whose superclass gets the null delegate.
	 */
	protected void initialize(Class<?> type, Object oldInstance,
			Object newInstance, Encoder out) {
		// Example: for a class Foo that extends Object, Foo's delegate hands on to Object's
		// delegate, which hands on with a null type, and getPersistenceDelegate(null) gives the
		// null delegate.
		Class<?> superType = type.getSuperclass();
		out.getPersistenceDelegate(superType).initialize(superType, oldInstance,
				newInstance, out);
	}
}
