/*
 * Static wrappers that send debug and error messages to android.util.Log under one shared tag.
 */
package com.velvevel.talk.api.utils;

import android.util.Log;

public class Utils {

	private static final String WOOWTALK_JAVA_LOG_TAG = "woowtalk.java";

	public static void DoLogDebug(String log_content) {
		Log.d(WOOWTALK_JAVA_LOG_TAG, log_content);
	}

	public static void DoLogError(String log_content) {
		Log.e(WOOWTALK_JAVA_LOG_TAG, log_content);
	}
}
