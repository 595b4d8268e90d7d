/*
 * Plays short sound effects through a SoundPool and ringing audio through a MediaPlayer, both
 * owned by a lazily created singleton. Loads are counted: loadSound increments a pending counter
 * and the load-complete listener decrements it, and playSound refuses to play while any load is
 * still pending. clearSounds replaces the pool and reloads the generic sprite sounds. When play
 * returns 0, playSound rebuilds the pool and reloads the sound set that matches the current state
 * machine state. release tears everything down and clears the singleton, so the next getInstance
 * builds fresh objects.
 */
package com.zalvino.talkzilla.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.zalvino.talkzilla.animation.AnimatedSprite;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;

import java.io.IOException;

public class SoundHandler {
    private static final String TAG = "SoundHandler";

    /**
     * The player and the audio manager are static and are created only inside getInstance,
     * together with the first instance.
     */
    private static SoundHandler instance = null;
    private static MediaPlayer mMediaPlayer;
    private static AudioManager mAudioManager;
    private SoundPool mSounds;
      /**
       * Holds the stream id from the last successful play, or 0 if none; stopCurrentSound acts
       * only when it is positive.
       */
      private int currentSoundStream;
    /**
     * Counts loads that have started but not yet been reported by the listener. For example, three
     * loadSound calls raise it to 3, and playSound stays blocked until three completion callbacks
     * bring it back to 0.
     */
    private int mSoundsWaitingToBeLoaded;
    private int mSoundsLoaded;

    /**
     * Synchronized so that concurrent first calls create only one instance; the pool's constructor
     * arguments follow the signature noted below.
     */
    public static synchronized SoundHandler getInstance() {
        if (instance == null) {
            instance = new SoundHandler();
            //SoundPool(int maxStreams, int streamType, int srcQuality)
            instance.mSounds = new SoundPool(3, 3, 0);
            instance.mSounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// The count is decremented for failed loads as well, so a sample with a
					// non-zero status does not block playback indefinitely.
					instance.mSoundsWaitingToBeLoaded--;
					if(status != 0)
						AppLog.d(TAG,"##### failed to load sound " + sampleId);
					else
						AppLog.d(TAG,"##### sound " + sampleId + " loaded successfull");
				}
			});
            mAudioManager = (AudioManager)DialerApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            mMediaPlayer = new MediaPlayer();
            // On a playback error the player is stopped and reset to idle, and returning true
            // tells MediaPlayer that the error has been handled.
            mMediaPlayer.setOnErrorListener(
                    new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            AppLog.e(TAG, "Error occurred while playing audio.");
                            mp.stop();
                            mp.reset();
                            return true;
                        }
                    }
            );
        }
        return instance;
    }

    public void stopRinging() {
        // Resetting after stop returns the player to idle so that a new data source can be set.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
    }

    /**
     * Points the player at a raw resource through its file descriptor, start offset and length;
     * nothing is set if no descriptor is returned.
     */
    private static void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * Releases the static player and the pool, nulls both, and drops the singleton so that a later
     * getInstance creates new ones.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mSounds != null) {
            mSounds.release();
            mSounds = null;
        }

        instance = null;
    }

    /**
     * The whole pool is replaced rather than unloading samples one by one. The old pool and its
     * sample ids are released, the sprite sound map is cleared along with it, a new pool with the
     * same counting listener is built, and the generic sounds are loaded into it.
     */
    public synchronized void clearSounds() {
        mSounds.release();
        mSounds = null;
        
        AnimatedSprite.animSoundsMap.clear();
        
        mSounds = new SoundPool(3, 3, 0);
        mSounds.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mSoundsWaitingToBeLoaded--;
				if(status != 0)
					AppLog.d(TAG,"##### failed to load sound " + sampleId);
				else
					AppLog.d(TAG,"##### sound " + sampleId + " loaded successfull");
			}
		});
        AnimatedSprite.loadGenericSounds();
    }

    /**
     * The pending count is raised before the load starts, so playSound stays blocked until the
     * listener reports this sample. The argument is used as a raw resource id, and the returned
     * sample id is what playSound later passes to play.
     */
    public synchronized int loadSound(int streamId) {
    	mSoundsWaitingToBeLoaded++;
        return mSounds.load(DialerApplication.getInstance(), streamId, 1);
    }

    // used to stop sounds immediately
    public void stopSound(int streamId) {
        mSounds.stop(streamId);
    }
    
    // used to stop sound that is currently playing in background
    public void stopCurrentSound() {
    	if(currentSoundStream > 0){
    		mSounds.stop(currentSoundStream);
        	AppLog.d(TAG,"##### stop currentSoundStream " + currentSoundStream);
    	}
    }
    
    public void pauseSounds(){
    	mSounds.autoPause();
    }
    
    public void resumeSounds(){
    	mSounds.autoResume();
    }

    // Plays the sound, stopping the current one first
    public void playSound(Integer streamId) {
    	playSound(streamId, true);
    }
    
    // Plays the sound; if playback fails, the sounds of the current state are reloaded
    public void playSound(Integer streamId, boolean stopCurrent)  {
    	// Returns early while loads are pending, so a sample that has not finished loading is
    	// never played.
    	if(mSoundsWaitingToBeLoaded > 0){
    		AppLog.d(TAG,"##### Cannot play sound right now: mSoundsWaitingToBeLoaded = " + mSoundsWaitingToBeLoaded);
    		return;
    	}
    	
    	AppLog.d(TAG,"##### play sound right now: mSoundsWaitingToBeLoaded = " + mSoundsWaitingToBeLoaded);
    	
    	
    	if(stopCurrent)
    		stopCurrentSound();
    	
    	// Sound settings are checked only while the service exists. If there is a service but no
    	// user, or the user has sound off, nothing plays; if there is no service, playback goes
    	// ahead.
    	if(WoowTalkService.GetService() != null){
	    	User currentUser = WoowTalkService.GetService().getCurrentUser();
	    	if(currentUser == null || currentUser.isSoundOn() == false){
	        	AppLog.d(TAG,"##### sound is set to off");
	    		return;
	    	}
    	}
    	
    	int ret = 0;
        // A null id skips play and leaves ret at 0, which is then handled the same way as a failed
        // play.
        if (streamId != null)
            ret = mSounds.play(streamId, 1, 1, 0, 0, 1);
        
        // SoundPool.play returns 0 on failure. The pool is then rebuilt and the first stage whose
        // name fragment appears in the state name is reloaded, checked in the order EGG, BABY,
        // JUNIOR, TEEN, ADULT, MONSTER. The requested sound is not replayed.
        if(ret == 0){
        	State current = StateMachine.getInstance().getCurrent();
            if (current != null) {
            	if(current.getName().contains("EGG")){
	            	getInstance().clearSounds();
	            	AnimatedSprite.loadEggSounds();
	            }else if(current.getName().contains("BABY")){
	            	getInstance().clearSounds();
	            	AnimatedSprite.loadBabySounds();
	            }else if(current.getName().contains("JUNIOR")){
	            	getInstance().clearSounds();
	            	AnimatedSprite.loadJuniorSounds();
	            }else if(current.getName().contains("TEEN")){
	            	getInstance().clearSounds();
	            	AnimatedSprite.loadTeenSounds();
	            }else if(current.getName().contains("ADULT")){
	            	getInstance().clearSounds();
	            	AnimatedSprite.loadAdultSounds();
	            }else if(current.getName().contains("MONSTER")){
	            	getInstance().clearSounds();
	            	AnimatedSprite.loadMonsterSounds();
	            }else{
	            	AnimatedSprite.loadGenericSounds();
	            }
            }
        }else{
        	// The stream is recorded so that the next playSound with stopCurrent set, or a call to
        	// stopCurrentSound, can stop it.
        	currentSoundStream = ret;
        }
    }
}
