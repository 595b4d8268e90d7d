/*
 * Pairs a destination region name with its dialling codes, both kept as plain strings.
 */
package com.zalvino.talkzilla.beans;

/**
 * A destination region with its comma-separated list of dialling codes.
 */
public class GlobalCode {

	private String destinationRegion;
	/**
	 * Stored as one unsplit string; nothing in this class parses or checks it.
	 */
	private String codes;

	public GlobalCode() {
	}

	public String getDestinationRegion() {
		return destinationRegion;
	}

	public void setDestinationRegion(String destinationRegion) {
		this.destinationRegion = destinationRegion;
	}

	public String getCodes() {
		return codes;
	}

	public void setCodes(String codes) {
		this.codes = codes;
	}
}
