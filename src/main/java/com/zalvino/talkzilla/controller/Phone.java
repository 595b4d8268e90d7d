/*
 * Adapts the PluginThread singleton to IPhone by forwarding each call to it. Every forwarded call
 * catches and logs any exception, so callers never see a failure. initPlugin must run first,
 * because it is what assigns plugin. Methods that return a value fall back to false or 0 when the
 * plugin throws. Subclasses can reach the plugin directly through the protected field.
 */
package com.zalvino.talkzilla.controller;

import android.content.Context;
import android.util.Log;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.IMediaEngineListener;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

// Class that can be inherited
// to handle calls
public class Phone implements IPhone {

	/**
	 * Assigned only by initPlugin. Until then every forwarding method dereferences null, and the
	 * resulting exception is caught and logged like any other failure.
	 */
	protected PluginThread plugin;
	private static final String TAG = "Phone";

	@Override
	public void initPlugin(Context context) {
		plugin = PluginThread.getInstance();
		try {
			// initialize blocks until the plugin's looper thread has a handler. If it fails,
			// plugin stays assigned, so later calls are still queued to the thread.
			plugin.initialize(context);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling initialize on plugin", ex);
		}
	}

	@Override
	public void addListener(IWoowTalkListener _listener) {
		try {
			plugin.addListener(_listener);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling addListener on plugin", ex);
		}

	}

	@Override
	public void addMediaListener(IMediaEngineListener _listener) {
		try {
			plugin.addMediaListener(_listener);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling addMediaListener on plugin", ex);
		}

	}

	@Override
	public void removeListener(IWoowTalkListener _listener) {
		try {
			plugin.removeListener(_listener);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling removeListener on plugin", ex);
		}

	}

	@Override
	public void removeMediaListener(IMediaEngineListener _listener) {
		try {
			plugin.removeMediaListener(_listener);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling removeMediaListener on plugin", ex);
		}

	}

	@Override
	public void login(String username, String password, String sipDomain) {
		try {
			plugin.login(username, password, sipDomain);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling login on plugin", ex);
		}

	}

	public void setCodec(int codecId) {
		try {
			plugin.setCodec(codecId);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling setCodec on plugin", ex);
		}
	}

	@Override
	public void logout() {
		try {
			plugin.logout();
		} catch (Exception ex) {
			Log.d(TAG, "Error calling logout on plugin", ex);
		}

	}

	@Override
	public Boolean isLoggedIn() {
		// Stays false if the plugin throws. That includes the case where the plugin's queued check
		// failed and its null result could not be unboxed.
		Boolean ret = false;
		try {
			ret = plugin.isLoggedIn();
		} catch (Exception ex) {
			Log.d(TAG, "Error calling isLoggedIn on plugin", ex);
		}
		return ret;
	}

	@Override
	public Boolean placeCall(String numberToCall) {
		// Stays false if the call could not be queued, if the plugin threw, or if the plugin's
		// work failed and left no result.
		Boolean ret = false;
		try {
			ret = plugin.placeCall(numberToCall);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling placeCall on plugin", ex);
		}
		return ret;
	}

	@Override
	public void hangupActiveCall() {
		try {
			// Delegates to hangupCall, which acts on whatever CallController reports as the active
			// call.
			plugin.hangupCall();
		} catch (Exception ex) {
			Log.d(TAG, "Error calling hangup", ex);
		}
	}

	@Override
	public void muteActiveCall(boolean val) {
		try {
			plugin.muteCall(val);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling mute", ex);
		}
	}

	@Override
	public void sendDTMF(Integer val) {
		try {
			plugin.sendDTMF(val);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling mute", ex);
		}
	}

	@Override
	public void addCallListener(ICallInstance call,
			ICallInstanceListener _listener) {
		try {
			// The listener is attached later, on the plugin thread, so this returns before the
			// listener is registered.
			plugin.addCallListener(call, _listener);
		} catch (Exception ex) {
			Log.d(TAG, "Error calling addCallListener on plugin", ex);
		}
	}

	@Override
	public Long GetCallsCount() {
		// Falls back to 0 if the plugin throws, and is boxed to Long on return.
		long ret = (long) 0;
		try {
			ret = plugin.GetCallsCount();
		} catch (Exception ex) {
			Log.d(TAG, "Error calling GetCallsCount on plugin", ex);
		}
		return ret;
	}


}
