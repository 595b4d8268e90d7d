/*
 * Plain web-service bean wrapping one phone number string, which is stored unchecked.
 */
package com.zalvino.phone.integration;

/** A phone number, used to store data through integration methods. */
public class PhoneNumber extends IntegrationObject {
	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(final String number) {
		this.number = number;
	}
}
