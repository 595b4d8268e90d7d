/*
 * Boxes a single double in an IntegrationObject so one value travels with the shared error fields;
 * its simple name matches java.lang.Number.
 */
package com.zalvino.phone.integration.common;

import com.zalvino.phone.integration.IntegrationObject;

/** Holds one number, used to send or receive a single value. */
public class Number extends IntegrationObject {
	private double number;

	public double getNumber() {
		return number;
	}

	public void setNumber(final double number) {
		this.number = number;
	}
}
