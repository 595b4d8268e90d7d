/*
 * Holds a card credit as a double with currency code and symbol strings; credit starts at 0.0 and
 * both strings at null until set.
 */
package com.zalvino.phone.integration;

/** Credit of a calling card, with its currency code and symbol. */
public class Balance extends IntegrationObject {
	/**
	 * Any double is stored, negative values included.
	 */
	private double credit;
	private String currency;
	private String currencySymbol;

	public double getCredit() {
		return credit;
	}

	public void setCredit(final double credit) {
		this.credit = credit;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(final String currency) {
		this.currency = currency;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(final String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
}
