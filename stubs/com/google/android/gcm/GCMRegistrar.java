/*
 * Stand-in for the GCM client library's registrar, which cannot be had here (nor can the Google
 * push service behind it). Own code written from its callers in this app and not recalled from the
 * maker's. The registration id and the registered-on-server flag live in the app's private
 * SharedPreferences. register() makes a new id itself and delivers it to the app's
 * GCMBroadcastReceiver in a REGISTRATION intent, as the service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {

	static final String TAG = "GCMRegistrar";

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Throws if the platform is too old for push messages (Android 2.2 and later only). */
	public static void checkDevice(Context context) {
		// Only the API level is checked; the library also throws when the Google services
		// framework package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API level 8 (is " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws if the manifest declares no receiver for the REGISTRATION and RECEIVE actions with
	 * the package name as category.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action);
			intent.setPackage(packageName);
			intent.addCategory(packageName);
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver declared for action " + action + " with category " + packageName);
			}
		}
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		// The id survives app updates here; the library drops it after a version change.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a new registration id, stores it and sends it to the app's GCMBroadcastReceiver in a
	 * REGISTRATION intent; the app hears of it through GCMBaseIntentService.onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id given");
		}
		// A random id stored at once; the library asks the push service and stores the id only
		// when its reply arrives.
		String regId = UUID.randomUUID().toString();
		setRegistrationId(context, regId);
		Log.d(TAG, "registering app " + context.getPackageName());
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/** Nothing is held for the calling context between calls, so there is nothing to release. */
	public static void onDestroy(Context context) {
		Log.d(TAG, "onDestroy: nothing to release");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
