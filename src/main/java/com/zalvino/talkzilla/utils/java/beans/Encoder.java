/*
 * Copies an object graph by replaying how each object was made. writeObject hands an object to its
 * class's delegate, which either initializes an existing copy or writes a creation expression.
 * writeExpression evaluates that expression on copied arguments, records the result in bindings
 * and calls writeObject again, so the delegate now initializes the copy. copyOf and copiesOf write
 * any target or argument that has no copy yet, so copying recurses through the graph, and bindings
 * is the state all these methods share.
 */
package com.zalvino.talkzilla.utils.java.beans;

import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Rebuilds a graph of objects from the expressions and statements its persistence delegates
 * write. Each old instance is bound to the copy made from its expression, and statements are
 * replayed on those copies. Failures go to the exception listener and the encoding continues.
 */
public class Encoder {

	/**
	 * Reports an exception on System.err and lets the encoder carry on.
	 */
	private static final ExceptionListener DEFAULT_EXCEPTION_LISTENER = new ExceptionListener() {
		@Override
		public void exceptionThrown(Exception e) {
			System.err.println("Continuing ...");
			e.printStackTrace();
		}
	};

	/**
	 * Delegates that hold no state, shared by every encoder; getPersistenceDelegate picks among
	 * them.
	 */
	private static final PersistenceDelegate NULL_DELEGATE = new NullPersistenceDelegate();
	private static final PersistenceDelegate CLASS_DELEGATE = new ClassPersistenceDelegate();
	private static final PersistenceDelegate STRING_DELEGATE = new StringPersistenceDelegate();
	private static final PersistenceDelegate PRIMITIVE_WRAPPER_DELEGATE = new PrimitiveWrapperPersistenceDelegate();
	private static final PersistenceDelegate DATE_DELEGATE = new UtilDatePersistenceDelegate();
	private static final PersistenceDelegate COLLECTION_DELEGATE = new UtilCollectionPersistenceDelegate();
	private static final PersistenceDelegate DEFAULT_DELEGATE = new DefaultPersistenceDelegate();

	/**
	 * Old instance to its copy, matched by identity.
	 */
	private final Map<Object, Object> bindings = new IdentityHashMap<Object, Object>();

	/**
	 * Writes o through the persistence delegate of its class.
	 */
	protected void writeObject(Object o) {
		// get treats the encoder as its own copy, so it is never handed to a delegate.
		if (o == this) {
			return;
		}
		getPersistenceDelegate(o == null ? null : o.getClass()).writeObject(o, this);
	}

	/**
	 * Replays oldStm on the copies of its target and arguments, writing any of them that has no
	 * copy yet first.
	 */
	public void writeStatement(Statement oldStm) {
		// Copying the target and the arguments may write whole subgraphs before the replayed call
		// runs.
		Statement newStm = new Statement(copyOf(oldStm.getTarget()),
				oldStm.getMethodName(), copiesOf(oldStm.getArguments()));
		try {
			newStm.execute();
		} catch (Exception e) {
			getExceptionListener().exceptionThrown(e);
		}
	}

	/**
	 * Unless the value of oldExp already has a copy, evaluates the same call on the copies of its
	 * target and arguments, binds the result as the value's copy and then writes the value, so its
	 * delegate can initialize that copy.
	 */
	public void writeExpression(Expression oldExp) {
		Object oldValue;
		try {
			oldValue = oldExp.getValue();
		} catch (Exception e) {
			getExceptionListener().exceptionThrown(e);
			return;
		}
		// A value that already has a copy is skipped, so shared objects and cycles are created
		// once. Strings are never bound, but get returns them as themselves, so a string value
		// always stops here.
		if (get(oldValue) != null) {
			return;
		}
		Expression newExp = new Expression(copyOf(oldExp.getTarget()),
				oldExp.getMethodName(), copiesOf(oldExp.getArguments()));
		try {
			// The binding is stored before writeObject so the delegate finds the copy through get
			// and initializes it, instead of writing the same expression again and recursing
			// without end.
			bindings.put(oldValue, newExp.getValue());
		} catch (Exception e) {
			getExceptionListener().exceptionThrown(e);
			return;
		}
		writeObject(oldValue);
	}

	/**
	 * @return the copy of oldInstance, or null if none has been made yet; null, this encoder and
	 *         strings stand for themselves
	 */
	public Object get(Object oldInstance) {
		if (oldInstance == null || oldInstance == this
				|| oldInstance.getClass() == String.class) {
			return oldInstance;
		}
		return bindings.get(oldInstance);
	}

	/**
	 * @param type
	 *            the class of the instance to write, null for the null value
	 * @return the delegate for null, Class, String, the primitive wrappers, Date and Collection
	 *         types (subclasses included), and a DefaultPersistenceDelegate for any other type
	 */
	public PersistenceDelegate getPersistenceDelegate(Class<?> type) {
		if (type == null) {
			return NULL_DELEGATE;
		}
		if (type == Class.class) {
			return CLASS_DELEGATE;
		}
		if (type == String.class) {
			return STRING_DELEGATE;
		}
		if (type == Integer.class || type == Long.class || type == Boolean.class
				|| type == Character.class || type == Byte.class || type == Short.class
				|| type == Float.class || type == Double.class) {
			return PRIMITIVE_WRAPPER_DELEGATE;
		}
		// Date and Collection match subclasses through isAssignableFrom; the checks above are
		// exact class matches. A type that is both a Date and a Collection gets the Date delegate
		// because Date is tested first.
		if (Date.class.isAssignableFrom(type)) {
			return DATE_DELEGATE;
		}
		if (Collection.class.isAssignableFrom(type)) {
			return COLLECTION_DELEGATE;
		}
		return DEFAULT_DELEGATE;
	}

	/**
	 * @return the listener told of exceptions the encoder recovers from
	 */
	public ExceptionListener getExceptionListener() {
		return DEFAULT_EXCEPTION_LISTENER;
	}

	private Object copyOf(Object oldInstance) {
		// If writing fails, get still returns null and that null is used as the copy, so the
		// replayed call receives null in its place.
		Object newInstance = get(oldInstance);
		if (newInstance == null) {
			writeObject(oldInstance);
			newInstance = get(oldInstance);
		}
		return newInstance;
	}

	private Object[] copiesOf(Object[] oldArgs) {
		Object[] newArgs = new Object[oldArgs.length];
		for (int i = 0; i < oldArgs.length; i++) {
			newArgs[i] = copyOf(oldArgs[i]);
		}
		return newArgs;
	}
}
