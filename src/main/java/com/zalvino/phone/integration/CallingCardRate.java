/*
 * Plain web-service bean pairing two free-text region names with a Money price, so each rate
 * carries its own currency as well as the inherited error fields.
 */
package com.zalvino.phone.integration;

/** Rate of calls from a source region to a destination region. */
public class CallingCardRate extends IntegrationObject {
	private String sourceRegion;
	private String destinationRegion;
	private Money rate;

	public String getSourceRegion() {
		return sourceRegion;
	}

	public void setSourceRegion(final String sourceRegion) {
		this.sourceRegion = sourceRegion;
	}

	public String getDestinationRegion() {
		return destinationRegion;
	}

	public void setDestinationRegion(final String destinationRegion) {
		this.destinationRegion = destinationRegion;
	}

	public Money getRate() {
		return rate;
	}

	public void setRate(final Money rate) {
		this.rate = rate;
	}
}
