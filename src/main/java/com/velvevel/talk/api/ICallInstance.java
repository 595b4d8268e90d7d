/*
 * Declares control of one call: listeners are added and removed, the call is accepted or rejected
 * with a REJECT_REASON, and Hangup is called with or without a HANGUP_REASON. It also covers
 * conference data (conference JID, binding id, adding a participant with a URL template), DTMF,
 * separate audio and video mute, playout recording to a file path, and a HashMap of ICallSession
 * values keyed by String.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.datatypes.REJECT_REASON;
import com.velvevel.talk.api.listeners.ICallInstanceListener;

import java.util.HashMap;

public interface ICallInstance {
	void AddListener(ICallInstanceListener listener);
	void RemoveListener(ICallInstanceListener listener);
	String GetId();
	IJid GetConferenceJid();
	String GetBindingId();
	boolean AddParticipant(IJid participantJid, String urlTemplate);
	boolean IsFocusCall();
	boolean HasConferenceCallSupport();
	boolean Accept(boolean inviteOnly);
	boolean Reject(REJECT_REASON reason);
	void Hangup();
	void Hangup(HANGUP_REASON reason);
	boolean PressDTMF(int nDtmfCode);
	boolean UpdateConferenceJid(IJid conferenceJid);
	boolean IsCallInitalized();
	boolean IsIncomingCall();
	HashMap<String, ICallSession> GetSessions();
	int GetLastLocalFrameWidth();
	int GetLastLocalFrameHeight();
	boolean IsMuted();
	boolean IsVideoMuted();
	void SetMute(boolean doMute);
	void SetMuteVideo(boolean doMute);
	boolean IsRecordingPlayout();
	boolean StartRecordingPlayout(final String filePath);
	boolean StopRecordingPlayout();
}
