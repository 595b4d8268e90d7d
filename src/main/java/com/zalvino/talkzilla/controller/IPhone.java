/*
 * Contract for the phone backend: session login to an XMPP server and logout, outgoing calls, and
 * control of the active call with DTMF, muting and hangup. Callers add listeners for calls, media
 * and the talk client, and must pass the application context to initPlugin.
 */
package com.zalvino.talkzilla.controller;

import android.content.Context;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.IMediaEngineListener;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

public interface IPhone {

	Boolean placeCall(String number);

	void sendDTMF(Integer digit);

	void login(String username, String password, String xmppServer);

	void logout();

	void muteActiveCall(boolean mute);

	void hangupActiveCall();

	Long GetCallsCount();

	void addCallListener(ICallInstance call, ICallInstanceListener callListener);

	Boolean isLoggedIn();

	void initPlugin(Context applicationContext);
	
	public void addMediaListener(IMediaEngineListener listener);
	
	public void removeMediaListener(IMediaEngineListener listener);
	
	public void addListener(IWoowTalkListener listener);
	
	public void removeListener(IWoowTalkListener listener);
}
