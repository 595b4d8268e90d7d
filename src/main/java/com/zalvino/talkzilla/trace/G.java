/*
 * Plain mutable statics: every field is public and not final, so any code can read or overwrite
 * them, and nothing synchronizes access.
 */
package com.zalvino.talkzilla.trace;

/**
 * Values written into stack trace files, plus the app's version name. ExceptionHandler.register
 * fills them; they stay null until then.
 */
public class G {
    public static String FILES_PATH = null;
    public static String APP_VERSION = null;
    public static String ANDROID_VERSION = null;
    public static String PHONE_MODEL = null;
}
