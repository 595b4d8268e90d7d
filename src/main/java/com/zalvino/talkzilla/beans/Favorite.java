/*
 * Holds one favorite contact number with its name parts, an avatar resource id, a delayed hot dial
 * flag with an AccessNumber, and a selected flag. getName is the only method that derives a value;
 * everything else is stored and returned as given.
 */
package com.zalvino.talkzilla.beans;

/**
 * Favorite contact number of the current user, one row of the favourite_contacts table.
 */
public class Favorite {

	/**
	 * Boxed with an int setter, so getId returns null only until the first setId.
	 */
	private Integer id;
	private int contactId;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	/**
	 * Boxed, so a favorite with no avatar can hold null here.
	 */
	private Long avatarResourceId;
	private boolean delayedHotDialActivation;
	/**
	 * A new instance returns null from getHotAccessNumber.
	 */
	private AccessNumber hotAccessNumber;
	private boolean selected;

	public Favorite() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return First and last name joined by a space, without surrounding blanks
	 */
	public String getName() {
		// Example: "First" and "" give "First " and then "First"; "" and "Last" give "Last". A
		// null part is concatenated as the text null rather than skipped.
		return (firstName + " " + lastName).trim();
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Long getAvatarResourceId() {
		return avatarResourceId;
	}

	public void setAvatarResourceId(Long avatarResourceId) {
		this.avatarResourceId = avatarResourceId;
	}

	public boolean isDelayedHotDialActivation() {
		return delayedHotDialActivation;
	}

	public void setDelayedHotDialActivation(boolean delayedHotDialActivation) {
		this.delayedHotDialActivation = delayedHotDialActivation;
	}

	public AccessNumber getHotAccessNumber() {
		return hotAccessNumber;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
