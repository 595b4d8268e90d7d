package com.zalvino.talkzilla.animation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.controller.TalkzillaController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.SoundHandler;
import com.zalvino.talkzilla.utils.Utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of sprite sheets in order, loading each sheet's bitmap and frame plist only when
 * playback reaches it.
 */
public class AnimatedSpriteGroup extends AnimatedSprite
{
	private static final String TAG = "AnimatedSpriteGroup";

	private List<String> spriteNamesList = new ArrayList<String>();

	private int currentSprite;

	/**
	 * Static and shared by all groups: each constructor overwrites it with the display width, and
	 * the next sprite is loaded as a square of this size.
	 */
	public static int SPRITE_WIDTH = 480;

	private String name;

	/**
	 * Each "_" part is a name, or a count, "x" and a name. For example, "2xWALK_IDLE" gives [WALK,
	 * WALK, IDLE]. A part containing "x" must start with a decimal count, or parseInt throws.
	 */
	public AnimatedSpriteGroup(String group)
	{
		// the group name is a list of animation names separated by "_"
		name = group;
		String[] individualAnimArray = group.split("_");
		if (individualAnimArray != null && individualAnimArray.length > 0)
		{
			for (String individualAnim : individualAnimArray)
			{
				int index = individualAnim.indexOf("x");
				if (index == -1)
				{
					spriteNamesList.add(individualAnim);
					continue;
				}

				// must be something else in the format <number>x<anim> to
				// populate the list
				int repetition = Integer.parseInt(individualAnim.substring(0, index));
				AppLog.d(TAG, "repeat " + repetition + " times");

				// add the remainder to the list
				String atomicAnim = individualAnim.substring(index + 1);
				for (int i = 0; i < repetition; i++)
				{
					spriteNamesList.add(atomicAnim);
				}
			}
		}
		if (DialerApplication.getInstance() != null)
		{
			SPRITE_WIDTH = DialerApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		}
	}

	public String getName()
	{
		return name;
	}

	public List<String> getSpriteList()
	{
		return spriteNamesList;
	}

	public int getCurrentSprite()
	{
		return currentSprite;
	}

	@Override
	public void Initialize(int height, int width, int fps, boolean loop)
	{
		// A sprite missing from animFramesMap gets 0 frames.
		Integer frames = animFramesMap.get(spriteNamesList.get(currentSprite));
		int frameCount = 0;
		if (frames != null)
		{
			frameCount = frames;
		}
		AppLog.d(TAG, "##### currentSprite = " + currentSprite + ", spriteName = " + spriteNamesList.get(currentSprite) + ", frameCount = " + frameCount);

		try
		{
			// Names containing "EGG" or "BABY" come from the bundled assets; all others are read
			// from the local anim directory.
			if (!spriteNamesList.get(currentSprite).contains("EGG") && !spriteNamesList.get(currentSprite).contains("BABY"))
			{
				String dir = AppUtils.getLocalAnimDirectory();
				AppLog.d(TAG, "##### image file = " + dir + spriteNamesList.get(currentSprite) + ".png");
				animation = decodeBitmapFromFile(dir + spriteNamesList.get(currentSprite) + ".png");
				frameProps = AppUtils.parseSpriteFile(new FileInputStream(dir + spriteNamesList.get(currentSprite) + ".plist"));
			}
			else
			{
				String dir = AppUtils.getAssetsAnimDirectory();
				animation = decodeBitmapFromAssets(DialerApplication.getInstance().getAssets().open(dir + spriteNamesList.get(currentSprite) + ".png"));
				frameProps = AppUtils.parseSpriteFile(DialerApplication.getInstance().getAssets().open(dir + spriteNamesList.get(currentSprite) + ".plist"));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			animation = null;
		}

		// no animation for EGGStatic
		if (animation == null)
		{
			AppLog.d(TAG, "##### animation is null. Abandon initialization.");
			// The flag and time are static, so all groups together notify at most once per
			// threshold_time (3000 ms). EGGStatic never notifies.
			if (!spriteNamesList.get(currentSprite).contains("EGGStatic") && System.currentTimeMillis() - lastTimeOfNotification > threshold_time)
			{
				TalkzillaController.getInstance().notifyImageUnavailableObservers();
				lastTimeOfNotification = System.currentTimeMillis();
			}
			return;
		}

		// set the rectangle dimensions
		spriteHeight = height;
		spriteWidth = width;

		sRectangle.top = 0;
		sRectangle.bottom = spriteHeight;
		sRectangle.left = 0;
		sRectangle.right = spriteWidth;

		// This field holds milliseconds per frame, not a rate. For example, 24 gives 1000 / 24 =
		// 41 ms. An fps of 0 throws ArithmeticException.
		this.fps = (1000 / fps);
		numFrames = frameCount;
		this.loop = loop;
	}

	private static long lastTimeOfNotification = 0;
	private static long threshold_time = 3000;

	/**
	 * Advances one frame once more than fps ms have passed. When a non-looping sheet ends, it
	 * moves to the next entry. After the last entry it returns to entry 0, tells the current state
	 * and refreshes the text.
	 */
	@Override
	public void Update(long gameTime)
	{
		// check if it is time for an update
		if (gameTime > frameTimer + fps)
		{
			// time for an update
			frameTimer = gameTime;

			// update the current frame
			currentFrame++;

			// check current frame exceeds the frame count
			if (currentFrame >= numFrames)
			{
				AppLog.d(TAG, "##### curr sprite name " + spriteNamesList.get(currentSprite) + ", currentFrame = " + currentFrame + ", numFrames = " + numFrames);
				// reset the current frame
				currentFrame = 0;
				if (!loop)
				{
					// no looping - reached the end of the animation
					// if there are more sprites, move to the next one
					// otherwise, stop the animation
					if (currentSprite >= spriteNamesList.size() - 1)
					{
						State state = StateMachine.getInstance().getCurrent();
						// restart animation
						currentSprite = 0;
						if (!spriteNamesList.get(0).equals(spriteNamesList.get(spriteNamesList.size() - 1)))
						{
							// the last entry's sheet is loaded: load the first one again
							recycle();
							Initialize(SPRITE_WIDTH, SPRITE_WIDTH, 24, false);
						}
						if (state != null)
						{
							state.animationFinished();
						}
						AnimationTextManager.getInstance().updateAnimationText();
						return;
					}
					else
					{
						// The bitmap is kept only when the next entry has the same name, so
						// repeated entries reuse one decode and keep numFrames. Leaving entry 0
						// always reloads.
						if (currentSprite == 0 || !spriteNamesList.get(currentSprite).equals(spriteNamesList.get(currentSprite + 1)))
						{
							currentSprite++;

							// now we should recycle the old animation and draw
							// this one in the next frame
							if (animation != null && !animation.isRecycled())
							{
								// Recycle before Initialize replaces the field, or the old bitmap
								// memory is held until collected.
								animation.recycle();
							}
							Initialize(SPRITE_WIDTH, SPRITE_WIDTH, 24, false);
						}
						else
						{
							// same animation as the previous one, keep the loaded bitmap
							currentSprite++;
						}
						// A sound plays on every move to a later entry, including same-name
						// repeats, but not on the wrap back to entry 0.
						playSound();
					}
				}
			}

			// update the rectangle
			sRectangle.left = currentFrame * spriteWidth;
			// Frames sit side by side in one row. For example, frame 3 at width 480 spans x 1440
			// to 1920.
			sRectangle.right = sRectangle.left + spriteWidth;
		}
	}

	/**
	 * A mapped stream id of zero or less is logged and not played.
	 */
	public void playSound()
	{
		Integer streamId = animSoundsMap.get(spriteNamesList.get(currentSprite));
		AppLog.d(TAG, "#### try to play sound for " + spriteNamesList.get(currentSprite));
		AppLog.d(TAG, "##### spriteNamesList = " + spriteNamesList.toString() + ", currentSprite = " + currentSprite);
		if (streamId != null && streamId <= 0)
		{
			AppLog.d(TAG, "#### sound stream was zero " + spriteNamesList.get(currentSprite));
		}
		else
		{
			SoundHandler.getInstance().playSound(streamId);
		}
	}

	/**
	 * Decodes twice: a bounds-only pass to read the size, then the real decode at the computed
	 * sample size in ARGB_4444.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		AppLog.d(TAG, "options.inSampleSize = " + options.inSampleSize);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap decodeBitmapFromAssets(InputStream is, int reqWidth, int reqHeight)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		AppLog.d(TAG, "options.inSampleSize = " + options.inSampleSize);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		long freeMemory = DialerApplication.getInstance().getFreeMemory();

		Bitmap bmp = null;

		// ARGB_4444 uses 2 bytes per pixel, so a 480x480 sheet needs 460800 bytes. The size is
		// checked before sampling. When it does not fit, null is returned.
		if (options.outHeight * options.outWidth * 2 > freeMemory)
		{
			AppLog.d(TAG, "##### the image exceeds available free space " + options.outHeight * options.outWidth * 2 + " - free = " + freeMemory);
			DialerApplication.getInstance().isEnoughMemoryAvailable();
		}
		else
		{
			// make sure that we can read the image stream again after the first parsing
			try
			{
				// The bounds pass consumed the stream, so the real decode depends on reset
				// rewinding it.
				is.reset();
			}
			catch (IOException e)
			{
			}

			bmp = BitmapFactory.decodeStream(is, null, options);
		}

		return bmp;

	}

	/**
	 * No downsampling here. When memory is short this returns null. For EGGCrack it also marks the
	 * user born at stage 0 and restarts the state machine, so the crack animation is skipped.
	 */
	public Bitmap decodeBitmapFromAssets(InputStream is)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);

		// Calculate inSampleSize
		options.inSampleSize = 1;
		AppLog.d(TAG, "options.inSampleSize = " + options.inSampleSize);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;

		Bitmap bmp = null;

		long freeMemory = DialerApplication.getInstance().getFreeMemory();

		if (options.outHeight * options.outWidth * 2 > freeMemory)
		{
			AppLog.d(TAG, "##### the image exceeds available free space " + options.outHeight * options.outWidth * 2 + " - free = " + freeMemory);
			DialerApplication.getInstance().isEnoughMemoryAvailable();
			if ("EGGCrack".equals(spriteNamesList.get(currentSprite)))
			{
				User user = WoowTalkService.GetService().getCurrentUser();
				if (user != null)
				{
					user.setTzBorn(true);
					user.setLastKnownStage(0);
					StateMachine.getInstance().init(0);
					AppLog.d(TAG, "##### Can't play egg crack. Force tz was born and last known stage");
					Utility.updateUser(DialerApplication.getInstance(), user);
				}
			}
		}
		else
		{
			// make sure that we can read the image stream again after the first parsing
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;

			try
			{
				is.reset();
			}
			catch (IOException e)
			{
			}

			bmp = BitmapFactory.decodeStream(is, null, options);
		}
		return bmp;
	}

	public Bitmap decodeBitmapFromFile(String path)
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = 1;
		AppLog.d(TAG, "options.inSampleSize = " + options.inSampleSize);

		long freeMemory = DialerApplication.getInstance().getFreeMemory();
		// Only logs and reports the shortage; the decode below runs either way.
		if (options.outHeight * options.outWidth * 2 > freeMemory)
		{
			AppLog.d(TAG, "##### the image exceeds available free space " + options.outHeight * options.outWidth * 2 + " - free = " + freeMemory);
			DialerApplication.getInstance().isEnoughMemoryAvailable();
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		// BitmapFactory returns null if the file is missing or cannot be decoded.
		Bitmap tmp = BitmapFactory.decodeFile(path, options);
		return tmp;
	}

	// returns the correspondent shrink factor
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw width and height of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		AppLog.d(TAG, "options.outHeight = " + options.outHeight);
		AppLog.d(TAG, "options.outWidth = " + options.outWidth);

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth)
		{

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height)
			{
				inSampleSize = Math.round((float) height / reqHeight);
			}
			else
			{
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}
		return inSampleSize;

	}

	public void recycle()
	{
		if (animation != null && !animation.isRecycled())
		{
			animation.recycle();
		}
	}

	public boolean isRecycled()
	{
		// Also true when no bitmap was ever loaded.
		return animation == null || animation.isRecycled();
	}
}
