/*
 * Wraps a native call session, addressed by the pointer pThis, behind ICallSession. Most getters
 * forward to static ICallSessionNative calls with that pointer and convert the results into
 * JidImpl or CALL_SESSION_STATE values. The constructor hands this object to native code through
 * AttachJavaObject, and the protected Signal methods fan events out to registered listeners in the
 * order they were added. Remote frame size is cached from size events rather than queried
 * natively. StartRemoteRenderer and StopRemoteRenderer are paired through remote_render_view, so
 * at most one renderer view is held at a time.
 */
package com.velvevel.talk.api.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.jni.ICallSessionNative;
import com.velvevel.talk.api.listeners.ICallSessionListener;

import java.util.ArrayList;

import org.webrtc.videoengine.ViERenderer;

public class CallSessionImpl implements ICallSession {
	
	/**
	 * Native object address passed as the first argument of every ICallSessionNative call; set in
	 * the constructor and never cleared in this class.
	 */
	private long pThis = 0;
	/**
	 * Non-null only between a successful StartRemoteRenderer and the next StopRemoteRenderer, so
	 * it doubles as the started flag.
	 */
	private SurfaceView remote_render_view = null;
	private Context context = null;
	/**
	 * Kept in insertion order with duplicates allowed, so a listener added twice is notified
	 * twice, and each RemoveListener call drops only its first matching entry.
	 */
	private ArrayList<ICallSessionListener> listenersArray = null;
	
	/**
	 * Both stay 0 until the first remote frame size event arrives.
	 */
	private int last_remote_frame_width = 0;
	private int last_remote_frame_height = 0;
		
	public CallSessionImpl(long pp_this, Context context_param) {
		this.listenersArray = new ArrayList<ICallSessionListener>();
		
		this.pThis = pp_this;
		this.context = context_param;
		
		// Runs after the fields are set, so the listener list exists before native code holds this
		// object.
		ICallSessionNative.AttachJavaObject(this.pThis, this);
	}
		
	@Override
	public void AddListener(ICallSessionListener callback) {
		this.listenersArray.add(callback);
	}

	public long GetCppPointer() {
		return this.pThis;
	}

	@Override
	public float GetCurrentAudioQuality() {
		return ICallSessionNative.GetCurrentAudioQuality(this.pThis);
	}

	@Override
	public float GetCurrentVideoRcvQuality() {
		return ICallSessionNative.GetCurrentVideoRcvQuality(this.pThis);
	}

	@Override
	public float GetCurrentVideoSendQuality() {
		return ICallSessionNative.GetCurrentVideoSendQuality(this.pThis);
	}

	@Override
	public String GetId() {
		return ICallSessionNative.GetId(this.pThis);
	}

	@Override
	public IJid GetJid() {
		return new JidImpl (ICallSessionNative.GetJid(this.pThis));
	}

	@Override
	public int GetLastRemoteFrameHeight() {
		return this.last_remote_frame_height;
	}

	@Override
	public int GetLastRemoteFrameWidth() {
		return this.last_remote_frame_width;
	}

	@Override
	public CALL_SESSION_STATE GetSessionState() {
		return CALL_SESSION_STATE.get(ICallSessionNative.GetSessionState(this.pThis));
	}
	
	@Override
	public boolean IsMixer() {
		return ICallSessionNative.IsMixer(this.pThis);
	}
	
	@Override
	public boolean IsSip() {
		return ICallSessionNative.IsSip(this.pThis);
	}
	
	@Override
	public boolean IsVideoMuted() {
		return ICallSessionNative.IsVideoMuted(this.pThis);
	}

	@Override
	public void RemoveListener(ICallSessionListener callback) {
		this.listenersArray.remove(callback);
	}

	/**
	 * Stores the size before notifying, so a listener reading GetLastRemoteFrameWidth or
	 * GetLastRemoteFrameHeight inside the callback already sees the new values.
	 */
	protected void SignalOnRemoteFrameSizeChanged(int width, int height) {
		this.last_remote_frame_width = width;
		this.last_remote_frame_height = height;
		
		// The list is iterated directly, so listeners must not add or remove listeners from inside
		// a callback.
		for (ICallSessionListener listener : this.listenersArray)
			listener.OnVideoFrameSizeChanged(this, width, height);
	}

	/**
	 * Wraps each native connection pointer in a ConnectionInfoImpl and builds the list once. For
	 * example, an array of two pointers yields one two-element list, and that same list instance
	 * is shared by all listeners.
	 */
	protected void SignalOnSessionConnectionMonitor(long[] connections) {
		ArrayList<IConnectionInfo> list = new ArrayList<IConnectionInfo>();
		
		for (long pointer : connections) {
			list.add(new ConnectionInfoImpl(pointer));
		}

		for (ICallSessionListener listener : this.listenersArray) {
			listener.OnSessionConnectionMonitor(this, list);
		}
	}

	protected void SignalOnSessionStateChanged(int state) {
		// The raw native code is converted once, and the same enum value goes to every listener.
		CALL_SESSION_STATE state_enum = CALL_SESSION_STATE.get(state);
		
		for (ICallSessionListener listener : this.listenersArray)
			listener.OnSessionStateChanged(this, state_enum);
	}

	protected void SignalOnUpdateAudioQualityScore(float audio_score) {
		for (ICallSessionListener listener : this.listenersArray)
			listener.OnUpdateAudioQualityScore(this, audio_score);
	}

	protected void SignalOnUpdateVideoQualityScore(float snd_score, float rcv_score) {
		for (ICallSessionListener listener : this.listenersArray)
			listener.OnUpdateVideoQualityScore(this, snd_score, rcv_score);		
	}
	
	protected void SignalOnVideoMutedChanged(boolean muted) {
		for (ICallSessionListener listener : this.listenersArray)
			listener.OnVideoMutedChanged(this, muted);		
	}
	
	@Override
	public SurfaceView StartRemoteRenderer() {
				
		// A second start while a view is held returns null without a native call or creating
		// another view.
		if (null != this.remote_render_view) {
			System.out.println("Error : StartRemoteRenderer already started");
			return null;
		}
		
		// The view is created before the native start. If that start fails, the field stays null
		// and the new view is dropped, so a later call can retry.
		SurfaceView new_v = ViERenderer.CreateRenderer(this.context, true);
		
		if (ICallSessionNative.StartRemoteRenderer(this.pThis, new_v) == false) {
			System.out.println("Error : StartRemoteRenderer JNI failed");
			return null;
		}
		
		// Stored only after native success, so the field is non-null exactly when a start has
		// succeeded.
		this.remote_render_view = new_v;

		return this.remote_render_view;
	}

	@Override
	public boolean StopRemoteRenderer() {
		// Returns false with no native call when nothing was started. Otherwise the native result
		// is returned and the view is cleared either way, so a failed stop still permits a new
		// start.
		boolean result = false;

		if (this.remote_render_view != null) {
			result = ICallSessionNative.StopRemoteRenderer(this.pThis);
			this.remote_render_view = null;
		}
		
		return result;
	}
}
