/*
 * Receives the events of ICallSession objects that register it through AddListener: state changes,
 * connection statistics, quality scores and remote video changes.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;

import java.util.ArrayList;

/**
 * Every callback passes the originating session as source, so one listener can tell several
 * sessions apart.
 */
public interface ICallSessionListener {

	public void OnSessionStateChanged(ICallSession source, CALL_SESSION_STATE state);
	/**
	 * connections is a java.util.ArrayList of IConnectionInfo views.
	 */
	public void OnSessionConnectionMonitor(ICallSession source, ArrayList<IConnectionInfo> connections);
	public void OnUpdateAudioQualityScore(ICallSession source, float score);
	/**
	 * Video gets separate send and receive scores, matching GetCurrentVideoSendQuality and
	 * GetCurrentVideoRcvQuality on the session.
	 */
	public void OnUpdateVideoQualityScore(ICallSession source, float sendScore, float recvScore);

	/**
	 * These two report changes on the remote side of the session.
	 */
	public void OnVideoFrameSizeChanged(ICallSession source, int width, int height);
	public void OnVideoMutedChanged(ICallSession source, boolean muted);
}
