/*
 * Observable singleton: getInstance builds the one instance on its first call and returns it
 * afterwards, and updateObservers notifies every registered observer with a null argument.
 */
package com.zalvino.talkzilla.controller;

import java.util.Observable;

/**
 * Lazy singleton that tells its observers the stored achievements have been downloaded again.
 */
public class AchievementController extends Observable {
	
	private static final String TAG = AchievementController.class.getSimpleName();

	private static AchievementController instance;
	
	public static AchievementController getInstance() {
		if (instance == null) {
			instance = new AchievementController();
		}
		return instance;
	}

    public void updateObservers() {
        // Observable.notifyObservers does nothing unless this changed flag is set; it clears the
        // flag again after notifying.
        setChanged();
        notifyObservers();
    }

}
