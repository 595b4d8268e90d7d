/*
 * Settings screen for how calls are carried. Two switches choose between Wi-Fi or 3G and Wi-Fi
 * only, and a third turns local phone calls on. Switch states are loaded from the current user
 * held by the running service. Each change is written back to that user and passed to
 * Utility.updateUser. The local-calls controls are shown only when the user's number maps to the
 * Romania or US country row. An analytics session opens in onStart and closes in onStop.
 */
package com.zalvino.talkzilla.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.Utility;
import com.zalvino.talkzilla.views.widget.Switch;

public class CallTypesActivity extends MySherlockActivity implements
		CompoundButton.OnCheckedChangeListener {

	private Switch mWifi3gSwitch;
	private Switch mOnlyWifiSwitch;
	private Switch mLocalPhoneCallsSwitch;
	private TextView mLocalPhoneCallsLabel;
	private TextView mLocalPhoneCallsTitle;
	private TextView mLocalPhoneCallsSubtitle;

	private User mCurrentUser;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_types);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// startup the native custom action bar
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(
					new ColorDrawable(0xFF007297));
		}

		// The previous-arrow icon and an enabled home button make the app icon tappable; its
		// selection reaches onOptionsItemSelected, which passes it to the superclass.
		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		getSupportActionBar().setHomeButtonEnabled(true);

		this.setTitle(R.string.call_types_title);

		mWifi3gSwitch = (Switch) findViewById(R.id.wifi3g_switch);
		mWifi3gSwitch.setOnCheckedChangeListener(this);

		mOnlyWifiSwitch = (Switch) findViewById(R.id.only_wifi_switch);
		mOnlyWifiSwitch.setOnCheckedChangeListener(this);
		
		mLocalPhoneCallsSwitch = (Switch) findViewById(R.id.local_phone_calls_switch);
		mLocalPhoneCallsSwitch.setOnCheckedChangeListener(this);
		mLocalPhoneCallsLabel = (TextView) findViewById(R.id.local_phone_calls_label);
		mLocalPhoneCallsTitle = (TextView) findViewById(R.id.local_phone_calls_title);
		mLocalPhoneCallsSubtitle = (TextView) findViewById(R.id.local_phone_calls_subtitle);

		if (WoowTalkService.GetService() != null) {
			this.mCurrentUser = WoowTalkService.GetService().getCurrentUser();
		}

		// Without a current user, the switches and the local-calls visibility keep their layout
		// defaults.
		if (mCurrentUser != null) {
			// Both Wi-Fi switches come from the single isOnlyWiFi flag, so they always start as
			// opposites.
			mWifi3gSwitch.setChecked(!mCurrentUser.isOnlyWiFi());
			mOnlyWifiSwitch.setChecked(mCurrentUser.isOnlyWiFi());
			mLocalPhoneCallsSwitch.setChecked(mCurrentUser.isLocalPhoneCalls());
			// The username is looked up as a phone number. A null row, meaning no matching
			// country, hides the local-calls controls.
			String[] row = Country.getCountryRowByPhoneNumber(mCurrentUser.getUsername());
			// Entry 0 of the row is compared as a country name: "Romania" ignoring case, and the
			// US name exactly.
			if (row!= null && ("Romania".equalsIgnoreCase(row[0])||Country.US_NAME.equals(row[0]))) {
				mLocalPhoneCallsSwitch.setVisibility(View.VISIBLE);
				mLocalPhoneCallsLabel.setVisibility(View.VISIBLE);
				mLocalPhoneCallsTitle.setVisibility(View.VISIBLE);
				mLocalPhoneCallsSubtitle.setVisibility(View.VISIBLE);
			} else {
				mLocalPhoneCallsSwitch.setVisibility(View.GONE);
				mLocalPhoneCallsLabel.setVisibility(View.GONE);
				mLocalPhoneCallsTitle.setVisibility(View.GONE);
				mLocalPhoneCallsSubtitle.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each session opened here is ended in onStop, so every visible period gets one analytics
		// session.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Every item is handed to the superclass and reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.wifi3g_switch:
			// Turning one Wi-Fi switch flips the other, so the pair stays opposite. The only-Wi-Fi
			// flag is stored as the inverse of this switch.
			mOnlyWifiSwitch.setChecked(!isChecked);
			// Without a current user the switches still flip, but nothing is stored.
			if (mCurrentUser != null) {
				mCurrentUser.setOnlyWiFi(!isChecked);
				Utility.updateUser(this, mCurrentUser);
			}
			break;
		case R.id.only_wifi_switch:
			// Mirror of the case above: this switch's state is stored directly as the only-Wi-Fi
			// flag.
			mWifi3gSwitch.setChecked(!isChecked);
			if (mCurrentUser != null) {
				mCurrentUser.setOnlyWiFi(isChecked);
				Utility.updateUser(this, mCurrentUser);
			}
			break;
		// Local calls are independent of the Wi-Fi pair and are saved on their own.
		case R.id.local_phone_calls_switch:
			if (mCurrentUser != null) {
				mCurrentUser.setLocalPhoneCalls(isChecked);
				Utility.updateUser(this, mCurrentUser);
			}
			break;

		default:
			break;
		}

	}

}
