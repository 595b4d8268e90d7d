/*
 * Holds build-time flags, stored-setting key strings, broadcast action names, service endpoints
 * and tiered stage data shared across the app. The static final primitives and strings are
 * constant expressions that the Java compiler copies into every class that reads them, so changing
 * one means rebuilding those classes. The non-final public statics can be reassigned at runtime by
 * any code, and every reader then sees the new value.
 */
package com.zalvino.talkzilla.utils;

public class Constants {

	/**
	 * These flags are final, so branches guarded by them are fixed when the app is compiled.
	 */
	public static final boolean DEVELOPER_MODE = false;
	public static final boolean HOTDIAL_LIVE_MODE = true;
	public static final boolean PLAY_DIALPAD_SOUNDS = false;
	public static final String NOBEL_WEB_BUY_CREDIT	= "https://www.voiceprovider.example/buyCredit.htm";
	public static final String COMMUNIGATE_DOMAIN	= "voiceprovider.example";
	public static final String NOBEL_WEB_SITE_PUBLIC	= "http://www.voiceprovider.example/";
	public static final String NOBEL_WEB_SITE_SECURE	= "https://www.voiceprovider.example/";
	
	/**
	 * The XMPP host and port are fixed here with no runtime override.
	 */
	public static final String XMPP_HOST = "203.0.113.10";

	public static final int XMPP_PORT = 443;
	public static final int DEFAULT_HTTP_REQUEST_TRIES = 3;

	public static final int DEFAULT_VOIP_SETTING = 2;
	
	// Preference keys
	public static final String PREFSNAME = "com.zalvino.talkzilla.Controller";
	/**
	 * Changing any key string means lookups with the new string no longer find values saved under
	 * the old one.
	 */
	public static final String PREF_DEFAULT_USERNAME		= "com.zalvino.phone.android.default_username";
	public static final String PREF_DEFAULT_PASSWORD		= "com.zalvino.phone.android.default_password";
	public static final String PREF_DEFAULT_USERID			= "com.zalvino.phone.android.default_userid";
	public static final String PREF_DEFAULT_PRODUCT			= "com.zalvino.phone.android.default_product";
	public static final String PREF_EULA_ACCEPTED			= "com.zalvino.phone.android.eula_accepted";
	public static final String PREF_NEW_VERSION_ALREADY_SHOWN= "com.zalvino.phone.android.new_version_already_shown";
	public static final String PREF_ANIM_DOWNLOADED 		= "com.zalvino.phone.android.anim_downloaded";
	public static final String PREF_HOTDIAL_EXPLANATION_DO_NOT_ASK = "com.zalvino.phone.android.hotdial_explanation_do_not_ask";
	public static final String PREF_TALKZILLA_CONTACTS_SYNCHRONIZED= "com.zalvino.phone.android.talkzilla_contacts_synchronized";
	public static final String PREF_CALLS_FROM_LATEST_RATED_CALL			= "com.zalvino.phone.android.calls_from_latest_rated_call";	
	public static final String PREF_LAST_RATED_CALL_START_TIME			= "com.zalvino.phone.android.last_rated_call_start_time";	
	public static final String PREF_GCM_REGID 				= "com.zalvino.phone.android.gcm_regid";
	public static final String PREF_LOGGED_OUT_ON_PURPOSE 	= "com.zalvino.phone.android.logged_out_on_purpose";
	public static final String PREF_LAST_CALL_START_TIME 	= "com.zalvino.phone.android.last_call_start_time";
	public static final String PREF_LAST_CALL_DURATION 		= "com.zalvino.phone.android.last_call_duration";
	public static final String PREF_LAST_CALL_NUMBER 		= "com.zalvino.phone.android.last_call_number";

	// -------------------------------------------
	// Intents
	public static final String EVENT_LOGIN_SUCCESS = "com.zalvino.talkzilla.utils.EVENT_LOGIN_SUCCESS";
	public static final String EVENT_LOGIN_NOT_SUCCESSFUL = "com.zalvino.talkzilla.utils.EVENT_LOGIN_NOT_SUCCESSFUL";
	public static final String EVENT_CONTACTS_LIST_RECEIVED = "com.zalvino.talkzilla.utils.EVENT_CONTACTS_LIST_RECEIVED";
	public static final String EVENT_COPY_NUMBER_TO_DIALPAD = "com.zalvino.talkzilla.utils.EVENT_COPY_NUMBER_TO_DIALPAD";
	public static final String EVENT_CONTACT_REQUEST_RECEIVED = "com.zalvino.talkzilla.utils.EVENT_CONTACT_REQUEST_RECEIVED";

	// -------------------------------------------
	public static final String PREF_PHONE_NUMBER = "preference_phone_number";
	public static final String PREF_CHANGE_PIN_NUMBER = "preference_change_pin_number";
	public static final String PREF_CHANGE_ACCESS_NUMBER = "preference_change_access_number";
	public static final String PREF_CREDIT_HISTORY = "preference_credit_history";
	public static final String PREF_PINLESS_DIALING = "preference_pinless_dialing";
	public static final String PREF_VOIP_SETTING = "preference_voip_setting";
	public static final String PREF_CHANGE_PRODUCT = "preference_change_product";
	public static final String PREF_ADD_CREDIT = "preference_add_credit";
	public static final String PREF_AUTO_RECHARGE = "preference_auto_recharge";
	public static final String PREF_AUTO_RECHARGE_ENABLE = "preference_auto_recharge_enable";
	public static final String PREF_AUTO_RECHARGE_AMOUNT = "preference_auto_recharge_amount";
	public static final String PREF_AUTO_RECHARGE_MINIMUM_BALANCE = "preference_auto_recharge_minimum_balance";
	public static final String PREF_HELP = "preference_help";
	public static final String PREF_SETTINGS = "preference_settings";
	public static final String PREF_EXIT_APP = "preference_exit_app";

	// Nobelservices
	public static final String NOBELSERVICES_WEB_SITE = "https://webservice.accounts.example/webservice-5.0/";
	/**
	 * Each endpoint repeats the NOBELSERVICES_WEB_SITE prefix literally rather than concatenating
	 * it, so moving the service means editing every line; all of them end with a slash.
	 */
	public static final String NOBELSERVICES_CONTACT = "https://webservice.accounts.example/webservice-5.0/contact/";
	public static final String NOBELSERVICES_ACCOUNT = "https://webservice.accounts.example/webservice-5.0/account/";
	public static final String NOBELSERVICES_GROUP = "https://webservice.accounts.example/webservice-5.0/group/";
	public static final String NOBELSERVICES_BALANCE = "https://webservice.accounts.example/webservice-5.0/balance/";
	public static final String NOBELSERVICES_REAL_TIME_BALANCE = "https://webservice.accounts.example/webservice-5.0/realTimeBalance/";

	/**
	 * The path begins with a separator, so joining it to a base that already ends in a slash
	 * doubles the separator.
	 */
	public static final String KG_FILE_NAME = "/Android/data/.google_config_";
	
	// Contact groups names
	public static final String ADDRESSBOOK_GROUP_NAME = "Addressbook";
	public static final String DIALER_GROUP_NAME = "My friends";
	public static long GET_BALANCE_TIME_INTERVAL = 180000L;
	
	public static String SMS_FROM_NUMBER = "15550100123";
	public static String SMS_BODY_START_TEXT = "TZ password : ";
	
	public static final int DEFAULT_RECHARGE_AMOUNT = 20;
	public static final int DEFAULT_MINIMUM_BALANCE = 10;

	public static int TZ_IDLE_REPETINION = 3;
	/**
	 * Both arrays hold five entries, and the limits rise from 0 to 5000; any caller can overwrite
	 * their elements in place.
	 */
	public static int[] tzStageLimits = {0, 250, 600, 1300, 5000};
	public static String[] tzStageNames = {"Baby", "Junior", "Teen", "Adult", "Monster"};

}
