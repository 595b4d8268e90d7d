/*
 * Shows one achievement passed in through the intent, with a custom action bar that holds a share
 * button and a close button. Sharing goes through a FacebookFragment attached over the content
 * area. The current user, read from the running service, decides whether sharing proceeds or an
 * alert says posting is switched off. The screen finishes when the logout broadcast arrives; its
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zalvino.talkzilla.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Achievement;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockFragmentActivity;
import com.zalvino.talkzilla.views.widget.FacebookFragment;

public class AchievementDetailsActivity extends MySherlockFragmentActivity
		implements View.OnClickListener {

	protected static final String TAG = "AchievementDetailsActivity";

	private TextView mTextTitle;
	private TextView mTextDetails;
	private ImageButton mShareBtn;
	private ImageButton mCloseBtn;

	// Logout received
	private BroadcastReceiver mLogoutReceiver;
	/**
	 * Achievement read from the intent extras; null when none was passed.
	 */
	private Achievement mAchievement;

	private FacebookFragment facebookFragment;
	/**
	 * User from the running service, or null when the service is not available; it gates the share
	 * action.
	 */
	private User mCurrentUser;;
	/**
	 * Public and static, so it holds the most recently inflated title bar, and other classes can
	 * reach it; each onCreate overwrites it.
	 */
	public static View mCustomView;
	private TextView mActivityTitle;
	public static View mDividerShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action finishes the screen, so it closes together with the rest
		// of the app on logout.
		intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");

		mLogoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		registerReceiver(mLogoutReceiver, intentFilter);

		setContentView(R.layout.achievement_details);
		// Without extras or a TZ_ACHIEVEMENT_KEY entry, mAchievement stays null, and the texts and
		// share visibility keep their layout defaults.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAchievement = (Achievement) extras
					.getSerializable("TZ_ACHIEVEMENT_KEY");
		}

		// Prepare action bar
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// startup the native custom action bar
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(
					new ColorDrawable(0xFF007297));
		}

		// When the service is not running, mCurrentUser stays null, and pressing share goes no
		// further than setting the title.
		if (WoowTalkService.GetService() != null) {
			this.mCurrentUser = WoowTalkService.GetService().getCurrentUser();
		}

		// Inflated with a null parent, so the ActionBar LayoutParams given to setCustomView below
		// decide its size.
		mCustomView = getLayoutInflater().inflate(
				R.layout.achievement_details_title_bar, null);

		// This divider is always shown and hidden together with the share button.
		mDividerShare = (View) mCustomView.findViewById(R.id.divider_share);

		mActivityTitle = (TextView) mCustomView
				.findViewById(R.id.activity_title);
		mActivityTitle.setText(R.string.achievement_screen_title);

		mShareBtn = (ImageButton) mCustomView.findViewById(R.id.share_button);
		mShareBtn.setOnClickListener(this);

		mCloseBtn = (ImageButton) mCustomView.findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);

		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextDetails = (TextView) findViewById(R.id.text_details);

		// The custom bar fills the action bar and is right-aligned, and the home icon is hidden,
		// so the close button is the exit offered on the bar.
		getSupportActionBar().setCustomView(
				mCustomView,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		if (mAchievement != null) {
			mTextTitle.setText(mAchievement.getMessage());
			mTextDetails.setText(mAchievement.getDetails());
			// Status 1 shows the share button and its divider. Any other status hides them with
			// INVISIBLE, which keeps their space in the bar.
			if (mAchievement.getStatus() == 1) {
				mShareBtn.setVisibility(View.VISIBLE);
				mDividerShare.setVisibility(View.VISIBLE);
			} else {
				mShareBtn.setVisibility(View.INVISIBLE);
				mDividerShare.setVisibility(View.INVISIBLE);
			}
		}

		// On a fresh start, a new FacebookFragment is added over the content area. After
		// recreation, the fragment manager has already restored it, so it is looked up rather than
		// added a second time.
		if (savedInstanceState == null) {
			this.facebookFragment = new FacebookFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, this.facebookFragment).commit();
		} else {
			this.facebookFragment = (FacebookFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
	}

	@Override
	public void onDestroy() {
		// Unregister from receiving notifications
		if (mLogoutReceiver != null)
			unregisterReceiver(mLogoutReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			super.onOptionsItemSelected(item);
		}
		// Reports every item as handled, including those passed on to the superclass.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_button:
			// The title is handed over first, so both the share path and the login path see the
			// current achievement.
			facebookFragment.setAchievementTitle(mAchievement.getMessage());
			// With posting enabled, an open session shares at once and a closed one starts login
			// instead. With posting off, an alert is shown. A null user matches neither branch, so
			// nothing is shown.
			if (mCurrentUser != null && mCurrentUser.isPostFacebookOn()) {
				if (this.facebookFragment.isSessionOpened()) {
					AppLog.d(TAG, "##### session oppened. Call share");
					facebookFragment.proceedShare();
				} else {
					AppLog.d(TAG, "##### session not oppened");
					facebookFragment.proceedLogin();
				}
			} else if (mCurrentUser != null && !mCurrentUser.isPostFacebookOn()) {
				AppUtils.getAlertDialog(this, R.string.alert,
						R.drawable.icon_alert,
						R.string.posting_facebook_turned_off).show();
			}
			break;
		case R.id.close_button:
			finish();
			break;
		}

	}
}
