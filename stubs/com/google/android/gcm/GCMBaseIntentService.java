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

	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + join(senderIds));
		mSenderIds = senderIds;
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
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(intent);
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				int total = 0;
				String count = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				if (count != null) {
					try {
						total = Integer.parseInt(count);
					} catch (NumberFormatException e) {
						Log.e(TAG, "Bad deleted-messages count: " + count);
					}
				}
				onDeletedMessages(this, total);
			} else {
				onMessage(this, intent);
			}
		}
	}

	private void handleRegistration(Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (regId != null) {
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
			String oldId = GCMRegistrar.getRegistrationId(this);
			GCMRegistrar.setRegistrationId(this, "");
			onUnregistered(this, oldId);
		} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			// A temporary failure: registration is tried again if the app agrees.
			if (onRecoverableError(this, error)) {
				GCMRegistrar.register(this, mSenderIds);
			}
		} else if (error != null) {
			onError(this, error);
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

	private static String join(String[] ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String id : ids) {
				if (sb.length() > 0) sb.append(',');
				sb.append(id);
			}
		}
		return sb.toString();
	}
}
