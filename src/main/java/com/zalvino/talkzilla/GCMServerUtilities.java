/*
 * register and unregister each log the id and store GCMRegistrar's registered-on-server flag,
 * which GCMRegistrar.isRegisteredOnServer reads back. Calling either twice only stores the same
 * value again, and regId affects nothing but the log line.
 */
package com.zalvino.talkzilla;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.zalvino.talkzilla.utils.AppLog;

/**
 * Records whether this device's push registration is known to the server. The registration id
 * itself reaches the server with the account request GCMIntentService.onRegistered sends after
 * register, so nothing is posted from here.
 */
public final class GCMServerUtilities {

	private static final String TAG = "GCMServerUtilities";

	public static void register(final Context context, final String regId) {
		AppLog.d(TAG, "registering device (regId = " + regId + ")");
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	public static void unregister(final Context context, final String regId) {
		AppLog.d(TAG, "unregistering device (regId = " + regId + ")");
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
