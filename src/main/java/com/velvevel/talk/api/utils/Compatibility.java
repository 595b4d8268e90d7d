/*
 * Static helpers that cannot be instantiated. isCompatible is true when Build.VERSION.SDK_INT is
 * at least the given level.
 */
package com.velvevel.talk.api.utils;

import android.os.Build;

public final class Compatibility {
	
	private Compatibility() {
		
	}
	
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
