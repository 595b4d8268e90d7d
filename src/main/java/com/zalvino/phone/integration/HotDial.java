/*
 * Extends Ani with one AccessNumber, so it also carries Ani's card, number and status.
 */
package com.zalvino.phone.integration;

public class HotDial extends Ani {
	private AccessNumber accessNumber;

	public AccessNumber getAccessNumber() {
		return accessNumber;
	}

	public void setAccessNumber(final AccessNumber accessNumber) {
		this.accessNumber = accessNumber;
	}

}
