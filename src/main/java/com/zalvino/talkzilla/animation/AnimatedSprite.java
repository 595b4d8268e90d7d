/*
 * Plays a sprite-sheet animation one frame at a time onto a Canvas. It also holds two static
 * tables that all sprites share: one maps animation keys to frame counts, the other maps keys to
 * sound ids. Each static load method posts a Runnable to the application's UI handler, so its
 * sound entries appear only after that handler runs it, not when the method returns. A sprite is
 * set up with Initialize, stepped by Update with a rising time value, and then drawn with draw. No
 * method here assigns numFrames, animation or frameProps, so they must hold values before Update
 * and draw are used.
 */
package com.zalvino.talkzilla.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.SoundHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimatedSprite {

	private static final String TAG = "AnimatedSprite";

	/**
	 * After Initialize this holds milliseconds per frame, not frames per second; Update compares
	 * elapsed time against it.
	 */
	protected int fps;
	/**
	 * Update wraps at this count. If it is left at 0, the first step takes currentFrame to 1,
	 * wraps it back to 0 and marks a non-looping sprite for disposal at once.
	 */
	protected int numFrames;
	protected int spriteWidth;
	protected int spriteHeight;
	protected boolean loop;
	/**
	 * Update sets this when a non-looping animation passes its last frame; nothing in this class
	 * clears it again.
	 */
	public boolean dispose;

	protected Bitmap animation;
	/**
	 * Source area inside the bitmap. Initialize and Update set it from the frame size, but draw
	 * overwrites all four sides from the current FrameProp before drawing, so draw's values are
	 * the ones used.
	 */
	protected Rect sRectangle = new Rect(0, 0, 0, 0);
	/**
	 * Indexed by currentFrame, so it needs at least numFrames entries; a null entry makes draw
	 * skip that frame.
	 */
	protected List<FrameProp> frameProps;
	/**
	 * Time of the last frame step. It starts at 0, so the first Update whose time exceeds fps
	 * advances a frame.
	 */
	protected long frameTimer = 0;
	protected int currentFrame = 0;
	/**
	 * setXPos and setYPos write these as centred values, but draw overwrites both with the current
	 * frame's offsets.
	 */
	protected int xPos = 0;
	protected int yPos = 0;

	
	/**
	 * Animation key to number of frames in that animation; every entry is filled once when the
	 * class loads.
	 */
	public static Map<String, Integer> animFramesMap = new HashMap<String, Integer>();
	/**
	 * Animation or event key to the value returned by SoundHandler.loadSound. Keys stored with 0
	 * get no loadSound call.
	 */
	public static Map<String, Integer> animSoundsMap;
	
	static {
		animFramesMap.put("ADULTAngry", 36);
		animFramesMap.put("ADULTChewing", 35);
		animFramesMap.put("ADULTDrinkingCoffeeBase01", 35);
		animFramesMap.put("ADULTDrinkingCoffeeBase02", 22);
		animFramesMap.put("ADULTIdle01", 25);
		animFramesMap.put("ADULTIdle02", 25);
		animFramesMap.put("ADULTPuzzledAndIrritatedBase01", 18);
		animFramesMap.put("ADULTPuzzledAndIrritatedBase02", 32);
		animFramesMap.put("ADULTTalkingPhoneBetween", 6);
		animFramesMap.put("ADULTTalkingPhoneTalk", 15);
		animFramesMap.put("ADULTTalkingPhoneTaping", 29);
		animFramesMap.put("BABYChewing", 16);
		animFramesMap.put("BABYCryingBase", 14);
		animFramesMap.put("BABYCryingIntro", 12);
		animFramesMap.put("BABYDisappointedBase", 28);
		animFramesMap.put("BABYDisappointedIntro", 5);
		animFramesMap.put("BABYFeedMe01", 10);
		animFramesMap.put("BABYFeedMe02", 13);
		animFramesMap.put("BABYFeedMeIntro", 7);
		animFramesMap.put("BABYIdle01", 23);
		animFramesMap.put("BABYIdle02", 23);
		animFramesMap.put("BABYLoughingBase", 15);
		animFramesMap.put("BABYLoughingIntro", 12);
		animFramesMap.put("BABYPlayingBallBetween", 2);
		animFramesMap.put("BABYPlayingBallSpin", 9);
		animFramesMap.put("BABYPlayingBallThrow", 17);
		animFramesMap.put("BABYSleep01", 13);
		animFramesMap.put("BABYSleep02", 11);
		animFramesMap.put("BABYSleep03", 22);
		animFramesMap.put("EGGCrack", 33);
		animFramesMap.put("EGGIntro", 16);
		animFramesMap.put("JUNIORDisappointedBase", 24);
		animFramesMap.put("JUNIORDisappointedBlink", 24);
		animFramesMap.put("JUNIOREating", 24);
		animFramesMap.put("JUNIORFeedMe", 44);
		animFramesMap.put("JUNIORGrumpy", 50);
		animFramesMap.put("JUNIORIdle01", 32);
		animFramesMap.put("JUNIORIdle02", 32);
		animFramesMap.put("JUNIORLaughingBase", 21);
		animFramesMap.put("JUNIORLaughingBite", 14);
		animFramesMap.put("JUNIORLaughingIntro", 15);
		animFramesMap.put("JUNIORPlayingYoYo01", 25);
		animFramesMap.put("JUNIORPlayingYoYo02", 26);
		animFramesMap.put("JUNIORSleeping01", 25);
		animFramesMap.put("JUNIORSleeping02", 24);
		animFramesMap.put("MONSTERAngry01", 15);
		animFramesMap.put("MONSTERAngry02", 14);
		animFramesMap.put("MONSTERBodyBuilding", 69);
		animFramesMap.put("MONSTERChewingAndSatisfied01", 14);
		animFramesMap.put("MONSTERChewingAndSatisfied02", 14);
		animFramesMap.put("MONSTERDrooling", 28);
		animFramesMap.put("MONSTERIdleBase", 43);
		animFramesMap.put("MONSTERIdleIntro", 16);
		animFramesMap.put("MONSTERJohnnyBravoPoses", 38);
		animFramesMap.put("TEENChewing", 30);
		animFramesMap.put("TEENDisappointedBase", 23);
		animFramesMap.put("TEENDisappointedIntro", 15);
		animFramesMap.put("TEENFeedMe", 28);
		animFramesMap.put("TEENIdle01", 39);
		animFramesMap.put("TEENIdle02", 39);
		animFramesMap.put("TEENLeaveMeAlone", 24);
		animFramesMap.put("TEENListeningMusic", 42);
		animFramesMap.put("TEENSkateBoardingBase", 24);
		animFramesMap.put("TEENSkateBoardingIntro", 4);
		animFramesMap.put("TEENSkateBoardingOutro", 12);
		animFramesMap.put("TEENSkateBoardingSlideAndBrake", 43);
		animFramesMap.put("TEENSkateBoardingStart", 8);
		
		// Created empty here and filled only by the Runnables that the load methods post.
		animSoundsMap = new HashMap<String, Integer>();
	}
	
	/**
	 * Keys here are event names rather than animation keys. The puts run later, inside the posted
	 * Runnable, on the thread that serves that handler.
	 */
	public static void loadGenericSounds() {
        DialerApplication.getInstance().getUIHandler().post(new Runnable() {
                public void run() {
                    AppLog.d(TAG, "#### load generic sounds");
                    animSoundsMap.put("achievements", SoundHandler.getInstance().loadSound(R.raw.achievements));
                    
                    animSoundsMap.put("message", SoundHandler.getInstance().loadSound(R.raw.message));
                    animSoundsMap.put("newMessage", SoundHandler.getInstance().loadSound(R.raw.new_message));
                    
                    animSoundsMap.put("splashLogin", SoundHandler.getInstance().loadSound(R.raw.splash_login_v2));
                    					
                    animSoundsMap.put("textBubble", SoundHandler.getInstance().loadSound(R.raw.text_bubble));
                }
            });	    
	}
	
	public static void loadEggSounds() {
	    DialerApplication.getInstance().getUIHandler().post(new Runnable() {
	            public void run() {
	                AppLog.d(TAG, "#### load egg sounds");
	    			// EGGTap is a sound-only key with no entry in animFramesMap; the other two
	    			// match animation keys.
	    			animSoundsMap.put("EGGCrack", SoundHandler.getInstance().loadSound(R.raw.talkzilla_egg_crack));					
	    			animSoundsMap.put("EGGIntro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_egg_intro));
			
	    			animSoundsMap.put("EGGTap", SoundHandler.getInstance().loadSound(R.raw.talkzilla_egg_tap));
	            }
	        });			    
	}
	
	public static void loadBabySounds() {
	    DialerApplication.getInstance().getUIHandler().post(new Runnable() {
	            public void run() {
	                AppLog.d(TAG, "#### load baby sounds");
	    			animSoundsMap.put("BABYChewing", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_chewing));
	    			
	    			// For crying, disappointment, feeding and laughing, the Intro key loads a clip
	    			// while the Base and numbered keys get 0.
	    			animSoundsMap.put("BABYCryingBase", 0);
	    			animSoundsMap.put("BABYCryingIntro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_crying));
	    			
	    			animSoundsMap.put("BABYDisappointedBase", 0);
	    			animSoundsMap.put("BABYDisappointedIntro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_disappointed));
	    			
	    			animSoundsMap.put("BABYFeedMe01", 0);
	    			animSoundsMap.put("BABYFeedMe02", 0);
	    			animSoundsMap.put("BABYFeedMeIntro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_feed_me));
	    			
	    			// Both idle keys load the same raw resource through two separate calls, so
	    			// each key stores the id from its own call.
	    			animSoundsMap.put("BABYIdle01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_idle));
	    			animSoundsMap.put("BABYIdle02", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_idle));
			
	    			animSoundsMap.put("BABYLoughingBase", 0);
	    			animSoundsMap.put("BABYLoughingIntro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_laughing));
			
	    			animSoundsMap.put("BABYPlayingBallBetween", 0);
	    			animSoundsMap.put("BABYPlayingBallSpin", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_playing_ball_spin));
	    			animSoundsMap.put("BABYPlayingBallThrow", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_playing_ball_throw));
			
	    			animSoundsMap.put("BABYSleep01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_sleep));
	    			animSoundsMap.put("BABYSleep02", 0);
	    			animSoundsMap.put("BABYSleep03", SoundHandler.getInstance().loadSound(R.raw.talkzilla_baby_sleep_03));	    			
	            }
	        });			    	    
	}
	
	public static void loadJuniorSounds() {
	    DialerApplication.getInstance().getUIHandler().post(new Runnable() {
	            public void run() {
	                AppLog.d(TAG, "#### load junior sounds");	    		
	    			// Here the Base key loads the clip and Blink gets 0, the reverse of the baby's
	    			// Base and Intro pattern.
	    			animSoundsMap.put("JUNIORDisappointedBase", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_disappointed));
	    			animSoundsMap.put("JUNIORDisappointedBlink", 0);
	    			
	    			animSoundsMap.put("JUNIOREating", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_eating));
			
	    			animSoundsMap.put("JUNIORFeedMe", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_feed_me));
			
	    			animSoundsMap.put("JUNIORGrumpy", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_grumpy));
			
	    			animSoundsMap.put("JUNIORIdle01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_idle));
	    			animSoundsMap.put("JUNIORIdle02", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_idle_02));
					
	    			animSoundsMap.put("JUNIORLaughingBase", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_laughing));
	    			// Bite and Intro get 0; only the Base laughing key has a clip.
	    			animSoundsMap.put("JUNIORLaughingBite", 0);
	    			animSoundsMap.put("JUNIORLaughingIntro", 0);
			
	    			animSoundsMap.put("JUNIORPlayingYoYo01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_playing_yoyo_01));
	    			animSoundsMap.put("JUNIORPlayingYoYo02", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_playing_yoyo_02));
			
	    			animSoundsMap.put("JUNIORSleeping01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_sleeping));
	    			animSoundsMap.put("JUNIORSleeping02", SoundHandler.getInstance().loadSound(R.raw.talkzilla_junior_sleeping_02));	    			
	            }
	        });			    
	}
	
	public static void loadTeenSounds() {
	    DialerApplication.getInstance().getUIHandler().post(new Runnable() {
	            public void run() {
	                AppLog.d(TAG, "#### load teen sounds");
	    			animSoundsMap.put("TEENChewing", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_chewing));
			
	    			animSoundsMap.put("TEENDisappointedBase", 0);
	    			animSoundsMap.put("TEENDisappointedIntro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_disappointed));
			
	    			animSoundsMap.put("TEENFeedMe", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_feed_me));
			
	    			animSoundsMap.put("TEENIdle01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_idle));
	    			animSoundsMap.put("TEENIdle02", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_idle_02));
			
	    			animSoundsMap.put("TEENLeaveMeAlone", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_leave_me_alone));
			
	    			animSoundsMap.put("TEENListeningMusic", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_listening_to_music));
			
	    			// Of the skateboarding keys, only Intro stores 0; Start, Base, SlideAndBrake
	    			// and Outro each load their own resource.
	    			animSoundsMap.put("TEENSkateBoardingIntro", 0);
	    			animSoundsMap.put("TEENSkateBoardingStart", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_skateboarding_start));
	    			
	    			animSoundsMap.put("TEENSkateBoardingBase", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_skateboarding_base));
	    			animSoundsMap.put("TEENSkateBoardingSlideAndBrake", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_skateboarding_slide_and_brake));
	    			animSoundsMap.put("TEENSkateBoardingOutro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_teen_skateboarding_outro));	    			
	            }
	        });			    	    
	}
	
	public static void loadAdultSounds() {
	    DialerApplication.getInstance().getUIHandler().post(new Runnable() {
	            public void run() {
	                AppLog.d(TAG, "#### load adult sounds");
	    			// In the adult set, the 02 variants and the Between and Talk phone keys store
	    			// 0.
	    			animSoundsMap.put("ADULTAngry", 0);
			
	    			animSoundsMap.put("ADULTChewing", SoundHandler.getInstance().loadSound(R.raw.talkzilla_adult_chewing));

	    			animSoundsMap.put("ADULTDrinkingCoffeeBase01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_adult_drinking_coffee));
	    			animSoundsMap.put("ADULTDrinkingCoffeeBase02", 0);
			
	    			animSoundsMap.put("ADULTIdle01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_adult_idle));
	    			animSoundsMap.put("ADULTIdle02", 0);
			
	    			animSoundsMap.put("ADULTPuzzledAndIrritatedBase01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_adult_puzzled_irritated));
	    			animSoundsMap.put("ADULTPuzzledAndIrritatedBase02", 0);
			
	    			animSoundsMap.put("ADULTTalkingPhoneBetween", 0);
	    			animSoundsMap.put("ADULTTalkingPhoneTalk", 0);
	    			animSoundsMap.put("ADULTTalkingPhoneTaping", SoundHandler.getInstance().loadSound(R.raw.talkzilla_adult_talking_on_phone));	    			
	            }
	        });			    	    
	}
	
	public static void loadMonsterSounds() {
	    DialerApplication.getInstance().getUIHandler().post(new Runnable() {
	            public void run() {
	                AppLog.d(TAG, "#### load monster sounds");	    		
	    			// Only MONSTERAngry02 and MONSTERChewingAndSatisfied02 store 0; each other
	    			// monster key loads its own resource.
	    			animSoundsMap.put("MONSTERAngry01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_monster_angry));
	    			animSoundsMap.put("MONSTERAngry02", 0);
					
	    			animSoundsMap.put("MONSTERBodyBuilding", SoundHandler.getInstance().loadSound(R.raw.talkzilla_monster_bodybuilding));
			
	    			animSoundsMap.put("MONSTERChewingAndSatisfied01", SoundHandler.getInstance().loadSound(R.raw.talkzilla_monster_chewing_satisfied));
	    			animSoundsMap.put("MONSTERChewingAndSatisfied02", 0);
			
	    			animSoundsMap.put("MONSTERDrooling", SoundHandler.getInstance().loadSound(R.raw.talkzilla_monster_drooling));
			
	    			animSoundsMap.put("MONSTERIdleBase", SoundHandler.getInstance().loadSound(R.raw.talkzilla_monster_idle_base));
	    			animSoundsMap.put("MONSTERIdleIntro", SoundHandler.getInstance().loadSound(R.raw.talkzilla_monster_idle_intro));
			
	    			animSoundsMap.put("MONSTERJohnnyBravoPoses", SoundHandler.getInstance().loadSound(R.raw.talkzilla_monster_jb_poses));	    			
	            }
	        });			    	    			
	}
	
	public int getXPos() {
		return xPos;
	}

	public int getYPos() {
		return yPos;
	}

	/**
	 * Treats value as the centre point, so xPos becomes the left edge: with spriteWidth 100, a
	 * value of 300 gives 250. Integer division makes a width of 101 also subtract 50.
	 */
	public void setXPos(int value) {
		xPos = value - ((spriteWidth / 2));
	}

	/**
	 * Same centring on the vertical axis, using spriteHeight.
	 */
	public void setYPos(int value) {
		yPos = value - ((spriteHeight / 2));
	}

	/**
	 * Picks a pixel offset by screen density: 160 dpi gives 28, 240 and 320 give 58, 480 gives
	 * 116, and any other density keeps 58. Without an application instance it assumes 160 and
	 * returns 28.
	 */
	public int getYoYoExtraOffset() {
		int ret = 58;
		
		int densityDpi = 160;
		
		if (DialerApplication.getInstance() != null) {
			densityDpi = DialerApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
		}
		
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			ret = 28;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			ret = 58;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			ret = 58;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			ret = 116;
			break;
		}
		
		return ret;
	}

	/**
	 * Sets the frame size, the frame rate and whether the animation loops. The fps field keeps the
	 * milliseconds per frame, so 24 gives 1000 / 24 = 41 ms; an fps of 0 throws
	 * ArithmeticException. numFrames is left as it is.
	 */
	public void Initialize(int height, int width, int fps, boolean loop) {
		spriteHeight = height;
		spriteWidth = width;

		sRectangle.top = 0;
		sRectangle.bottom = spriteHeight;
		sRectangle.left = 0;
		sRectangle.right = spriteWidth;

		this.fps = (1000 / fps);
		this.loop = loop;
	}

	/**
	 * Advances one frame once more than fps ms have passed since the last step. Past the last
	 * frame it goes back to frame 0; a sprite that does not loop is then marked for disposal.
	 */
	public void Update(long gameTime) {
		// The comparison is strict: with fps 41 and frameTimer 1000, time 1041 does not step but
		// 1042 does. frameTimer jumps to gameTime rather than to frameTimer + fps, so a late call
		// advances only one frame and the lost time is not made up.
		if (gameTime > frameTimer + fps) {
			frameTimer = gameTime;
			currentFrame++;

			// Wrapping to 0 before the dispose check means a finished non-looping sprite still
			// shows frame 0 if it is drawn again.
			if (currentFrame >= numFrames) {
				currentFrame = 0;
				if (!loop) {
					dispose = true;
				}
			}

			// frames sit side by side in one row
			sRectangle.left = currentFrame * spriteWidth;
			sRectangle.right = sRectangle.left + spriteWidth;
		}
	}
			
	public void draw(Canvas canvas, int correctionY) {

		// List.get throws IndexOutOfBoundsException if frameProps has fewer than currentFrame + 1
		// entries; only a null entry is handled below.
		FrameProp frameProp = frameProps.get(currentFrame);

		if (frameProp == null) {
			AppLog.d(TAG, "##### frame properties is null !!! Exit");
			return;
		}
		
		// Index 0 of the result is added to x and index 1 to y in the destination rectangle.
		int[] xyExtraOffset = AppUtils.getXYExtraOffset();	// get extra offset for the current screen
		
        // Position comes from the frame's own offsets, so any value set through setXPos or setYPos
        // is lost on each draw.
        xPos = frameProp.xOffset;
        yPos = frameProp.yOffset;		

		// Frames can have different bounds, so the source area is taken from the FrameProp and not
		// from the even strip that Update computed.
		sRectangle.left = frameProp.xStart;
		sRectangle.top = frameProp.yStart;
		sRectangle.right = frameProp.xEnd;
		sRectangle.bottom = frameProp.yEnd;

		// The bottom edge is fixed at offset y + spriteHeight + correctionY, and the top is that
		// bottom minus the frame height, so frames of different heights share one baseline. For
		// example, with spriteHeight 200, yStart 10, yEnd 130 and zero offsets and correction,
		// dest spans 80 to 200. The width equals the source width, so the frame is drawn at its
		// own size.
		Rect dest = new Rect(xyExtraOffset[0] + getXPos(), xyExtraOffset[1] + spriteHeight - (frameProp.yEnd - frameProp.yStart) + correctionY, xyExtraOffset[0] + getXPos() + frameProp.xEnd
				- frameProp.xStart, xyExtraOffset[1] + spriteHeight + correctionY);

		// A null Paint draws the bitmap with default settings.
		canvas.drawBitmap(animation, sRectangle, dest, null);
	}

	/**
	 * Every field keeps its default value until Initialize runs, and fps stays 0 until then.
	 */
	public AnimatedSprite() {
	}
}
