/*
 * Carries a credit purchase: a Money amount, a point count, an optional promotion code, a card
 * verification value and an instant-processing flag.
 */
package com.zalvino.phone.integration;

/** This class is used to store buy credit data through integration methods. */
public class BuyCredit extends IntegrationObject {
	/**
	 * A primitive int, so it reads 0 when never set rather than null.
	 */
	private int points;
	private Money amount;
	private String promotionCode;
	/**
	 * Kept as a String, so leading zeros such as "012" survive.
	 */
	private String cardVerificationValue;
	/**
	 * Defaults to false until setInstantProcessing is called.
	 */
	private boolean instantProcessing;

	public Money getAmount() {
		return amount;
	}

	public void setAmount(final Money amount) {
		this.amount = amount;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(final int points) {
		this.points = points;
	}

	public String getPromotionCode() {
		return promotionCode;
	}

	public void setPromotionCode(final String promotionCode) {
		this.promotionCode = promotionCode;
	}

	public String getCardVerificationValue() {
		return cardVerificationValue;
	}

	public void setCardVerificationValue(final String cardVerificationValue) {
		this.cardVerificationValue = cardVerificationValue;
	}

	public boolean isInstantProcessing() {
		return instantProcessing;
	}

	public void setInstantProcessing(final boolean instantProcessing) {
		this.instantProcessing = instantProcessing;
	}
}
