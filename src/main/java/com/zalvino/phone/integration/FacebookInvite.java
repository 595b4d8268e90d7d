/*
 * Plain web-service bean holding the friend list together with the token and user id it is sent
 * with, plus the inherited error fields.
 */
package com.zalvino.phone.integration;

import java.util.List;

/** Used to send an invitation to Facebook friends through integration methods. */
public class FacebookInvite extends IntegrationObject {
	/**
	 * Stored by reference, not copied, so the caller's list and this one stay the same object.
	 */
	private List<String> friends;
	private String accessToken;
	private String userId;

	public List<String> getFriends() {
		return friends;
	}

	public void setFriends(final List<String> friends) {
		this.friends = friends;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(final String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}
}
