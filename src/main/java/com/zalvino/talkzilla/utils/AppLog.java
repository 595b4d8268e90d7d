/*
 * Attaches a java.util.logging file handler that records every level to a per-run log file in the
 * app directory. The tag-based log methods have empty bodies, so calls to them produce no output.
 * filename stays null until initialize runs with an SD card present, and stopLoggingInFile only
 * has a handler to close after initialize created one.
 */
package com.zalvino.talkzilla.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Random;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Application logging. The log methods do nothing in this build; a log file
 * handler can be set up with {@link #initialize(Context)}.
 */

public class AppLog {

	private static Logger logger = Logger.getLogger("com.zalvino.talkzilla.utils");
	private static FileHandler fh;
	public static String filename = null;

	public static void initialize(final Context ctx) {
		if (AppUtils.isSDCardPresent()) {
			final Random r = new Random();
			// nextInt(99999) yields 0 to 99998; for example, version name 2.1 and the number 4711
			// give the file 2.1-4711.log.
			final int randNumber = r.nextInt(99999); // random number appended to the file name
			final PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			filename = pi.versionName + "-" + Integer.toString(randNumber);
			fh = null;
			try {
				fh = new FileHandler(AppUtils.getAppDir(ctx) + "/" + filename + ".log");
				fh.setFormatter(new SimpleFormatter());
				// The logger is static, so this handler and the ALL level stay in effect for later
				// logging until stopLoggingInFile removes the handler.
				logger.addHandler(fh);
				logger.setLevel(Level.ALL);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopLoggingInFile() {
		if (fh != null)
			fh.close();
		logger.removeHandler(fh);
		fh = null;
	}

	public static void d(final String TAG, final String message) {
	}

	public static void i(final String TAG, final String message) {
	}

	public static void v(final String TAG, final String message) {
	}

	public static void e(final String TAG, final String message) {
	}

	public static void e(final String TAG, final String message, final Exception e) {
	}

}
