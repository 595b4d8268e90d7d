/*
 * Holds one destination region's per-minute amount with its currency's ISO code and symbol, each
 * filled through its setter. A new instance has amount 0 and null strings, which is the empty
 * state the class comment describes.
 */
package com.zalvino.talkzilla.beans;

/**
 * Per-minute rate of a destination region. Left empty, with amount 0, when no rate matches.
 */
public class Rate {

	private String destinationRegion;
	private double amount;
	private String isoCode;
	private String symbol;

	public Rate() {
	}

	public void setDestinationRegion(String destinationRegion) {
		this.destinationRegion = destinationRegion;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
