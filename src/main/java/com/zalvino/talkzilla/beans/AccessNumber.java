/*
 * Holds one access number row in memory: its id, its location as city, country and country code,
 * the dialable number, and two feature switches. Every field is set separately, with no checks
 * between them.
 */
package com.zalvino.talkzilla.beans;

/**
 * Access number of a city, one row of the "ani" table.
 */
public class AccessNumber {

	/**
	 * An Integer rather than an int, so it can be null, which is how a new instance starts.
	 */
	private Integer id;
	private String countryCode;
	private String phoneNumber;
	private String city;
	private String country;
	/**
	 * Both flags start false in a new instance; their accessors write ANI in capitals.
	 */
	private boolean aniEnabled;
	private boolean hotDialEnabled;

	public AccessNumber() {
	}

	public Integer getId() {
		return id;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isANIEnabled() {
		return aniEnabled;
	}

	public void setANIEnabled(boolean aniEnabled) {
		this.aniEnabled = aniEnabled;
	}

	public boolean isHotDialEnabled() {
		return hotDialEnabled;
	}

	public void setHotDialEnabled(boolean hotDialEnabled) {
		this.hotDialEnabled = hotDialEnabled;
	}
}
