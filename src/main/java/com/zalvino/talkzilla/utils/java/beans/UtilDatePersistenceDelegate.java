/*
 * Rebuilds a Date, or a subclass of it, by calling its class's constructor with the millisecond
 * time, for example a constructor call with 0L for the epoch.
 */
package com.zalvino.talkzilla.utils.java.beans;

import java.util.Date;

class UtilDatePersistenceDelegate extends DefaultPersistenceDelegate {

	@Override
	protected Expression instantiate(Object oldInstance, Encoder out) {
		Date date = (Date) oldInstance;
		return new Expression(oldInstance, oldInstance.getClass(), "new",
				new Object[] { Long.valueOf(date.getTime()) });
	}

}
