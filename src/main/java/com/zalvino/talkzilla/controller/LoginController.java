/*
 * Observable singleton: getInstance builds the one instance on its first call, and updateObservers
 * tells every registered observer.
 */
package com.zalvino.talkzilla.controller;

import java.util.Observable;

/**
 * Lazy singleton that tells its observers the user has been logged in, online or offline.
 */
public class LoginController extends Observable {
	
	private static final String TAG = LoginController.class.getSimpleName();

	private static LoginController instance;
	
	public static LoginController getInstance() {
		if (instance == null) {
			instance = new LoginController();
		}
		return instance;
	}

	/**
	 * Observers get Boolean.TRUE; TalkzillaActivity refreshes its counters only for non-null data.
	 */
    public void updateObservers() {
        // Without setChanged, notifyObservers would return without calling any observer.
        setChanged();
        notifyObservers(Boolean.TRUE);
    }

}
