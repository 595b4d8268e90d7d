/*
 * Stand-in for the Flurry analytics agent, which cannot be had here. Own code written from its
 * callers in this app and not recalled from the maker's: each call only writes a log line, and
 * nothing is stored or sent over the network.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * The apiKey is ignored here; the real agent starts a reporting session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void onPageView() {
		Log.d(TAG, "page view");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event: " + eventId);
	}
}
