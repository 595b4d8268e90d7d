/*
 * Builds a phone number from keypad taps and a chosen country, then starts an outgoing call.
 * onCreate fills the country from saved state, from a number passed in or from the user's own
 * number; the country button opens CountriesActivity and onActivityResult applies its answer; the
 * keys and delete edit the number field; call joins prefix and digits and chooses how the call is
 * routed. The three country fields are shared by setCountry, onSaveInstanceState and call, and
 * setCountry always updates them together with the button and flag.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.BitmapHandler;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.Utility;

/**
 * Dials a number: a keypad, the number field, the country of the number and a Call button. The
 * full number is the country prefix followed by the digits typed. A number passed through
 * NUMBER_KEY (international digits, as CallActivity sends back an invalid number) is split into
 * its country and the rest. The call goes through CallActivity the same way ViewRatesActivity
 * does it.
 */
public class DialpadActivity extends MySherlockActivity implements View.OnClickListener {

	protected static final String TAG = "DialpadActivity";

	/**
	 * key for the number to show when the screen opens
	 */
	public static final String NUMBER_KEY = "NUMBER_KEY";

	/**
	 * The keypad buttons and the character each one adds, in the same order.
	 */
	private static final int[] KEY_IDS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
			R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound };
	/**
	 * Read by a key's position in KEY_IDS, so both must keep the same length and order: the third
	 * id, R.id.two, adds '2'.
	 */
	private static final String KEY_CHARS = "0123456789*#";

	private EditText mPhoneNumberView;
	private Button mCountryBtn;
	private ImageView mCountryFlag;
	private Button mCallBtn;
	private Button mDeleteBtn;

	/**
	 * The chosen country: the prefix is digits only ("1" for Canada); all three are null when no
	 * country is chosen.
	 */
	private String mCountryName;
	private String mCountryFlagName;
	private String mCountryPrefix;

	private BroadcastReceiver mLogoutReceiver;
	/**
	 * Filled by loadCallOptions at the end of onCreate and read by the call-through dialog in
	 * call.
	 */
	private InviteFriendActivity.InviteOption[] callOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen closes on logout like the other screens.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");

		mLogoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mLogoutReceiver, filter);

		setContentView(R.layout.dialpad);

		// Action bar colors for devices before Ice Cream Sandwich
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
		}

		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.dialpad_label);

		mPhoneNumberView = (EditText) findViewById(R.id.phone_number);
		mCountryFlag = (ImageView) findViewById(R.id.country_flag);

		mCountryBtn = (Button) findViewById(R.id.country_button);
		mCountryBtn.setOnClickListener(this);

		mDeleteBtn = (Button) findViewById(R.id.delete_button);
		mDeleteBtn.setOnClickListener(this);

		mCallBtn = (Button) findViewById(R.id.call_button);
		mCallBtn.setOnClickListener(this);

		// All twelve keys share onClick, which maps a key's id back to its character.
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		// After a restore the extras are not read again, so a passed number is split only on the
		// first creation.
		if (savedInstanceState != null) {
			// The number field keeps its own text; only the country is restored here.
			setCountry(savedInstanceState.getString(CountriesActivity.COUNTRY_NAME_KEY),
					savedInstanceState.getString(CountriesActivity.FLAG_NAME_KEY),
					savedInstanceState.getString(CountriesActivity.COUNTRY_PREFIX_KEY));
		} else {
			String number = null;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				number = AppUtils.getDigits(extras.getString(NUMBER_KEY));
			}

			if (!TextUtils.isEmpty(number)) {
				// A passed number is international: its leading digits give the country.
				String[] row = Country.getCountryRowByPhoneNumber(number);
				if (row != null) {
					String prefix = row[3].replace("_", "");
					setCountry(row[0], "m" + row[3], prefix);
					// Example: with a column 3 of "1" and the number "15551234", the flag is "m1",
					// the prefix "1" and the field shows "5551234".
					number = number.substring(prefix.length());
				} else {
					// With no matching row the whole number stays in the field and no country is
					// shown.
					setCountry(null, null, null);
				}
				mPhoneNumberView.setText(number);
			} else {
				// Without a number the user's own country is the default, as in the settings header.
				String[] row = Country.getCountryRowByPhoneNumber(AppUtils.getUsernameFromPrefs());
				// The stored username is matched as a phone number; no match leaves the
				// select-country label.
				if (row != null) {
					setCountry(row[0], "m" + row[3], row[3].replace("_", ""));
				} else {
					setCountry(null, null, null);
				}
			}
		}

		// Runs on every creation, restored or not, since callOptions is not saved.
		loadCallOptions();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Null fields are saved as null, which restores the no-country state.
		outState.putString(CountriesActivity.COUNTRY_NAME_KEY, mCountryName);
		outState.putString(CountriesActivity.FLAG_NAME_KEY, mCountryFlagName);
		outState.putString(CountriesActivity.COUNTRY_PREFIX_KEY, mCountryPrefix);
	}

	@Override
	public void onDestroy() {
		if (mLogoutReceiver != null) {
			unregisterReceiver(mLogoutReceiver);
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item, the home icon included, is reported handled whatever the superclass returns.
		super.onOptionsItemSelected(item);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// CountriesActivity answers with its request code as the result code.
		if (requestCode == CountriesActivity.COUNTRY_SELECTION_REQUEST_CODE
				&& resultCode == CountriesActivity.COUNTRY_SELECTION_REQUEST_CODE && data != null) {
			// Any other result code, such as a cancel, or a result without data leaves the country
			// as it was.
			setCountry(data.getStringExtra(CountriesActivity.COUNTRY_NAME_KEY),
					data.getStringExtra(CountriesActivity.FLAG_NAME_KEY),
					data.getStringExtra(CountriesActivity.COUNTRY_PREFIX_KEY));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.country_button:
			// The answer comes back through onActivityResult under the same request code.
			startActivityForResult(new Intent(this, CountriesActivity.class),
					CountriesActivity.COUNTRY_SELECTION_REQUEST_CODE);
			break;
		case R.id.delete_button:
			Editable text = mPhoneNumberView.getText();
			if (text.length() > 0) {
				// Removes the last character whatever the cursor position; an empty field is left
				// alone.
				text.delete(text.length() - 1, text.length());
			}
			break;
		case R.id.call_button:
			call();
			break;
		default:
			// An id not in KEY_IDS matches no entry and adds nothing.
			for (int i = 0; i < KEY_IDS.length; i++) {
				if (KEY_IDS[i] == v.getId()) {
					mPhoneNumberView.getText().append(KEY_CHARS.charAt(i));
					break;
				}
			}
			break;
		}
	}

	/**
	 * Shows the chosen country on the country button, with its flag; a null name shows the
	 * "Select country" label and no flag.
	 */
	private void setCountry(String name, String flagName, String prefix) {
		mCountryName = name;
		mCountryFlagName = flagName;
		mCountryPrefix = prefix;

		if (name != null) {
			// Example: the name "Canada" with prefix "1" shows "Canada (+1)".
			mCountryBtn.setText(name + " (+" + prefix + ")");
			mCountryFlag.setImageBitmap(BitmapHandler.getInstance(this).getResourceBitmap(flagName));
			mCountryFlag.setVisibility(View.VISIBLE);
		} else {
			mCountryBtn.setText(R.string.select_country);
			mCountryFlag.setVisibility(View.GONE);
		}
	}

	/**
	 * Calls the country prefix followed by the typed digits through CallActivity. Users with
	 * local phone calls on choose between an internet call and a local access number first.
	 */
	private void call() {
		String digits = AppUtils.getDigits(mPhoneNumberView.getText().toString());
		// Example: prefix "44" and typed "2071" give "442071"; with no country the typed digits go
		// alone.
		String number = (mCountryPrefix != null ? mCountryPrefix : "") + digits;

		// The number's validity is CallActivity's check, which sends an invalid one back here.
		if (TextUtils.isEmpty(digits)) {
			// Only the typed part is checked, so a country prefix alone does not count as a
			// number.
			Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_LONG).show();
			return;
		}

		AppLog.d(TAG, "call number - " + number);

		// Final so the dialog listener can add the routing extra and start it later.
		final Intent intent = new Intent(this, CallActivity.class);
		// If CallActivity is already in this task, the activities above it are closed and it
		// receives this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
		// The extras use literal keys; this one has the same text as this class's NUMBER_KEY.
		intent.putExtra("NUMBER_KEY", number);

		User currentUser = null;
		// When the service is not running, currentUser stays null and the routing choice is
		// skipped.
		if (WoowTalkService.GetService() != null)
			currentUser = WoowTalkService.GetService().getCurrentUser();

		if (currentUser != null && currentUser.isLocalPhoneCalls()) {
			// Offline, the internet option is not offered and the call goes straight through local
			// access.
			if (!Utility.networkAvailable(this)) {
				intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
				startActivity(intent);
			} else {
				ListAdapter adapter = new InviteFriendActivity.InviteOptionAdapter(this,
						R.layout.call_through_option_row, callOptions);

				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(getString(R.string.call_through_options_popup_title, ""));
				// -1 preselects no row; which is the row tapped, an index into callOptions.
				ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The route follows each option's val, not its position in the list.
						switch (callOptions[which].val) {
						case 0: // internet
							intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.WIFI);
							startActivity(intent);
							break;
						case 1: // local access
							intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
							startActivity(intent);
							break;
						default:
							break;
						}

						// Dismissed after any choice; for the two known vals startActivity has
						// already run.
						dialog.dismiss();
					}
				});
				ad.show();
			}
		} else {
			startActivity(intent);
		}
	}

	/**
	 * The val fields set here must match the cases in the call-through dialog in call().
	 */
	private void loadCallOptions() {

		// Two entries, internet with val 0 and local access with val 1, in the order the dialog
		// lists them.
		callOptions = new InviteFriendActivity.InviteOption[2];

		callOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_internet_option_title),
				getString(R.string.call_through_internet_option_subtitle),
				0, getResources().getDrawable(R.drawable.ic_wifi));

		callOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_local_access_option_title),
				getString(R.string.call_through_local_access_option_subtitle),
				1, getResources().getDrawable(R.drawable.ic_access_number));
	}

}
