/*
 * Lazily creates one shared instance that keeps the Context from its first call and ignores the
 * Context passed on later calls. It preloads a placeholder avatar into a static name-keyed bitmap
 * cache and decodes drawables by name on demand. The cache has no eviction, and entries stay until
 * setBitmap overwrites them.
 */
package com.zalvino.talkzilla.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvino.talkzilla.R;

import java.util.HashMap;

/**
 * Support class for loading bitmaps 
 *
 */
public class BitmapHandler {
	
	private static final String TAG = "BitmapHandler";
	private static final String AVATAR_STUB = "AVATAR_STUB";
	
	private static BitmapHandler instance = null;

	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	private Context context;
	
	public static BitmapHandler getInstance(final Context context) {
		if (instance == null) {
			instance = new BitmapHandler();
			instance.context = context;
			try {
				// If decoding runs out of memory the stub is never stored, so
				// getBitmap(AVATAR_STUB) then returns null.
				bitmapCache.put(AVATAR_STUB, BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_small));
			} catch (final java.lang.OutOfMemoryError e) {
				AppLog.d(TAG, "Not enough memory for the avatar");
			} catch (final Exception e) {
				 e.printStackTrace();
			}
		}
		return instance;
	}
	
	public Bitmap getResourceBitmap(final String imageFileName) {
		Bitmap image = null;
		try {
			// The lookup uses a fixed package name; a name with no matching drawable or a failed
			// decode leaves the result null.
			image = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(imageFileName, "drawable", "com.zalvino.talkzilla"));
		} catch (final java.lang.OutOfMemoryError e) {
			AppLog.d(TAG, "Not enough memory for image");
		} catch (final Exception e) {
			 e.printStackTrace();
		}
		return image;
	}
	
	public Bitmap getBitmap(final String photoId) {
		return bitmapCache.get(photoId);
	}
	
	public void setBitmap(final String photoId, final Bitmap avatar) {
		bitmapCache.put(photoId, avatar);
	}
	
}
