/*
 * Shows the account settings screen: a header with the signed-in phone number, its country flag
 * and name, and the current balance, above a preference list loaded from XML. Taps on preference
 * rows go through onPreferenceTreeClick, which opens web pages in MyBrowser when a network is
 * available, launches other screens, or asks to confirm logout or exit. Taps on the account header
 * and the title-bar exit button go through onClick. Logout and exit share one teardown: log out of
 * the running WoowTalkService if it is logged in, stop the service, and broadcast a logout action.
 * After that, logout returns to the sign-up screens, while exit only sends the task to the back.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.phone.integration.Balance;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.BitmapHandler;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.MySherlockPreferenceActivity;
import com.zalvino.talkzilla.utils.Utility;
import com.zalvino.talkzilla.views.widget.IconPreferenceScreen;

/**
 * Implements View.OnClickListener so that both the account header and the title-bar exit button
 * are routed to the same onClick.
 */
public class SettingsActivity extends MySherlockPreferenceActivity implements
		View.OnClickListener{
	
	private static final String TAG = "SettingsActivity";
	
	private IconPreferenceScreen mAddCreditPrefScreen;
	private IconPreferenceScreen mAutorechargePrefScreen;
	private IconPreferenceScreen mCreditHistoryPrefScreen;
	private IconPreferenceScreen mCallHistoryPrefScreen;
	private IconPreferenceScreen mCallTypesPrefScreen;
	private IconPreferenceScreen mInviteFriendsPrefScreen;
	private IconPreferenceScreen mNotificationsPrefScreen;
	private IconPreferenceScreen mRateCallPrefScreen;
	private IconPreferenceScreen mHelpPrefScreen;
	private IconPreferenceScreen mLogoutPrefScreen;
	private IconPreferenceScreen mExitPrefScreen;
    private IconPreferenceScreen mTzRatesPrefScreen;
    
    private View mMyAccountLayout;
    private ImageView mCountryFlag;
    private TextView mPhoneNumber;
    private TextView mCountryName;
    
    /**
     * Holds the inflated title bar. It is static, so it is replaced on every onCreate and refers
     * to the bar of the most recently created instance.
     */
    public static View mCustomView;
    private ImageView mExitBtn;
	private TextView mCreditView;
	
	/**
	 * These keys must match the keys in R.xml.settings, because onCreate looks each one up and
	 * dereferences the result without a null check.
	 */
	public static final String PREF_ADD_CREDIT = "preference_add_credit";
	public static final String PREF_AUTORECHARGE = "preference_autorecharge";
	public static final String PREF_CREDIT_HISTORY = "preference_credit_history";
	public static final String PREF_CALL_HISTORY = "preference_call_history";
	public static final String PREF_CALL_TYPES = "preference_call_types";
	public static final String PREF_INVITE_FRIENDS = "preference_invite_friends";
	public static final String PREF_NOTIFICATION = "preference_notifications";
	public static final String PREF_RATE_LAST_CALL = "preference_rate_last_call";
	public static final String PREF_HELP = "preference_help";
	public static final String PREF_LOGOUT = "preference_logout";
	public static final String PREF_EXIT = "preference_exit";
	
	public static final int REQUEST_CODE_LOGOUT = 12345;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		addPreferencesFromResource(R.xml.settings);	
		
		setContentView(R.layout.settings_layout);
		
		mPhoneNumber = (TextView)findViewById(R.id.phone_number);
		mCountryFlag = (ImageView)findViewById(R.id.country_flag);
		mCountryName = (TextView)findViewById(R.id.country_name);
		// If no username is stored, the header keeps whatever the layout defines. If the number
		// maps to no country row, the flag and country name stay unset.
		String myPhoneNumber = AppUtils.getUsernameFromPrefs();
		if(!TextUtils.isEmpty(myPhoneNumber)){
			mPhoneNumber.setText(myPhoneNumber);
			String[] row = Country.getCountryRowByPhoneNumber(myPhoneNumber);
			if(row != null){
				// The flag bitmap is looked up by a resource name built from "m" plus column 3 of
				// the country row, and column 0 is shown as the country name.
				mCountryFlag.setImageBitmap(BitmapHandler.getInstance(this)
						.getResourceBitmap("m"+row[3]));
				mCountryName.setText(row[0]);
			}
		}
		
		mMyAccountLayout = findViewById(R.id.my_account_layout);
		mMyAccountLayout.setOnClickListener(this);
		// Below API 14 the action bar and the split action bar are given explicit opaque
		// background colors; on newer versions the theme's colors are left as they are.
		if (Build.VERSION.SDK_INT < 14) {
			// set up background color
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(0xFF0099CB));
			// set up background color of the split action bar
			getSupportActionBar().setSplitBackgroundDrawable(
					new ColorDrawable(0xFF007297));

		}

		// The title bar is inflated without a parent and then attached as a right-aligned custom
		// action bar view. setDisplayShowCustomEnabled(true) is what makes it appear.
		mCustomView = getLayoutInflater().inflate(R.layout.settings_title_bar, null);
		mExitBtn = (ImageButton)mCustomView.findViewById(R.id.exit_button);	
		mExitBtn.setOnClickListener(this);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setTitle(R.string.settings_title);
		
		// show the current balance
		mCreditView = (TextView)findViewById(R.id.credit_value);
		// The balance is read once, at creation, and only if the service instance exists;
		// otherwise the credit view keeps its layout text.
		if(WoowTalkService.GetService() != null){
			Balance balance = WoowTalkService.GetService().getCurrentBalance();
			String myCredit = AppUtils.getBalanceAsString(balance);
			mCreditView.setText(myCredit);
		}
		
		// set the icons manually
		Resources res = getResources();
		// findPreference returns null for a key missing from the loaded hierarchy, and the cast
		// requires the XML to declare each entry as an IconPreferenceScreen.
		mAddCreditPrefScreen = (IconPreferenceScreen) findPreference(PREF_ADD_CREDIT);
		mAddCreditPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_add_credit));
		mAutorechargePrefScreen = (IconPreferenceScreen) findPreference(PREF_AUTORECHARGE);
		mAutorechargePrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_autorecharge));
		mCreditHistoryPrefScreen = (IconPreferenceScreen) findPreference(PREF_CREDIT_HISTORY);
		mCreditHistoryPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_credit_history));
		mCallHistoryPrefScreen = (IconPreferenceScreen) findPreference(PREF_CALL_HISTORY);
		mCallHistoryPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_call_history));
		mCallTypesPrefScreen = (IconPreferenceScreen) findPreference(PREF_CALL_TYPES);
		mCallTypesPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_call_types));
		mInviteFriendsPrefScreen  = (IconPreferenceScreen) findPreference(PREF_INVITE_FRIENDS);
		mInviteFriendsPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_invite_friends));
		mNotificationsPrefScreen = (IconPreferenceScreen) findPreference(PREF_NOTIFICATION);
		mNotificationsPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_notifications));
		mRateCallPrefScreen = (IconPreferenceScreen) findPreference(PREF_RATE_LAST_CALL);
		mRateCallPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_ratecall));
		mHelpPrefScreen = (IconPreferenceScreen) findPreference(PREF_HELP);
		mHelpPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_help));
		mLogoutPrefScreen = (IconPreferenceScreen) findPreference(PREF_LOGOUT);
		mLogoutPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_logout));
		mExitPrefScreen = (IconPreferenceScreen) findPreference(PREF_EXIT);
		mExitPrefScreen.setIcon(res.getDrawable(R.drawable.ic_settings_exit));
	}

	@Override
	protected void onStart() {
		super.onStart();
		//Flurry stats
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();	
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		// The item is always reported as handled, whatever the superclass returned.
		super.onOptionsItemSelected(item);
		return true;
    }
	
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onPreferenceTreeClick(android.preference.PreferenceScreen, android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
		AppLog.d(TAG, "#### onPreferenceTreeClick(): pref = "+preference);
		// result stays false for every key handled in the branches above the final else. Only
		// logout, exit and any unlisted key reach super.onPreferenceTreeClick, and its value is
		// returned. For example, tapping Help returns false, while tapping Logout shows the dialog
		// and still returns super's result.
		boolean result = false;
		
		if(PREF_ADD_CREDIT.equals(preference.getKey())){
			// Each web-backed entry checks connectivity first and shows the no-connection dialog
			// instead of opening the browser.
			if (!Utility.networkAvailable(SettingsActivity.this)) {
				displayNoDataConnection();
			}
			else{
				Intent intent = new Intent(SettingsActivity.this,MyBrowser.class);
				// MyBrowser receives the page URL under "LINK" and the tapped preference's title
				// under "TITLE".
				intent.putExtra("LINK", DialerApplication.getInstance().getAddCreditPageURL());
				intent.putExtra("TITLE", preference.getTitle().toString());
				startActivity(intent);
			}
		}
		else if(PREF_AUTORECHARGE.equals(preference.getKey())){
			if (!Utility.networkAvailable(SettingsActivity.this)) {
				displayNoDataConnection();
			}
			else{
				Intent intent = new Intent(SettingsActivity.this,MyBrowser.class);
				intent.putExtra("LINK", DialerApplication.getInstance().getRechargePageURL());
				intent.putExtra("TITLE", preference.getTitle().toString());
				startActivity(intent);
			}
		}
		else if(PREF_CREDIT_HISTORY.equals(preference.getKey())){
			if (!Utility.networkAvailable(SettingsActivity.this)) {
				displayNoDataConnection();
			}
			else{
				// Only the credit history and call history entries log an analytics event.
				FlurryAgent.logEvent("settingsCreditHistory");
				Intent intent = new Intent(SettingsActivity.this,MyBrowser.class);
				intent.putExtra("LINK", DialerApplication.getInstance().getCreditHistoryPageURL());
				intent.putExtra("TITLE", preference.getTitle().toString());
				startActivity(intent);
			}
		}
		else if(PREF_CALL_HISTORY.equals(preference.getKey())){
			if (!Utility.networkAvailable(SettingsActivity.this)) {
				displayNoDataConnection();
			}
			else{
				FlurryAgent.logEvent("settingsCallHistory");
				Intent intent = new Intent(SettingsActivity.this,MyBrowser.class);
				intent.putExtra("LINK", DialerApplication.getInstance().getCallHistoryPageURL());
				intent.putExtra("TITLE", preference.getTitle().toString());
				startActivity(intent);
			}
		}
		else if(PREF_CALL_TYPES.equals(preference.getKey())){
			Intent intent = new Intent(SettingsActivity.this,CallTypesActivity.class);
			startActivity(intent);
		}
		else if(PREF_NOTIFICATION.equals(preference.getKey())){
			Intent intent = new Intent(SettingsActivity.this,NotificationsActivity.class);
			startActivity(intent);
		}
		else if(PREF_RATE_LAST_CALL.equals(preference.getKey())){
			Intent intent = new Intent(SettingsActivity.this,RateCallActivity.class);
			startActivity(intent);
		}
		else if(PREF_INVITE_FRIENDS.equals(preference.getKey())){
			Intent intent = new Intent(SettingsActivity.this,InviteFriendActivity.class);
			startActivity(intent);
		}	
		else if(PREF_HELP.equals(preference.getKey())){
			Intent intent = new Intent(SettingsActivity.this,HelpActivity.class);
			startActivity(intent);
		}	
		else{
			if(PREF_LOGOUT.equals(preference.getKey())){
				new AlertDialog.Builder(SettingsActivity.this)
		        .setTitle(R.string.alert)
		        .setMessage(R.string.logout_are_you_sure)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// log out and stop the service
						if (WoowTalkService.GetService() != null)
						{
							if (WoowTalkService.GetService().isLoggedIn())
								WoowTalkService.GetService().logout();

							if (DialerApplication.getInstance() != null)
								DialerApplication.getInstance().stopService(SettingsActivity.this);

						}
			            // This flag is stored before the broadcast goes out, so it is already set
			            // when receivers of the logout action run.
			            AppUtils.setBooleanToPrefs(SettingsActivity.this, "com.zalvino.phone.android.logged_out_on_purpose", true);
			            // let the service know that the user is logged out
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.zalvino.talkzilla.ACTION_LOGOUT");
						sendBroadcast(broadcastIntent);
						Intent loginIntent = new Intent(SettingsActivity.this,SignupTabsPager.class);
						// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
						// SignupTabsPager in the back stack, and finish() removes this screen as
						// well.
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(loginIntent);
						finish();
					}
		    	})
		    	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
					// The No button does nothing beyond the dialog's default dismissal.
					public void onClick(DialogInterface dialog, int whichButton) {	}
		    	}).create().show();
			}
			else if(PREF_EXIT.equals(preference.getKey())){
				displayExitDialog();
			}
			result = super.onPreferenceTreeClick(preferenceScreen, preference);
		}		
		return result;
	}
	
	
	/**
	 * Performs the same service teardown and broadcast as logout, but sets no logged-out flag and
	 * opens no sign-up screen. moveTaskToBack(true) sends the whole task to the background without
	 * finishing its activities.
	 */
	private void displayExitDialog() {
		new AlertDialog.Builder(SettingsActivity.this)
        .setTitle(R.string.alert)
        .setMessage(R.string.exit_are_you_sure)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				// log out and stop the service
				if (WoowTalkService.GetService() != null)
				{
					if (WoowTalkService.GetService().isLoggedIn())
						WoowTalkService.GetService().logout();

					if (DialerApplication.getInstance() != null)
						DialerApplication.getInstance().stopService(SettingsActivity.this);
				}
	            // let the service know that the user is logged out
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.zalvino.talkzilla.ACTION_LOGOUT");
				sendBroadcast(broadcastIntent);
				moveTaskToBack(true);
			}
    	})
    	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {	}
    	}).create().show();
	}

	private void displayNoDataConnection() {
		// Purely informational: both cancelling and OK only dismiss the dialog.
		new AlertDialog.Builder(SettingsActivity.this)
        .setTitle(R.string.alert)
        .setMessage(R.string.no_internet_connection_available)
        .setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {	}	
		})
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {	}
    	}).create().show();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The account header opens the account page like the web-backed preferences, but it takes
		// its browser title from a string resource rather than from a preference.
		case R.id.my_account_layout:
			if (!Utility.networkAvailable(this)) {
				displayNoDataConnection();
				return;
			}
			Intent intent = new Intent(this,MyBrowser.class);
			intent.putExtra("LINK", DialerApplication.getInstance().getMyAccountPageURL());
			intent.putExtra("TITLE", getString(R.string.preference_credit_account));
			startActivity(intent);
			break;
		case R.id.exit_button:
			displayExitDialog();
			break;
		default:
			break;
		}
		
	}
		

}
