/*
 * Declares registration and unregistration of a native crash handler with an Android Context; both
 * calls may throw.
 */
package com.velvevel.talk.api;

import android.content.Context;

public interface INativeCrashHandler {
	
	boolean IsInit();
	
	void RegsiterNativeCrashHandler(Context context) throws Exception;
	
	void UnregisterNativeCrashHandler() throws Exception;
}
