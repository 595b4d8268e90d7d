/*
 * Keeps one process-wide ringer that plays a wav file through the media engine's audio player. It
 * uses ring.wav for incoming calls and call.wav for outgoing ones. Initialized must run before
 * StartRinging or StopRinging touch the player. The is_ringing_ flag makes start and stop
 * idempotent, and each returns true only when it changed state.
 */
package com.zalvino.talkzilla.misc;

import android.content.Context;

import com.velvevel.talk.api.IAudioPlayer;
import com.velvevel.talk.api.IMediaEngine;

public class SharedRingerManager {
    private boolean             is_ringing_;
    private String              ring_wav_path_;
    private String              call_wav_path_;
    private IAudioPlayer        player_;

    private static SharedRingerManager sharedInstance_ = null;

    /**
     * Created on first request; later calls return the same instance.
     */
    public static SharedRingerManager GetSharedInstance() {
        if (sharedInstance_ == null) {
        	sharedInstance_ = new SharedRingerManager();
        }
        
        return sharedInstance_;
    }
    
    protected SharedRingerManager()
    {
    }

    void Initialized(Context ctx, IMediaEngine engine) {
        is_ringing_ = false;

        // Both paths resolve inside the app's private files directory; whether the files exist is
        // not checked here.
        call_wav_path_ = ctx.getFileStreamPath("call.wav").getAbsolutePath();
        ring_wav_path_ = ctx.getFileStreamPath("ring.wav").getAbsolutePath();

        player_ = engine.GetAudioPlayer();
    }

    boolean IsRinging() { return is_ringing_; }

    boolean StartRinging(boolean is_incoming) {
        boolean result = false;

        // A second start while ringing neither switches files nor restarts playback.
        if (is_ringing_ == false) {
            String wav_path = is_incoming ? ring_wav_path_ : call_wav_path_;
            player_.PlayFile(wav_path, true);
            is_ringing_ = true;
            result = true;
        }

        return result;
    }

    public boolean StopRinging() {
        boolean result = false;

        if (is_ringing_) {
            player_.StopPlaying();
            is_ringing_ = false;
            result = true;
        }

        return result;
    }
}
