/*
 * Wraps one call instance from the talk API and listens to both the call and its sessions. It
 * tracks ringing, whether a lone non-SIP session gives a video answer, whether the call is in
 * progress, and when the call started. OnCallInitiate registers this object on every existing
 * session and may start the shared ringer, while OnNewSessionArrived registers sessions that join
 * later. Session state changes stop the ringer and stamp the start time, and OnSessionHangup marks
 * the wrapper destroyed when the last session ends.
 */
package com.zalvino.talkzilla.misc;

import com.zalvino.talkzilla.service.WoowTalkService;
import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.ICallSessionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CallWrapper implements ICallInstanceListener, ICallSessionListener {
	private ICallInstance native_call_ = null;
	private boolean was_destroyed_ = false;
	private boolean has_video_answer_ = false;
	private boolean in_progress_ = false;
	/**
	 * Zero means the call has not started yet; GetCallDurationMs reports 0 until this is set.
	 */
	private long start_call_time_ = 0;

	private String id_ = null;

	/**
	 * The id is read once here and cached for GetId.
	 */
	public CallWrapper(ICallInstance call) {
		id_ = call.GetId();
		native_call_ = call;
	}

	/**
	 * Gives elapsed wall-clock time since the start stamp, for example started at 10000 ms and
	 * read at 13500 ms gives 3500.
	 */
	public long GetCallDurationMs() {
		long result = 0;
		if (start_call_time_ != 0) {
			result = System.currentTimeMillis() - start_call_time_;
		}
		return result;
	}

	public boolean HasVideoAnswer() {
		return has_video_answer_;
	}

	public boolean WasDestroyed() {
		return was_destroyed_;
	}

	public ICallInstance GetNative() {
		return native_call_;
	}

	public String GetId() {
		return id_;
	}

	public boolean InProgress() {
		return in_progress_;
	}

	/**
	 * Overwrites any earlier start time, unlike the guarded stamp in OnSessionStateChanged.
	 */
	public void callStarted() {
		start_call_time_ = System.currentTimeMillis();
	}

	@Override
	public void OnCallInitiate(ICallInstance call, boolean incoming) {
		HashMap<String, ICallSession> sessions_map = call.GetSessions();
		ICallSession first_session = null;
		// Only ring when this is the only call
		boolean should_ring = WoowTalkService.GetService().getPhone().GetCallsCount().longValue() == 1L;
		Iterator<ICallSession> it = (Iterator<ICallSession>) sessions_map
				.values().iterator();
		// Every session gets this wrapper as a listener, so its state changes and hangups arrive
		// here.
		while (it.hasNext()) {
			ICallSession ss = it.next();
			ss.AddListener(this);
			if (first_session == null) {
				first_session = ss;
			}
			if (!incoming) {
				if (ss.IsSip()) {
					// Outgoing calls with a SIP session don't ring
					should_ring = false;
				}
			}
		}
		// A single non-SIP session counts as a video answer
		if (sessions_map.size() == 1 && first_session != null
				&& first_session.IsSip() == false) {
			has_video_answer_ = true;
		}

		// StartRinging ignores the request if the ringer is already playing.
		if (should_ring) {
			SharedRingerManager.GetSharedInstance().StartRinging(incoming);
		}
	}

	@Override
	public void OnNewSessionArrived(ICallInstance call, ICallSession new_session) {
		new_session.AddListener(this);
		// This is a new call, so definitely does NOT have video answer at this
		// moment.
		has_video_answer_ = false;
	}

	@Override
	public void OnSessionHangup(ICallInstance call,
			ICallSession stopped_session, HANGUP_REASON reason) {
		boolean call_ended = false;
		HashMap<String, ICallSession> sessions_map = call.GetSessions();

		// The map still holds the stopped session, so a single entry means nothing else remains
		// and the call is over.
		if (sessions_map.size() == 1) {
			call_ended = true;
		}

		if (call_ended) {
			was_destroyed_ = true;
		} else {
			// Video answer is cleared and restored only when exactly one other session remains and
			// it is non-SIP; with three or more sessions it stays false.
			has_video_answer_ = false;
			if (sessions_map.size() == 2) {
				// The remaining session decides whether there is a video answer
				Iterator<ICallSession> it = (Iterator<ICallSession>) sessions_map
						.values().iterator();
				while (it.hasNext()) {
					ICallSession ss = it.next();
					if (ss == stopped_session) {
						continue;
					}

					if (ss.IsSip() == false) {
						has_video_answer_ = true;
					}
				}
			}
		}
	}

	public void OnCallConnectionMonitor(ICallInstance call,
			ArrayList<IConnectionInfo> connections) {
	}

	@Override
	public void OnLocalFrameSizeChanged(ICallInstance call,
			int session_identifier, int video_streams_count) {
	}

	@Override
	public void OnLocalVideoMuteChanged(ICallInstance call) {
	}

	@Override
	public void OnVideoMutedChanged(ICallSession call, boolean muted) {

	}

	@Override
	public void OnUpdateVideoQualityScore(ICallSession call,
			float uplink_score, float downlink_score) {

	}

	@Override
	public void OnUpdateAudioQualityScore(ICallSession call,
			float audio_quality_score) {

	}

	@Override
	public void OnSessionConnectionMonitor(ICallSession call,
			ArrayList<IConnectionInfo> connections) {

	}

	@Override
	public void OnSessionStateChanged(ICallSession call,
			CALL_SESSION_STATE state) {

		// Both states count as in progress and silence the ringer; in_progress_ is never cleared
		// afterwards.
		if (state == CALL_SESSION_STATE.IN_PROGRESS
				|| state == CALL_SESSION_STATE.MEDIA_CONNECTING) {
			in_progress_ = true;
			if (SharedRingerManager.GetSharedInstance().IsRinging()) {
				SharedRingerManager.GetSharedInstance().StopRinging();
			}

			// Only IN_PROGRESS stamps the start, and only while still zero, so a later IN_PROGRESS
			// from another session keeps the original duration.
			if (state == CALL_SESSION_STATE.IN_PROGRESS
					&& start_call_time_ == 0) {
				start_call_time_ = System.currentTimeMillis();
			}

		}
	}

	@Override
	public void OnVideoFrameSizeChanged(ICallSession call,
			int session_identifier, int video_streams_count) {
	}

	@Override
	public void OnCallConferenceJidUpdate(ICallInstance call,
			IJid jid) {

	}

}
