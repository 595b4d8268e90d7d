/*
 * Declares one call session: listeners subscribe to its events, an id string and an IJid identify
 * it, flags mark mixer and SIP sessions, and quality scores, mute state and remote frame size can
 * be polled.
 */
package com.velvevel.talk.api;

import android.view.SurfaceView;

import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.listeners.ICallSessionListener;

/**
 * One remote leg of a call. Quality scores are float values, and the remote frame size is the last
 * one reported.
 */
public interface ICallSession {
	void AddListener(ICallSessionListener callback);
	void RemoveListener(ICallSessionListener callback);
	String GetId();
	IJid GetJid();
	boolean IsMixer();
	boolean IsSip();
	CALL_SESSION_STATE GetSessionState();
	float GetCurrentAudioQuality();
	float GetCurrentVideoRcvQuality();
	float GetCurrentVideoSendQuality();
	boolean IsVideoMuted();
	int GetLastRemoteFrameWidth();
	int GetLastRemoteFrameHeight();
	/**
	 * Only one remote renderer runs at a time: a second start returns null until
	 * StopRemoteRenderer is called.
	 */
	SurfaceView StartRemoteRenderer();
	/**
	 * Ends the renderer begun by StartRemoteRenderer and reports success as a boolean.
	 */
	boolean StopRemoteRenderer();
}
