/*
 * Full-screen, untitled announcement shown for a reached level. The level taken from the intent
 * picks a discount image, a description and a mascot icon. Closing the screen, by its button or
 * the back key, clears TalkzillaActivity's bonus flag. If TalkzillaActivity has set its flag for
 * the download screen, that screen is opened once and the flag is cleared. A logout broadcast also
 * finishes the screen; its receiver lives from onCreate to onDestroy.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.utils.AppLog;

public class AdvanceNextLevelActivity extends Activity implements
		View.OnClickListener {
	public static final String LEVEL_KEY = "LEVEL_KEY"; // Integer representing the reached level.
	private static final String TAG = "AdvanceNextLevelActivity";

	private BroadcastReceiver mLogoutReceiver;

	private int mLevel;

	private TextView mTitle;
	private ImageView mDiscountImage;
	private ImageView mTzIcon;
	private Button mCloseBtn;
	private TextView mDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");

		mLogoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		registerReceiver(mLogoutReceiver, intentFilter);
		setContentView(R.layout.level_advance);
		// Get the level
		Bundle extras = getIntent().getExtras();
		// A missing extra or key leaves mLevel at 0, which selects the first case below.
		if (extras != null) {
			mLevel = extras.getInt(LEVEL_KEY);
		}

		mTitle = (TextView) findViewById(R.id.title);
		mDiscountImage = (ImageView) findViewById(R.id.discount_image);
		mTzIcon = (ImageView) findViewById(R.id.tz_icon);
		mCloseBtn = (Button) findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);
		mDescription = (TextView) findViewById(R.id.description);

		// The same asset font is applied to both the title and the description.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
		mTitle.setTypeface(tf);
		mDescription.setTypeface(tf);
		// Levels 0 to 3 select the 10, 15, 30 and all-10 discount resources. Any other value
		// leaves the layout's default images and text.
		switch (mLevel) {
		case 0:
			mDiscountImage.setImageResource(R.drawable.tz_discount10);
			mDescription.setText(R.string.discount_awarded_10);
			mTzIcon.setImageResource(R.drawable.tz_popup_junior);
			break;
		case 1:
			mDiscountImage.setImageResource(R.drawable.tz_discount15);
			mDescription.setText(R.string.discount_awarded_15);
			mTzIcon.setImageResource(R.drawable.tz_popup_teen);
			break;
		case 2:
			mDiscountImage.setImageResource(R.drawable.tz_discount30);
			mDescription.setText(R.string.discount_awarded_30);
			mTzIcon.setImageResource(R.drawable.tz_popup_adult);
			break;
		case 3:
			mDiscountImage.setImageResource(R.drawable.tz_discount_all10);
			mDescription.setText(R.string.discount_awarded_10all);
			mTzIcon.setImageResource(R.drawable.tz_popup_monster);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Unregister from receiving notifications
		if (mLogoutReceiver != null)
			unregisterReceiver(mLogoutReceiver);

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			// Reset on every close, whether or not the download screen follows.
			TalkzillaActivity.mBonusDisplayed = false;
			if (TalkzillaActivity.mNeedToDisplayDownloadScreen) {

				Intent intent = new Intent(this,
						TalkzillaAskDownloadActivity.class);
				// CLEAR_TOP reuses an instance of the download activity already in the task and
				// closes the activities above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Cleared right after starting, so each request opens the download screen only
				// once.
				TalkzillaActivity.mNeedToDisplayDownloadScreen = false;
			}
			this.finish();
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the announcement as its close button does, so the flags are reset too
		onClick(mCloseBtn);
	}
}
