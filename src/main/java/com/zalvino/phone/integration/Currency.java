/*
 * Plain web-service bean holding a currency as two independent strings, with no check that code
 * and symbol match.
 */
package com.zalvino.phone.integration;

/** A currency, by ISO code and symbol. */
public class Currency extends IntegrationObject {
	private String isoCode;
	private String symbol;

	public String getIsoCode() {
		return isoCode;
	}

	public void setIsoCode(final String isoCode) {
		this.isoCode = isoCode;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(final String symbol) {
		this.symbol = symbol;
	}
}
