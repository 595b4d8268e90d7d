/*
 * Holds an achievement's code, title, message and details strings, its Status and three Date
 * values, all through getters and setters with no checks. The Date getters and setters pass the
 * same object, not a copy, so changing a returned Date changes this achievement too.
 */
package com.zalvino.phone.integration;

import java.util.Date;

/** An achievement of the user, with its dates and status. */
public class Achievement extends IntegrationObject {
	/**
	 * A new Achievement has a null status until setStatus is called with one of these.
	 */
	public enum Status {
		COMPLETED, IN_PROGRESS
	}

	private String code;
	private String title;
	private String message;
	private String details;
	private Status status;
	private Date createDate;
	private Date startDate;
	/**
	 * Nothing ties endDate to startDate; an end before the start is stored as given.
	 */
	private Date endDate;

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(final String details) {
		this.details = details;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(final Status status) {
		this.status = status;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(final Date createDate) {
		this.createDate = createDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(final Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(final Date endDate) {
		this.endDate = endDate;
	}
}
