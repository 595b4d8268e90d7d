/*
 * Robolectric shadows for SurfaceView, SoundPool and the Facebook SDK's Request. The Surface
 * shadow hands out one Holder per view and fires that holder's callbacks when the view is
 * attached, and when its own activity starts, stops or is destroyed. The created flag is shared
 * between these lifecycle paths and lockCanvas, so drawing gets a canvas only while the surface
 * exists. Sounds tells the last listener it was given that each load finished, inside the load
 * call itself. GraphConnection opens the SDK's HTTP connections with just the user agent and
 * language headers.
 */
package com.zalvino.talkzilla;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.facebook.Request;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The device's part that Robolectric leaves out for the pet's screens, for
 * {@code @Config(shadows = ...)}: a SurfaceView's surface, created when its window shows and
 * destroyed when it hides, with a canvas to draw on; and a SoundPool that reports each sound
 * loaded at once. And, for every test (robolectric.properties), the Facebook SDK's connections as
 * Android's HTTP client makes them.
 */
public class DeviceShadows {

	/**
	 * Listens to every activity of the application, not just one, and keeps only the events whose
	 * activity is this view's context.
	 */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView implements Application.ActivityLifecycleCallbacks {
		@RealObject
		private SurfaceView view;
		private final Holder holder = new Holder();
		private boolean created;

		private class Holder extends FakeSurfaceHolder {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				// The bitmap is at least 1x1 because Bitmap.createBitmap throws on a zero size,
				// and a view not yet laid out reports 0x0. It returns null while the surface is
				// destroyed, so a draw loop has to check for null.
				return created ? new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
						Bitmap.Config.ARGB_8888)) : null;
			}
		}

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		@Implementation
		protected void onAttachedToWindow() {
			// Registered before show, so later start and stop events of the same activity reach
			// this shadow.
			RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this);
			show(true);
		}

		private void show(boolean visible) {
			// A call that repeats the current state does nothing, so an attach followed by
			// onActivityStarted creates the surface only once.
			if (visible == created) {
				return;
			}
			created = visible;
			// Loops over an array copy, so a callback that adds or removes callbacks does not
			// disturb the loop.
			for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				if (visible) {
					callback.surfaceCreated(holder);
					// Format 0 is passed as given; the size is the view's current one and may
					// still be 0x0.
					callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
				} else {
					callback.surfaceDestroyed(holder);
				}
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (activity == view.getContext()) {
				show(true);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (activity == view.getContext()) {
				show(false);
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity == view.getContext()) {
				show(false);
				// The shadow unregisters only on destroy, so an activity that is stopped and then
				// started again recreates the surface.
				RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(this);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}

	@Implements(SoundPool.class)
	public static class Sounds extends ShadowSoundPool {
		@RealObject
		private SoundPool pool;
		private SoundPool.OnLoadCompleteListener listener;

		@Override
		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
			super.setOnLoadCompleteListener(listener);
			this.listener = listener;
		}

		@Override
		@Implementation
		protected int load(Context context, int resId, int priority) {
			// The id comes from Robolectric's own load, and status 0 reports success. The listener
			// runs before load returns, so it sees the id before the caller does. A listener set
			// after a load never hears about that load.
			int id = super.load(context, resId, priority);
			if (listener != null) {
				listener.onLoadComplete(pool, id, 0);
			}
			return id;
		}
	}

	@Implements(Request.class)
	public static class GraphConnection {
		@Implementation
		protected static HttpURLConnection createConnection(URL url) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// ReflectionHelpers calls the SDK's getUserAgent whatever its access modifier.
			connection.setRequestProperty("User-Agent", ReflectionHelpers.callStaticMethod(Request.class, "getUserAgent"));
			// Sends the default locale as Locale.toString() prints it.
			connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			// the SDK's chunked streaming left out: Android's client still sends a GET without a body, the JVM's refuses it
			return connection;
		}
	}
}
