/*
 * Holds one call-history entry: who through contact, number and owner, when and how long through
 * date and duration, its kind through type, an optional link to a Favorite and two flags. Every
 * field is a plain setter with no checks.
 */
package com.zalvino.talkzilla.beans;

import java.util.Date;

/**
 * A call in the call history. Type is 1 for incoming, 2 for outgoing and 3 for missed.
 */
public class Event {

	private int id;
	private String contact;
	private String number;
	private String owner;
	private Date date;
	private int duration;
	/**
	 * Null until setFavorite is called.
	 */
	private Favorite favorite;
	/**
	 * A new Event has type 0, which is none of the codes above, until setType is called.
	 */
	private int type;
	/**
	 * Both flags start false; the setter for this field is named setNew.
	 */
	private boolean isNew;
	private boolean saved;

	public Event() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Favorite getFavorite() {
		return favorite;
	}

	public void setFavorite(Favorite favorite) {
		this.favorite = favorite;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}
}
