/*
 * Pairs one contact's name and phone number with a PointsBalance for a points ranking. The number
 * is kept twice, as formattedPhoneNumber and internationalPhoneNumber, each set on its own, so
 * nothing keeps the two in step.
 */
package com.zalvino.phone.integration;

/** Points of a mobile contact, used for the ranking. */
public class MobileContactRank extends IntegrationObject {
	private String mobileContactName;
	private String formattedPhoneNumber;
	private String internationalPhoneNumber;
	/**
	 * Null until setPointsBalance is called.
	 */
	private PointsBalance pointsBalance;

	public String getMobileContactName() {
		return mobileContactName;
	}

	public void setMobileContactName(final String mobileContactName) {
		this.mobileContactName = mobileContactName;
	}

	public String getFormattedPhoneNumber() {
		return formattedPhoneNumber;
	}

	public void setFormattedPhoneNumber(final String formattedPhoneNumber) {
		this.formattedPhoneNumber = formattedPhoneNumber;
	}

	public String getInternationalPhoneNumber() {
		return internationalPhoneNumber;
	}

	public void setInternationalPhoneNumber(final String internationalPhoneNumber) {
		this.internationalPhoneNumber = internationalPhoneNumber;
	}

	public PointsBalance getPointsBalance() {
		return pointsBalance;
	}

	public void setPointsBalance(final PointsBalance pointsBalance) {
		this.pointsBalance = pointsBalance;
	}
}
