/*
 * Java side of a native call. Control requests such as accept, reject, hangup, mute and DTMF go to
 * ICallInstanceNative, and the constructor attaches this object so the native side can reach it.
 * The Signal* callbacks update Java state before notifying listeners. SignalOnCallInitiate fills
 * the session map from the native session list and marks the call initialized. New sessions are
 * added as they arrive, hung-up sessions are removed after listeners see them, and local frame
 * sizes are cached. Getters for that cached state read fields instead of calling native code.
 */
package com.velvevel.talk.api.impl;

import android.content.Context;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.datatypes.REJECT_REASON;
import com.velvevel.talk.api.jni.ICallInstanceNative;
import com.velvevel.talk.api.jni.ICallSessionNative;
import com.velvevel.talk.api.listeners.ICallInstanceListener;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * This is the CallInstance implementation.
 */
public class CallInstanceImpl
	   implements ICallInstance {
	
	// Pointer to the C++ instance
	private long pThis = 0;
	
	// Application context
	private Context context = null;
	
	/// This hash map holds all the sessions for this call.
	private HashMap<String, ICallSession> sessions_map = null;
	
	/// This IListener array hold all the listeners of this instance.
	private ArrayList<ICallInstanceListener> listenersArray = null;
	
	// Video rendering
	private int last_local_width = 0, last_local_height = 0;
	/**
	 * Set only by SignalOnCallInitiate and never cleared here, so IsCallInitalized stays true
	 * after hangup.
	 */
	private boolean is_call_initialized = false;
	
	public CallInstanceImpl(long pThis, Context context) {
		super();
		
		sessions_map = new HashMap<String, ICallSession>();
		listenersArray = new ArrayList<ICallInstanceListener>();
		
		/* Set the member variables */
		this.pThis = pThis;
		// Kept so that every CallSessionImpl created for this call gets the same context.
		this.context = context;
		
		// Attach this java object to its JNI counterpart
		ICallInstanceNative.AttachJavaObject(this.pThis, this);
	}

	@Override
	public boolean Accept(boolean accept_video_call) {
		return ICallInstanceNative.Accept(pThis, accept_video_call);
	}
	
	@Override
	public void AddListener(ICallInstanceListener the_listener) {
		this.listenersArray.add(the_listener);
	}

	@Override
	public boolean AddParticipant(IJid participant, String nickname) {
		// The participant must be a JidImpl, because it is cast to reach its native pointer;
		// UpdateConferenceJid instead checks the type and returns false.
		return ICallInstanceNative.AddParticipant(pThis, ((JidImpl)participant).GetCppPointer(), nickname);
	}
	
	@Override
	public String GetBindingId() {
		return ICallInstanceNative.GetBindingId(pThis);
	}

	@Override
	public IJid GetConferenceJid() {
		// A new JidImpl is built from the native pointer on every call, even when that pointer is
		// zero.
		long pJid = ICallInstanceNative.GetConferenceJid(pThis);
		IJid jid = new JidImpl(pJid);
		return jid;
	}
	public long GetCppPointer() { return pThis; }

	@Override
	public String GetId() {
		return ICallInstanceNative.GetId(pThis);
	}

	@Override
	public int GetLastLocalFrameHeight() {
		return last_local_height;
	}

	@Override
	public int GetLastLocalFrameWidth() {
		return last_local_width;
	}

	@Override
	public HashMap<String, ICallSession> GetSessions() {
		// Returns the live map rather than a copy, so callers see later session additions and
		// removals.
		return sessions_map;
	}

	@Override
	public void Hangup() {
		this.Hangup(HANGUP_REASON.HANGUP_SUCCESS);
	}
	
	@Override
	public void Hangup(HANGUP_REASON hangup_reason) {
		ICallInstanceNative.Hangup(pThis, hangup_reason.getValue());
	}
	
	@Override
	public boolean IsCallInitalized() {
		return is_call_initialized;
	}
	
	@Override
	public boolean IsMuted() {
		return ICallInstanceNative.IsMuted(pThis);
	}

	@Override
	public boolean IsVideoMuted() {
		return ICallInstanceNative.IsVideoMuted(pThis);
	}

	@Override
	public boolean PressDTMF(int dtmf_digit) {
		return ICallInstanceNative.PressDTMF(pThis, dtmf_digit);
	}
	
	@Override
	public boolean Reject(REJECT_REASON reject_reason) {
		return ICallInstanceNative.Reject(pThis, reject_reason.getValue());
	}

	@Override
	public void RemoveListener(ICallInstanceListener the_listener) {
		this.listenersArray.remove(the_listener);
	}

	@Override
	public void SetMute(boolean is_mute) {
		ICallInstanceNative.SetMute(pThis, is_mute);
	}

	@Override
	public void SetMuteVideo(boolean is_mute) {
		ICallInstanceNative.SetMuteVideo(pThis, is_mute);
	}

	// MARK: - Signals dispatched to the ICallInstanceListener listeners

	protected void SignalOnCallConferenceJidUpdate(long pJid) {
		// One wrapper is shared by all listeners for this update.
		JidImpl conference_jid = new JidImpl(pJid);
		for(ICallInstanceListener listener : this.listenersArray){
			listener.OnCallConferenceJidUpdate(this, conference_jid);
		}
	}

	protected void SignalOnCallInitiate(boolean video_call) {
		// Create all existing ICallSession objects for this instance.
		long[] sessions_array = ICallInstanceNative.GetSessions(pThis);
			
		// Sessions are keyed by their own GetId(), so a duplicate id replaces the earlier entry.
		// The map is filled before listeners run, so GetSessions is complete inside
		// OnCallInitiate.
		for (long pSession : sessions_array) {
			ICallSession call_session = new CallSessionImpl(pSession, context);
			sessions_map.put(call_session.GetId(), call_session);
		}
		
		// Set before listeners are notified, so IsCallInitalized already returns true inside
		// OnCallInitiate.
		is_call_initialized = true;

		for(ICallInstanceListener listener : this.listenersArray){
			listener.OnCallInitiate(this, video_call);
		}
	}

	protected void SignalOnLocalFrameSizeChanged(int width, int height) {
		// Cached before notifying so GetLastLocalFrameWidth and GetLastLocalFrameHeight match the
		// values passed to listeners; both are zero until the first change.
		this.last_local_width = width;
		this.last_local_height = height;
		
		for(ICallInstanceListener listener : this.listenersArray){
			listener.OnLocalFrameSizeChanged(this, width, height);
		}
	}
	
	protected void SignalOnLocalVideoMuteChanged() {
		for(ICallInstanceListener listener : this.listenersArray){
			listener.OnLocalVideoMuteChanged(this);
		}
		
	}

	protected void SignalOnNewSessionArrived(long pSession) {
		// Built and stored before listeners run, so GetSessions already holds it when
		// OnNewSessionArrived fires; an existing entry with the same id is replaced.
		ICallSession call_session = new CallSessionImpl(pSession, context);
		
		/// Put the new Call Session into the map
		sessions_map.put(call_session.GetId(), call_session);
		
		for(ICallInstanceListener listener : this.listenersArray){
			listener.OnNewSessionArrived(this, call_session);
		}
	}

	protected void SignalOnSessionHangup(long pSession, int hangup_reason) {
		// The id is read from the native session pointer and used to find the stored wrapper; an
		// unknown id gives listeners a null session.
		String call_session_id = ICallSessionNative.GetId(pSession);
		
		ICallSession call_session = sessions_map.get(call_session_id);
		
		HANGUP_REASON reason = HANGUP_REASON.get(hangup_reason);
		
		for(ICallInstanceListener listener : this.listenersArray){
			listener.OnSessionHangup(this, call_session, reason);
		}
		
		// Removal comes after notification so listeners can still find the session through
		// GetSessions.
		sessions_map.remove(call_session_id);
	}

	@Override
	public boolean StartRecordingPlayout(String path) {
		return ICallInstanceNative.StartRecordingPlayout(pThis, path);
	}

	@Override
	public boolean StopRecordingPlayout() {
		return ICallInstanceNative.StopRecordingPlayout(pThis);
	}

	@Override
	public boolean UpdateConferenceJid(IJid conference_jid) {
		boolean ret = false;
		// Arguments that are not JidImpl return false without a native call.
		if (conference_jid instanceof JidImpl) {
			JidImpl _jid = (JidImpl)conference_jid;
			ret = ICallInstanceNative.UpdateConferenceJid(pThis, _jid.GetCppPointer());
		}
		return ret;
	}

	@Override
	public boolean IsRecordingPlayout() {
		return ICallInstanceNative.IsRecordingPlayout(pThis);
	}

	@Override
	public boolean IsFocusCall() {
		return ICallInstanceNative.IsFocusCall(pThis);
	}

	@Override
	public boolean HasConferenceCallSupport() {
		return ICallInstanceNative.HasConferenceCallSupport(pThis);
	}

	@Override
	public boolean IsIncomingCall() {
		return ICallInstanceNative.IsIncomingCall(pThis);
	}
}
