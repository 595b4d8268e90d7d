/*
 * Holds one text message and the list of destination numbers it is addressed to.
 */
package com.zalvino.phone.integration;

import java.util.List;

/** Used to store data through integration methods. */
public class SMS extends IntegrationObject {
	/**
	 * The list is stored as given, so null, empty or duplicate entries pass through.
	 */
	private List<String> destinationNumbers;
	private String text;

	public List<String> getDestinationNumbers() {
		return destinationNumbers;
	}

	public void setDestinationNumbers(final List<String> destinationNumbers) {
		this.destinationNumbers = destinationNumbers;
	}

	public String getText() {
		return text;
	}

	public void setText(final String text) {
		this.text = text;
	}
}
