/*
 * Carries auto-recharge settings for a calling card: an on/off flag plus a threshold and a
 * recharge amount, both held as Money.
 */
package com.zalvino.phone.integration;

/** Auto-recharge object, used to store data through integration methods. */
public class Autorecharge extends IntegrationObject {
	private CallingCard callingCard;
	/**
	 * This is a boxed Boolean, so it stays null until set, and unboxing getEnabled() into a
	 * boolean before then throws NullPointerException.
	 */
	private Boolean enabled;
	private Money rechargeThreshold;
	private Money rechargeAmount;

	public CallingCard getCallingCard() {
		return callingCard;
	}

	public void setCallingCard(final CallingCard callingCard) {
		this.callingCard = callingCard;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(final Boolean enabled) {
		this.enabled = enabled;
	}

	public Money getRechargeThreshold() {
		return rechargeThreshold;
	}

	public void setRechargeThreshold(final Money rechargeThreshold) {
		this.rechargeThreshold = rechargeThreshold;
	}

	public Money getRechargeAmount() {
		return rechargeAmount;
	}

	public void setRechargeAmount(final Money rechargeAmount) {
		this.rechargeAmount = rechargeAmount;
	}

}
