/*
 * Broadcasts app-wide events through a lazily created singleton Observable. Each notify method
 * marks the state as changed, then passes an integer code to every registered observer's update.
 * Observers tell events apart by comparing that argument with the public constants.
 */
package com.zalvino.talkzilla.controller;

import java.util.Observable;

/**
 * 
 * This class is designed to have a global pool of notifications.
 * 
 */
public class TalkzillaController extends Observable {

	private static final String TAG = "TalkzillaController";
	private static TalkzillaController instance;

	public static int IMAGE_UNAVAILABLE = 1;
	public static int FEED_SUCCESS = 2;
	public static int UPDATE_LIFELINE = 3;

	public static TalkzillaController getInstance() {
		if (instance == null) {
			instance = new TalkzillaController();
		}
		return instance;
	}

	public void notifyFeedObservers() {
		// notifyObservers does nothing unless setChanged is called first. It also clears the flag,
		// so each event needs its own setChanged call.
		this.setChanged();
		this.notifyObservers(FEED_SUCCESS);
	}
	
	public void notifyLifelineObservers() {
		this.setChanged();
		this.notifyObservers(UPDATE_LIFELINE);
	}
	
	public void notifyImageUnavailableObservers() {
		this.setChanged();
		this.notifyObservers(IMAGE_UNAVAILABLE);
	}
	
}
