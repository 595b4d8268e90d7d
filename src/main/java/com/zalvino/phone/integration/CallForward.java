/*
 * Holds call-forwarding settings: a target number, four flags for when to forward, a ring timer,
 * and a start and end each given as a day and an hour. Every value is a primitive or a string and
 * is stored with no range checks.
 */
package com.zalvino.phone.integration;

public class CallForward extends IntegrationObject {
	/**
	 * The four forward flags are independent booleans that all default to false, so a new object
	 * has every condition off.
	 */
	private boolean forwardUnconditionally;
	private String number;
	private boolean forwardOnNoAnswer;
	private boolean forwardOnBusy;
	private boolean forwardOnUnavailable;
	/**
	 * Its unit is not fixed here, and like the day and hour fields it defaults to 0 and accepts
	 * any int, negatives included.
	 */
	private int ringTimer;
	/**
	 * Start and end are kept as separate day and hour ints, and nothing here checks that the end
	 * falls after the start.
	 */
	private int hourStart;
	private int dayStart;
	private int hourEnd;
	private int dayEnd;

	public String getNumber() {
		return number;
	}

	public void setNumber(final String number) {
		this.number = number;
	}

	public int getDayStart() {
		return dayStart;
	}

	public void setDayStart(final int dayStart) {
		this.dayStart = dayStart;
	}

	public int getHourStart() {
		return hourStart;
	}

	public void setHourStart(final int hourStart) {
		this.hourStart = hourStart;
	}

	public int getDayEnd() {
		return dayEnd;
	}

	public void setDayEnd(final int dayEnd) {
		this.dayEnd = dayEnd;
	}

	public int getHourEnd() {
		return hourEnd;
	}

	public void setHourEnd(final int hourEnd) {
		this.hourEnd = hourEnd;
	}

	public boolean isForwardOnBusy() {
		return forwardOnBusy;
	}

	public void setForwardOnBusy(final boolean forwardOnBusy) {
		this.forwardOnBusy = forwardOnBusy;
	}

	public boolean isForwardOnNoAnswer() {
		return forwardOnNoAnswer;
	}

	public void setForwardOnNoAnswer(final boolean forwardOnNoAnswer) {
		this.forwardOnNoAnswer = forwardOnNoAnswer;
	}

	public boolean isForwardOnUnavailable() {
		return forwardOnUnavailable;
	}

	public void setForwardOnUnavailable(final boolean forwardOnUnavailable) {
		this.forwardOnUnavailable = forwardOnUnavailable;
	}

	public boolean isForwardUnconditionally() {
		return forwardUnconditionally;
	}

	public void setForwardUnconditionally(boolean forwardUnconditionally) {
		this.forwardUnconditionally = forwardUnconditionally;
	}

	public int getRingTimer() {
		return ringTimer;
	}

	public void setRingTimer(int ringTimer) {
		this.ringTimer = ringTimer;
	}
}
