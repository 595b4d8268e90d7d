/*
 * Tells an encoder how to rebuild a Class object as an expression. String.class comes from calling
 * getClass on a string literal. The eight primitive classes come from reading the static TYPE
 * field of their wrapper class. Every other class comes from Class.forName with its name. No
 * initialization statements are written, and two class objects count as matching when their names
 * are equal.
 */
package com.zalvino.talkzilla.utils.java.beans;

import java.lang.reflect.Field;

class ClassPersistenceDelegate extends PersistenceDelegate {

	@Override
	protected Expression instantiate(Object oldinstance, Encoder enc) {
		Expression exp = null;
		Class<?> cls = (Class<?>) oldinstance;

		// String.class is produced by calling getClass on an empty string, so no class name has to
		// be resolved.
		if (cls == String.class) {
			exp = new Expression(cls, "", "getClass", null);
		} else {
			Field fld = null;
			try {
				if (cls.equals(Integer.TYPE)) {
					fld = Integer.class.getField("TYPE");
				} else if (cls.equals(Short.TYPE)) {
					fld = Short.class.getField("TYPE");
				} else if (cls.equals(Long.TYPE)) {
					fld = Long.class.getField("TYPE");
				} else if (cls.equals(Float.TYPE)) {
					fld = Float.class.getField("TYPE");
				} else if (cls.equals(Double.TYPE)) {
					fld = Double.class.getField("TYPE");
				} else if (cls.equals(Byte.TYPE)) {
					fld = Byte.class.getField("TYPE");
				} else if (cls.equals(Character.TYPE)) {
					fld = Character.class.getField("TYPE");
				} else if (cls.equals(Boolean.TYPE)) {
					fld = Boolean.class.getField("TYPE");
				}
			} catch (NoSuchFieldException e) {
				// Every wrapper named above declares a public static TYPE field, so this branch is
				// not expected to run.
				throw new AssertionError(e);
			}
			// Field.get is given a null target because TYPE is a static field, for example reading
			// Integer.TYPE to get int.class.
			if (fld != null) {
				// - if ("int" "short" "long" "float" "double" "byte" "char" or
				// "boolean") => then Xxx.TYPE
				exp = new Expression(oldinstance, fld, "get",
						new Object[] { null });
			} else {
				// - otherwise forName(name)
				exp = new Expression(oldinstance, Class.class, "forName",
						new Object[] { cls.getName() });
			}
		}
		return exp;
	}

	@Override
	protected void initialize(Class<?> type, Object oldInstance,
			Object newInstance, Encoder out) {
		/* Do nothing */
	}

	@Override
	protected boolean mutatesTo(Object oldInstance, Object newInstance) {
		if ((oldInstance instanceof Class<?>)
				&& (newInstance instanceof Class<?>)) {
			Class<?> oldcls = (Class<?>) oldInstance;
			Class<?> newcls = (Class<?>) newInstance;
			// Names are compared instead of identity, so a class found again through forName under
			// the same name counts as a match.
			return oldcls.getName().equals(newcls.getName());
		} else {
			return super.mutatesTo(oldInstance, newInstance);
		}

	}
}
