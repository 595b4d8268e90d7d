/*
 * Reacts to connectivity broadcasts by refreshing the stored network details. When Wi-Fi or mobile
 * data is connected and the running service reports that it is connected offline, it starts a
 * background login with the username, password and product saved in preferences. Nothing further
 * happens when the application instance or the service is absent.
 */
package com.zalvino.talkzilla.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

/**
 * Intercepts the Network change events
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d(TAG, "step0");
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Network info is refreshed on every broadcast, whether or not any network is connected.
		AppUtils.updateNetworkInfo(context);
		// Either interface being connected is enough; getNetworkInfo returns null for a network
		// type the device does not support, hence the null checks.
		if ((wifi != null && wifi.isConnected()) ||
			(mobile != null && mobile.isConnected())) {
        	AppLog.d(TAG, "step1");

        	// Credentials are read before the application check, so they are fetched even when no
        	// login follows.
        	String username = AppUtils.getUsernameFromPrefs();
        	String password = AppUtils.getPasswordFromPrefs();
        	String product = AppUtils.getProductFromPrefs();
        	if(DialerApplication.getInstance() != null){
	        	AppLog.d(TAG, "step2");
				// A login is started only when the service exists and says it is connected
				// offline; any other connection change ends here.
				if(WoowTalkService.GetService() != null && // service must not be null
					WoowTalkService.GetService().isConnectedOffline()){
		        	AppLog.d(TAG, "step3");
		            AppLog.d(TAG, "#### login in background from NetworkChangeReceiver");
		            DialerApplication.getInstance().initializeAndLoginInBackground(username, password, product);
				}
        	}
		}

	}
}
