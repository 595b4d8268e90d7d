/*
 * Adds only an int level to the inherited record; level starts at 0 and setLevel accepts any int.
 */
package com.zalvino.phone.integration;

/** The user's rating of a call; the call and comment are inherited. */
public class RateCallRecord extends PoorQualityCallRecord {
	private int level;

	public int getLevel() {
		return level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}
}
