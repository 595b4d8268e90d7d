/*
 * Holds one sprite frame's geometry, parsed from brace-wrapped, comma-separated integer strings;
 * each setter strips the braces, splits on commas and parses the fields in order.
 */
package com.zalvino.talkzilla.animation;

public class FrameProp
{

	public int xStart;
	public int yStart;
	public int xEnd;
	public int yEnd;

	public int xOffset;
	public int yOffset;

	public int xTranslation;
	public int yTranslation;

	public int width;
	public int height;

	public FrameProp()
	{
	}

	public void setFrameCoords(String coords)
	{
		coords = coords.replace("{", "");
		coords = coords.replace("}", "");
		String[] inDash = coords.split(",");
		xStart = Integer.parseInt(inDash[0]);
		yStart = Integer.parseInt(inDash[1]);
		// The third and fourth numbers are a width and height, so the end corner is start plus
		// size: "{{10,20},{30,40}}" gives xStart 10, yStart 20, xEnd 40, yEnd 60.
		xEnd = xStart + Integer.parseInt(inDash[2]);
		yEnd = yStart + Integer.parseInt(inDash[3]);
	}

	public void setTranslation(String coords)
	{
		coords = coords.replace("{", "");
		coords = coords.replace("}", "");
		String[] inDash = coords.split(",");
		xTranslation = Integer.parseInt(inDash[0]);
		yTranslation = Integer.parseInt(inDash[1]);
	}

	/**
	 * Only the first two numbers are read and any extra ones are ignored; fewer than two, or a
	 * value with spaces or non-digits, throws.
	 */
	public void setOffset(String coords)
	{
		coords = coords.replace("{", "");
		coords = coords.replace("}", "");
		String[] inDash = coords.split(",");
		xOffset = Integer.parseInt(inDash[0]);
		yOffset = Integer.parseInt(inDash[1]);
	}

	public void setSize(String coords)
	{
		coords = coords.replace("{", "");
		coords = coords.replace("}", "");
		String[] inDash = coords.split(",");
		width = Integer.parseInt(inDash[0]);
		height = Integer.parseInt(inDash[1]);
	}

	@Override
	public String toString()
	{
		return "FrameProp [xStart=" + xStart + ", yStart=" + yStart + ", xEnd=" + xEnd + ", yEnd=" + yEnd + ", xOffset=" + xOffset + ", yOffset=" + yOffset + ", xTranslation=" + xTranslation + ", yTranslation=" + yTranslation
				+ ", width=" + width + ", height=" + height + "]";
	}
}
