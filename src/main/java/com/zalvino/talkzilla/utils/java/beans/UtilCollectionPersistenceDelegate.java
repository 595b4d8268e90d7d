/*
 * Writes add statements that bring a freshly built collection up to the contents of the old one.
 * Both collections are walked in step, and each old element is added only when the element at the
 * same position in the new collection does not already match it. Failures on single elements are
 * reported to the encoder's exception listener, and the walk continues.
 */
package com.zalvino.talkzilla.utils.java.beans;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

class UtilCollectionPersistenceDelegate extends DefaultPersistenceDelegate {

	@Override
	protected void initialize(Class<?> type, Object oldInstance,
			Object newInstance, Encoder out) {
		final String ADD = "add";

		Collection<?> aold = (Collection<?>) oldInstance;
		Collection<?> anew = (Collection<?>) newInstance;
		Iterator<?> aoi = aold.iterator();
		Iterator<?> ani = anew.iterator();
		// Elements are compared by position, so once the new collection runs out, every remaining
		// old element is compared against null and written.
		while (aoi.hasNext()) {
			// consume one item at the time
			Expression getterExp = new Expression(aoi, "next", null);
			try {
				final Object oldVal = getterExp.getValue();
				Object newVal = null;
				try {
					newVal = new Expression(ani, "next", null)
							.getValue();
				} catch (NoSuchElementException ex) {
					newVal = null;
				}

				// A null old element is added only when the new side holds something at that
				// position; null against null writes nothing.
				if (oldVal == null) {
					if (newVal != null) {
						Statement setterStm = new Statement(oldInstance,
								ADD, new Object[] { null });
						out.writeStatement(setterStm);
					}
					continue;
				}

				// add the value only if it differs from the new one
				PersistenceDelegate pd = out
						.getPersistenceDelegate(oldVal.getClass());
				// The delegate registered for the old element's class decides what counts as a
				// match, for example string equality for strings.
				if (!pd.mutatesTo(oldVal, newVal)) {
					Statement setterStm = new Statement(oldInstance, ADD,
							new Object[] { oldVal });
					out.writeStatement(setterStm);
				}

			} catch (Exception ex) {
				// A failure on one element is reported, and the loop moves on to the next element.
				out.getExceptionListener().exceptionThrown(ex);
				continue;
			}
		}

	}
}
