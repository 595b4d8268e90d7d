package com.zalvino.talkzilla.utils;

import android.content.Context;

/**
 * Constants for push messages: payload keys, message kinds and registration settings.
 */
public final class GCMCommonUtilities {

	/**
	 * Keys of the fields carried in a push message's extras.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_BADGE = "badge";
	public static final String EXTRA_ALERT = "alert";
	public static final String EXTRA_COUNT = "count";
	public static final String EXTRA_NEW_MSG = "new";

    
    /**
     * Intent action used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    
    /**
     * Kinds of push message. Renaming a constant changes the string its name() returns.
     */
    public enum PushType{
    	CALL_RATE_UPDATE,
    	ACHIVEMENT,
    	ACHIEVEMENT_COMPLETE,
    	NOTIFICATION,
    	MESSAGE
    }

    /**
     * Currently does nothing.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
    }

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Server registration url
	public static final String SERVER_URL = "http://push-server.example:8080/TalkzillaServer";
}
