/*
 * Describes a calling card by its number, partition code and product name, with its Balance
 * attached as a nested object.
 */
package com.zalvino.phone.integration;

/** User credit. */
public class CallingCard extends IntegrationObject {
	private String number;
	private String partitionCode;
	private String productName;
	/**
	 * Null until set; the setter stores the given reference, so the card and any other holder
	 * share one Balance.
	 */
	private Balance balance;

	public String getNumber() {
		return number;
	}

	public void setNumber(final String number) {
		this.number = number;
	}

	public String getPartitionCode() {
		return partitionCode;
	}

	public void setPartitionCode(final String partitionCode) {
		this.partitionCode = partitionCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(final String productName) {
		this.productName = productName;
	}

	public Balance getBalance() {
		return balance;
	}

	public void setBalance(final Balance balance) {
		this.balance = balance;
	}
}
