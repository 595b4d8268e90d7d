/*
 * Finds and runs a reflective call at invoke time. invoke chooses a constructor, a static method
 * or an instance method by testing each candidate's parameter types against the actual arguments
 * with matches, and findMethod walks public types, then superclasses, then interfaces. Expression
 * reuses invoke to obtain a value, and the encoder builds Statements on copied targets and
 * arguments.
 */
package com.zalvino.talkzilla.utils.java.beans;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A call of a named method on a target with arguments, run by execute. On a Class target the
 * name "new" calls a matching constructor, and any other name calls a static method of that class
 * or, failing that, a method of the Class object itself.
 */
public class Statement {

	private static final Object[] EMPTY_ARRAY = new Object[0];

	private final Object target;
	private final String methodName;
	private final Object[] arguments;

	/**
	 * @param arguments
	 *            null stands for no arguments
	 */
	public Statement(Object target, String methodName, Object[] arguments) {
		this.target = target;
		this.methodName = methodName;
		// The caller's array itself is kept, not a copy of it.
		this.arguments = arguments == null ? EMPTY_ARRAY : arguments;
	}

	public Object getTarget() {
		return target;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getArguments() {
		// A clone, so changing the returned array leaves this statement's arguments as they were.
		return arguments.clone();
	}

	/**
	 * Performs the call; an exception thrown by the called method is rethrown as it is.
	 */
	public void execute() throws Exception {
		invoke();
	}

	Object invoke() throws Exception {
		try {
			if (target instanceof Class<?>) {
				Class<?> type = (Class<?>) target;
				if ("new".equals(methodName)) {
					// The first constructor whose parameters fit is used; getConstructors returns
					// them in no particular order, so when two overloads both fit, either may be
					// chosen.
					for (Constructor<?> constructor : type.getConstructors()) {
						if (matches(constructor.getParameterTypes(), arguments)) {
							return constructor.newInstance(arguments);
						}
					}
					throw new NoSuchMethodException("No constructor of " + type.getName()
							+ " matches the arguments");
				}
				// Only when no static method fits does the call fall through to methods of the
				// Class object itself, such as getName.
				Method staticMethod = findMethod(type, methodName, arguments, true);
				if (staticMethod != null) {
					return staticMethod.invoke(null, arguments);
				}
			}
			// With a null target, target.getClass() throws NullPointerException.
			Method method = findMethod(target.getClass(), methodName, arguments, false);
			if (method == null) {
				throw new NoSuchMethodException("No method " + methodName + " of "
						+ target.getClass().getName() + " matches the arguments");
			}
			return method.invoke(target, arguments);
		} catch (InvocationTargetException e) {
			// Unwrapping lets the called method's own exception reach the caller; an Error cause
			// leaves the InvocationTargetException as it is.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * Looks only at methods declared public by public types, because a public method reached
	 * through a non-public class (an iterator's class, for example) cannot be invoked
	 * reflectively. Superclasses are searched before interfaces; static searches skip interfaces.
	 */
	private static Method findMethod(Class<?> type, String name, Object[] args,
			boolean staticOnly) {
		if (Modifier.isPublic(type.getModifiers())) {
			// getDeclaredMethods leaves out inherited methods, which is why the superclass and the
			// interfaces are searched next.
			for (Method method : type.getDeclaredMethods()) {
				int modifiers = method.getModifiers();
				if (Modifier.isPublic(modifiers)
						&& (!staticOnly || Modifier.isStatic(modifiers))
						&& method.getName().equals(name)
						&& matches(method.getParameterTypes(), args)) {
					return method;
				}
			}
		}
		Class<?> superclass = type.getSuperclass();
		if (superclass != null) {
			Method method = findMethod(superclass, name, args, staticOnly);
			if (method != null) {
				return method;
			}
		}
		if (!staticOnly) {
			for (Class<?> iface : type.getInterfaces()) {
				Method method = findMethod(iface, name, args, false);
				if (method != null) {
					return method;
				}
			}
		}
		return null;
	}

	/**
	 * A null argument fits any reference parameter; a primitive parameter takes its wrapper.
	 */
	private static boolean matches(Class<?>[] parameterTypes, Object[] args) {
		if (parameterTypes.length != args.length) {
			return false;
		}
		for (int i = 0; i < args.length; i++) {
			Class<?> parameterType = parameterTypes[i];
			if (args[i] == null) {
				if (parameterType.isPrimitive()) {
					return false;
				}
			} else if (parameterType.isPrimitive()) {
				// The wrapper must match exactly and no widening is applied: an Integer does not
				// fit a long parameter.
				if (wrapperOf(parameterType) != args[i].getClass()) {
					return false;
				}
			} else if (!parameterType.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrapperOf(Class<?> primitive) {
		if (primitive == Integer.TYPE) {
			return Integer.class;
		} else if (primitive == Long.TYPE) {
			return Long.class;
		} else if (primitive == Boolean.TYPE) {
			return Boolean.class;
		} else if (primitive == Character.TYPE) {
			return Character.class;
		} else if (primitive == Byte.TYPE) {
			return Byte.class;
		} else if (primitive == Short.TYPE) {
			return Short.class;
		} else if (primitive == Float.TYPE) {
			return Float.class;
		} else if (primitive == Double.TYPE) {
			return Double.class;
		}
		// Void.class for void, which no argument object can match.
		return Void.class;
	}
}
