/*
 * Stand-in for the GCM client library's intent service base, which cannot be had here. Own code
 * written from this app's GCMIntentService and not recalled from the maker's: it turns the
 * REGISTRATION and RECEIVE intents that GCMBroadcastReceiver forwards into the callbacks below.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + String.join(",", senderIds));
	}

	/** Starts the service class named className with a copy of the given intent. */
	static void runIntentInService(Context context, Intent intent, String className) {
		Intent service = new Intent(intent);
		service.setClassName(context, className);
		if (context.startService(service) == null) {
			Log.e(TAG, "Could not start service " + className);
		}
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String action = intent.getAction();
		// Error, unregistered and deleted-message extras are never read here, so onError,
		// onUnregistered and onDeletedMessages never fire, unlike the library, which also holds a
		// wake lock.
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** Called when the server deleted pending messages; total is how many. */
	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returns whether registration should be tried again; by default it is. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
