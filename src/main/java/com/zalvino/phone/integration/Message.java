/*
 * Carries one chat message over the web service with its thread, text, time, direction and read
 * status, plus the inherited error fields. Direction and status are enums here, so only the listed
 * values can be set, or null.
 */
package com.zalvino.phone.integration;

import java.util.Date;

/** A chat message between the user and the system. */
public class Message extends IntegrationObject {
	public enum Direction {
		SYSTEM_TO_USER, USER_TO_SYSTEM
	}

	public enum Status {
		READ, UNREAD
	}

	/**
	 * A primitive long, so a new instance reports 0.
	 */
	private long id;
	private String threadId;
	private String message;
	/**
	 * The Date is stored by reference, so changing it later changes this message too.
	 */
	private Date date;
	private Direction direction;
	private Status status;

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(final String threadId) {
		this.threadId = threadId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(final Date date) {
		this.date = date;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(final Direction direction) {
		this.direction = direction;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(final Status status) {
		this.status = status;
	}
}
