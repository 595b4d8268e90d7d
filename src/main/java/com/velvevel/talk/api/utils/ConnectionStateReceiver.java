/*
 * Watches Android connectivity broadcasts and tells the native layer to disconnect when the
 * network in use drops. StartMonitoring records the active network type and then registers for
 * CONNECTIVITY_ACTION. onReceive checks each broadcast against that type and calls
 * NativeUtils.DisconnectWithNetworkIssue with the stored native pointer. StopMonitoring
 * unregisters and clears the context, and finalize calls it as a fallback.
 */
package com.velvevel.talk.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvevel.talk.api.jni.NativeUtils;

public class ConnectionStateReceiver extends BroadcastReceiver {

	// you need this object alive all the time to receive the state
	private IntentFilter intentFilter_ = null;
	private Context context_ = null;
	private boolean is_started_ = false;
	/**
	 * ConnectivityManager type code of the tracked network, or -1 when there is none. It is reset
	 * to -1 on disconnect, so a later broadcast for the same network no longer matches.
	 */
	private int currentType_ = -1;
	private long woowtalk_cpp_ptr = 0;

	public ConnectionStateReceiver(long ptr) {
		super();
		this.woowtalk_cpp_ptr = ptr;
	}

	public boolean IsRunning() {
		return is_started_;
	}

	/**
	 * Start monitoring connection
	 * @param context
	 * @return true if monitoring was started, false if it was already running
	 */
	public boolean StartMonitoring(Context context) {
		boolean ret = true;
		
		if(!is_started_) {
			System.out.println("ConnectionStateReceiver::StartMonitoring");
			context_ = context;
			// This must follow the assignment of context_, because UpdateCurrentConnection reads
			// that field.
			UpdateCurrentConnection();
			intentFilter_ = new IntentFilter();
			intentFilter_.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, intentFilter_);
			is_started_ = true;
		} else {
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Stop Monitoring connection
	 * @return true if monitoring was stopped, false if it was not running
	 */
	public boolean StopMonitoring() {
		boolean ret = false;
		
		if(is_started_) {
			System.out.println("ConnectionStateReceiver::StopMonitoring");
			// Unregister failures are only logged, so the state is still reset and true is
			// returned.
			try {
				context_.unregisterReceiver(this);
			} catch(Exception e) {
				System.out.println("StopMonitoring exception = " + e.getMessage());
			}
			intentFilter_ = null;


			context_ = null;
			is_started_ = false;
			ret = true;
		}
		
		return ret;
	}

	public void UpdateCurrentConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null) {
			currentType_ = activeNetInfo.getType();
		} else {
			currentType_ = -1;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		StopMonitoring();
		super.finalize();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.DoLogError("ConnectionStateReceiver::onReceive");

		boolean should_disconnect = false;

		if (intent.getExtras() != null) {
			Object networkInfoObj = intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfoObj != null) {
				NetworkInfo ni = (NetworkInfo) networkInfoObj;
				// Disconnect only when the broadcast is about the tracked type and it is not
				// CONNECTED. For example, while Wi-Fi is tracked, a mobile-network change is
				// ignored.
				if (currentType_ == ni.getType() && ni.getState() != NetworkInfo.State.CONNECTED) {
					currentType_ = -1;
					should_disconnect = true;
				}
				Utils.DoLogError("ConnectivityManager.EXTRA_NETWORK_INFO: " + networkInfoObj + " should_disconnect=>" + should_disconnect);
			}
		}

		// This is checked independently of the network info; the no-connectivity flag alone forces
		// a disconnect.
		if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			currentType_ = -1;
			should_disconnect = true;
			Utils.DoLogDebug("No connectivity: should_disconnect => " + should_disconnect);
		}

		if (should_disconnect)
			NativeUtils.DisconnectWithNetworkIssue(woowtalk_cpp_ptr);
	}
}
