/*
 * Implementations register through IAudioPlayer.AddListener to receive OnPlayingFinished.
 */
package com.velvevel.talk.api.listeners;

/**
 * Called when the audio player finishes playing a file.
 */
public interface IAudioPlayerListener {

	public void OnPlayingFinished();
}
