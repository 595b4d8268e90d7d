/*
 * Bundles a level with the label and color shown for it; the three values are set independently,
 * so nothing keeps them consistent.
 */
package com.zalvino.talkzilla.beans;

/**
 * Internet connection quality for the call screen: a level from 0 to 5 with its label and color.
 */
public class InternetStrength {

	/**
	 * setLevel stores any int, without checking the 0 to 5 range.
	 */
	private int level;
	private String description;
	private int color;

	public InternetStrength() {
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
