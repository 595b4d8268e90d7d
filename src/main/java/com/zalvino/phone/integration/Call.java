/*
 * Holds one call's direction, number, Date and answered duration as mutable fields; getDate
 * returns the stored Date itself, so changing it changes this record.
 */
package com.zalvino.phone.integration;

import java.util.Date;

/** Record of one call, used to store data through integration methods. */
public class Call extends IntegrationObject {
	/**
	 * callType stays null until setCallType stores one of these two values.
	 */
	public enum TYPE {
		INITIATED, RECEIVED
	}

	private TYPE callType;
	private String number;
	private Date date;
	/**
	 * Starts at 0 until setAnsweredDuration is called; no unit is enforced here.
	 */
	private long answeredDuration;

	public TYPE getCallType() {
		return callType;
	}

	public void setCallType(final TYPE callType) {
		this.callType = callType;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(final String number) {
		this.number = number;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(final Date date) {
		this.date = date;
	}

	public long getAnsweredDuration() {
		return answeredDuration;
	}

	public void setAnsweredDuration(final long answeredDuration) {
		this.answeredDuration = answeredDuration;
	}
}
