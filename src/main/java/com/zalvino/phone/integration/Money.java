/*
 * Plain web-service bean pairing an amount with its currency; the amount is not rounded or
 * checked.
 */
package com.zalvino.phone.integration;

/** An amount in a given currency. */
public class Money extends IntegrationObject {
	/**
	 * A binary double, so decimal amounts such as 0.1 are held only approximately.
	 */
	private double amount;
	private Currency currency;

	public double getAmount() {
		return amount;
	}

	public void setAmount(final double amount) {
		this.amount = amount;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(final Currency currency) {
		this.currency = currency;
	}
}
