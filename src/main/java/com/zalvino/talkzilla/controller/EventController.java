/*
 * Creates call history Events and fetches account data (balance, points, available invites) from
 * REST endpoints. Each fetch runs only while the service reports a login, builds its URL from a
 * base plus the saved username, and returns null when logged out or on any error, which is logged
 * and not rethrown. updateObservers lets screens be told to refresh.
 */
package com.zalvino.talkzilla.controller;

import android.content.Context;

import com.zalvino.phone.integration.Balance;
import com.zalvino.phone.integration.PointsBalance;
import com.zalvino.phone.integration.common.Number;
import com.zalvino.talkzilla.beans.Event;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.http.RESTfullException;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Utility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Observable;

public class EventController extends Observable {

	private static final String TAG = EventController.class.getSimpleName();

	private static EventController instance;

	public static EventController getInstance() {
		if (instance == null) {
			instance = new EventController();
		}
		return instance;
	}

	/**
	 * Stamps the event with the current date and the saved username as owner; type uses the codes
	 * of CallController, 1 incoming and 2 outgoing.
	 */
	public Event createEvent(String contact, String number, int type, boolean isNew) {
		Event event = new Event();
		event.setDate(new Date());
		event.setNew(isNew);
		event.setOwner(AppUtils.getUsernameFromPrefs());
		event.setContact(contact);
		event.setNumber(number);
		event.setType(type);
		return event;
	}

	/**
	 * Returns whatever id Utility.insertHistory yields; the event type and new flag are not passed
	 * to it.
	 */
	public long insertEvent(Context context, Event event) {
		return Utility.insertHistory(context, event.getContact(), event.getNumber(), event.getDate().getTime(),
				event.getDuration());
	}

	public Balance getBalance(String url) {

		Balance balance = null;
		try {
			// Only try to get the information if the user is logged in...
			if (WoowTalkService.GetService().isLoggedIn()) {
				DialerApplication.getInstance();
				// The username is appended directly to the given base URL with no separator added.
				URL balanceURL = new URL(url + AppUtils.getUsernameFromPrefs());
				Object resultGET = RESTfullClient.getClient().GET(balanceURL,
						Balance[].class);

				if (resultGET != null) {
					// Only the first array element is kept; an empty array throws inside the try,
					// is caught by the generic catch and yields null.
					balance = ((Balance[]) resultGET)[0];
				}
			}
		} catch (MalformedURLException e) {
			AppLog.e(TAG, "", e);
		} catch (IOException e) {
			AppLog.e(TAG, "", e);
		} catch (RESTfullException e) {
			AppLog.e(TAG, "", e);
		} catch (Exception e) {
			AppLog.e(TAG, "", e);
		}
		return balance;
	}

	public PointsBalance getPointsBalance() {

		PointsBalance result = null;
		try {
			// Only try to get the information if the user is logged in...
			if (WoowTalkService.GetService().isLoggedIn()) {
				// Unlike getBalance, a trailing slash is added after the username.
				URL url = new URL(DialerApplication.getInstance().getPointsBalanceURL() + AppUtils.getUsernameFromPrefs() + "/");

				Object resultGET = RESTfullClient.getClient().GET(url, PointsBalance.class);
	
				if (resultGET != null) {
					result = (PointsBalance) resultGET;
				}
			}
		} catch (MalformedURLException e) {
			AppLog.e(TAG, "", e);
		} catch (IOException e) {
			AppLog.e(TAG, "", e);
		} catch (RESTfullException e) {
			AppLog.e(TAG, "", e);
		} catch (Exception e) {
			AppLog.e(TAG, "", e);
		}
		return result;
	}
	
	public Number getAvailableInvites() {

		Number result = null;
		try {
			// Only try to get the information if the user is logged in...
			if (WoowTalkService.GetService().isLoggedIn()) {
				URL url = new URL(DialerApplication.getInstance().getAvailableInvitesURL() + AppUtils.getUsernameFromPrefs() + "/");
				Object resultGET = RESTfullClient.getClient().GET(url, Number.class);
	
				if (resultGET != null) {
					result = (Number) resultGET;
				}
			}
		} catch (MalformedURLException e) {
			AppLog.e(TAG, "", e);
		} catch (IOException e) {
			AppLog.e(TAG, "", e);
		} catch (RESTfullException e) {
			AppLog.e(TAG, "", e);
		} catch (Exception e) {
			AppLog.e(TAG, "", e);
		}
		return result;
	}

	public void updateObservers() {
		setChanged();
		notifyObservers();
	}

}
