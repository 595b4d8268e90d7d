/*
 * Boxes a single string in an IntegrationObject; the class shadows java.lang.String inside this
 * package, which is why its field and accessors spell out java.lang.String.
 */
package com.zalvino.phone.integration.common;

import com.zalvino.phone.integration.IntegrationObject;

/** Holds one string, used to send or receive a single value. */
public class String extends IntegrationObject {
	private java.lang.String string;

	public java.lang.String getString() {
		return string;
	}

	public void setString(final java.lang.String string) {
		this.string = string;
	}
}
