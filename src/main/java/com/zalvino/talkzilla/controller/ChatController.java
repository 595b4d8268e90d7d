/*
 * Shared Observable singleton; updateObservers marks it changed and notifies observers with no
 * argument, so they refresh chat state.
 */
package com.zalvino.talkzilla.controller;

import java.util.Observable;

public class ChatController extends Observable {
	
	private static final String TAG = ChatController.class.getSimpleName();

	private static ChatController instance;
	
	public static ChatController getInstance() {
		if (instance == null) {
			instance = new ChatController();
		}
		return instance;
	}

    public void updateObservers() {
        setChanged();
        notifyObservers();
    }

}
