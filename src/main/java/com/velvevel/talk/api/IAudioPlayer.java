/*
 * Declares a player whose PlayFile and StopPlaying report success as booleans, while file
 * duration, playback position and output level come back as int values.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.listeners.IAudioPlayerListener;

/**
 * Plays one audio file at a time. Listeners hear when playing finishes.
 */
public interface IAudioPlayer {
	void AddListener(IAudioPlayerListener listener);
	void RemoveListener(IAudioPlayerListener listener);
	/**
	 * loop selects repeated playback of the file.
	 */
	boolean PlayFile(String file_full_path, boolean loop);
	boolean StopPlaying();
	int GetFileDuration(String file_full_path);
	int GetPlaybackPosition();
	int GetCurrentOutputLevel();
	boolean IsPlayingFile();
}
