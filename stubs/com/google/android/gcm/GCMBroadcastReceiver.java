/*
 * Stand-in for the GCM client library's broadcast receiver, which cannot be had here. Own code
 * written from this app's manifest and callers and not recalled from the maker's: it hands each
 * RECEIVE or REGISTRATION intent to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Fixed here; the library lets subclasses override this name.
		String className = context.getPackageName() + ".GCMIntentService";
		GCMBaseIntentService.runIntentInService(context, intent, className);
	}
}
