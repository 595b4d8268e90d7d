/*
 * Wraps a native audio player pointer, forwarding playback control and queries to
 * IAudioPlayerNative. The constructor attaches this object to its native counterpart so the native
 * side can reach it. SignalOnPlayingFinished fans the finished event out to every registered
 * listener. The wrapper never frees the pointer.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAudioPlayer;
import com.velvevel.talk.api.jni.IAudioPlayerNative;
import com.velvevel.talk.api.listeners.IAudioPlayerListener;

import java.util.ArrayList;

public class AudioPlayerImpl
	   implements IAudioPlayer {

	// Pointer to the C++ instance
	private final long pThis;
	/**
	 * This is a plain unsynchronized list: a listener added twice is notified twice, and each
	 * remove() drops one occurrence.
	 */
	private final ArrayList<IAudioPlayerListener> listenersArray;

	public AudioPlayerImpl(long pThis) {
		this.pThis = pThis;
		this.listenersArray = new ArrayList<IAudioPlayerListener>();
		IAudioPlayerNative.AttachJavaObject(pThis, this);
	}

	@Override
	public void AddListener(IAudioPlayerListener listener) {
		this.listenersArray.add(listener);
	}

	@Override
	public int GetCurrentOutputLevel() {
		return IAudioPlayerNative.GetCurrentOutputLevel(pThis);
	}

	@Override
	public int GetFileDuration(String file_full_path) {
		return IAudioPlayerNative.GetFileDuration(pThis, file_full_path);
	}

	@Override
	public int GetPlaybackPosition() {
		return IAudioPlayerNative.GetPlaybackPosition(pThis);
	}

	@Override
	public boolean IsPlayingFile() {
		return IAudioPlayerNative.IsPlayingFile(pThis);
	}

	@Override
	public boolean PlayFile(String file_full_path,
							boolean loop) {
		return IAudioPlayerNative.PlayFile(pThis,
										   file_full_path,
										   loop);
	}

	@Override
	public void RemoveListener(IAudioPlayerListener listener) {
		this.listenersArray.remove(listener);
	}

	@Override
	public boolean StopPlaying() {
		return IAudioPlayerNative.StopPlaying(pThis);
	}


	protected void SignalOnPlayingFinished() {
		// A listener that adds or removes listeners during this loop causes a
		// ConcurrentModificationException.
		for (IAudioPlayerListener listener : this.listenersArray) {
			listener.OnPlayingFinished();
		}
	}

}
