/*
 * Shows the details of one level (0 to 4): a title, an icon and a text, chosen from the level
 * passed in the intent. The action bar shows a custom title view whose close button finishes the
 * screen. The switch button and its arrow appear only when the shown level is not above the real
 * level and differs from the current one. Pressing switch logs an analytics event for the level,
 * asks the StateMachine to switch to it and closes the screen. A FlurryAgent session is started in
 * onStart and ended in onStop.
 */
package com.zalvino.talkzilla.views;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.MySherlockActivity;

public class LifelineDetailsActivity extends MySherlockActivity implements View.OnClickListener {

	private static final String TAG = "LifelineDetailsActivity";

	/**
	 * Level shown on this screen; it selects the texts and images and is the target of a switch.
	 */
	private int mLevel;
	/**
	 * Levels above this one are shown without the switch button.
	 */
	private int mRealLevel;
	/**
	 * -1 means there is no last known level, so the visibility check compares against mRealLevel
	 * instead.
	 */
	private int mLastKnownLevel;

	private ImageButton mCloseBtn;
	private TextView mActivityTitle;
	private TextView mTextDetails;
	private Button mSwitchBtn;
	private ImageView mArrowIcon;
	private ImageView mTzIcon;
	public View mCustomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lifeline_details);

		// Without extras all three levels stay 0, so level 0 is shown and the switch is hidden,
		// because 0 is not -1 and equals mLevel.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mLevel = extras.getInt("TZ_LEVEL_KEY");
			mRealLevel = extras.getInt("TZ_REAL_LEVEL_KEY");
			mLastKnownLevel = extras.getInt("TZ_LAST_KNOWN_LEVEL_KEY");
		}

		// set actionbar background
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
		}

		mCustomView = getLayoutInflater().inflate(R.layout.lifeline_details_title_bar, null);
		mActivityTitle = (TextView) mCustomView.findViewById(R.id.activity_title);
		// This title is replaced in the switch below for levels 0 to 4 and stays only for other
		// values.
		mActivityTitle.setText(R.string.achievement_screen_title);
		mCloseBtn = (ImageButton) mCustomView.findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);

		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
						Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		mSwitchBtn = (Button) findViewById(R.id.switch_btn);
		mSwitchBtn.setOnClickListener(this);
		mArrowIcon = (ImageView) findViewById(R.id.arrow_icon);
		mTzIcon = (ImageView) findViewById(R.id.tz_icon);
		mTextDetails = (TextView) findViewById(R.id.text_details);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
		mTextDetails.setTypeface(tf);

		// determine the visibility of the switch button
		AppLog.d(TAG, "##### mRealLevel = " + mRealLevel + ", mLevel = " + mLevel + ", mLastKnownLevel = "
				+ mLastKnownLevel);
		// Example: real 2 and level 3 hide the button. Real 3, level 1 and last known -1 show it
		// (3 != 1). Last known 1 hides it again.
		if (mRealLevel < mLevel) {
			mSwitchBtn.setVisibility(View.INVISIBLE);
			mArrowIcon.setVisibility(View.INVISIBLE);
		} else if (mLastKnownLevel != -1 ? mLastKnownLevel == mLevel : mRealLevel == mLevel) {
			mSwitchBtn.setVisibility(View.INVISIBLE);
			mArrowIcon.setVisibility(View.INVISIBLE);
		} else {
			mSwitchBtn.setVisibility(View.VISIBLE);
			mArrowIcon.setVisibility(View.VISIBLE);
		}

		// Levels outside 0 to 4 leave the icon and details text as the layout defines them.
		switch (mLevel) {
			case 0:
				mActivityTitle.setText(R.string.level_baby);
				mTzIcon.setImageResource(R.drawable.tz_details_baby);
				mTextDetails.setText(R.string.baby_details);
				break;
			case 1:
				mActivityTitle.setText(R.string.level_junior);
				mTzIcon.setImageResource(R.drawable.tz_details_junior);
				mTextDetails.setText(R.string.junior_details);
				break;
			case 2:
				mActivityTitle.setText(R.string.level_teen);
				mTzIcon.setImageResource(R.drawable.tz_details_teen);
				mTextDetails.setText(R.string.teen_details);
				break;
			case 3:
				mActivityTitle.setText(R.string.level_adult);
				mTzIcon.setImageResource(R.drawable.tz_details_adult);
				mTextDetails.setText(R.string.adult_details);
				break;
			case 4:
				mActivityTitle.setText(R.string.level_monster);
				mTzIcon.setImageResource(R.drawable.tz_details_monster);
				mTextDetails.setText(R.string.monster_details);
				break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// See if this is for the action bar
		switch (item.getItemId()) {

			case android.R.id.home:
				// force back to previous screen
				finish();
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}

		// Returns true for every item, including those passed to super.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_button:
				finish();
				break;
			case R.id.switch_btn:
				switch (mLevel) {
					case 0:
						FlurryAgent.logEvent("myTZSwitchBaby");
						break;
					case 1:
						FlurryAgent.logEvent("myTZSwitchJunior");
						break;
					case 2:
						FlurryAgent.logEvent("myTZSwitchTeen");
						break;
					case 3:
						FlurryAgent.logEvent("myTZSwitchAdult");
						break;
					case 4:
						FlurryAgent.logEvent("myTZSwitchMonster");
						break;
				}
				// A level outside 0 to 4 logs no event but is still passed to switchStage.
				StateMachine.getInstance().switchStage(mLevel);
				finish();
				break;
		}
	}
}
