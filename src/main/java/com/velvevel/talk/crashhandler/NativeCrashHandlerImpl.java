package com.velvevel.talk.crashhandler;

import android.content.Context;
import android.content.Intent;

import com.velvevel.talk.api.INativeCrashHandler;

/**
 * Routes native crashes into a Java NativeError shown by NativeCrashActivity.
 */
public class NativeCrashHandlerImpl implements INativeCrashHandler {

	private Context context_;

	public NativeCrashHandlerImpl() {
		this.context_ = null;
	}

	/**
	 * Register application context to activate crash handling
	 * 
	 * @param context
	 *            context of the application
	 * @throws Exception
	 */
	@Override
	public void RegsiterNativeCrashHandler(Context context) throws Exception {
		// Only one registration at a time; a second call without unregistering throws.
		if (this.context_ != null)
			throw new Exception("NativeCrashHandler is already registered");

		// Set before the native hook so a crash reported right after registration already has a
		// context to start the activity from.
		this.context_ = context;
		if (!this.NativeRegisterForCrash())
			throw new Exception("Could not register context. JNI failed");
	}

	/**
	 * Unregister application context to deactivate crash handling
	 * 
	 * @throws Exception
	 */
	@Override
	public void UnregisterNativeCrashHandler() throws Exception {
		if (this.context_ == null)
			throw new Exception("NativeCrashHandler not registered already.");
		this.context_ = null;
		this.NativeUnregisterForCrash();
	}

	@Override
	public boolean IsInit() {
		return this.NativeIsInit();
	}

	// Native Methods
	private native boolean NativeRegisterForCrash();

	private native boolean NativeUnregisterForCrash();

	private native boolean NativeIsInit();

	/**
	 * Called by JNI.
	 * 
	 * @param message
	 *            error message
	 * @param natSt
	 *            native stack trace
	 * @param tid
	 *            id of the crashed thread
	 */
	protected void GenerateCrashReport(String message, StackTraceElement[] natSt, int tid) {
		// Must be set before constructing NativeError, because fillInStackTrace reads natSt inside
		// the Throwable constructor.
		if (natSt != null)
			NativeError.natSt = natSt;
		NativeError ne = new NativeError(message, tid);
		Intent intent = new Intent(this.context_, NativeCrashActivity.class);
		// Required when starting an activity from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("error", ne);
		context_.startActivity(intent);
	}

}
