/*
 * Holds one achievement: whose it is and when, through userId and three dates, how far along it is
 * through status, and the text to show through title, message and details. Fields are filled one
 * setter at a time, and when passed between screens the whole object, dates included, is written
 * by Java serialization.
 */
package com.zalvino.talkzilla.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored achievement of the current user. Status is 1 when completed and 2 while in progress.
 * Serializable so it can be passed to the details screen in an Intent.
 */
public class Achievement implements Serializable {

	/**
	 * Declared so the stream identifier doesn't depend on the computed default, which changes
	 * whenever the fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int userId;
	private Date createDate;
	private Date startDate;
	private Date endDate;
	/**
	 * Boxed, but setStatus takes an int, so getStatus returns null only before the first
	 * setStatus.
	 */
	private Integer status;
	private String message;
	private String title;
	private String details;

	public Achievement() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
