/*
 * Shows a full-screen tutorial page with no title bar, draws its five explanation texts in a font
 * loaded from the app's assets, and closes when the close button is tapped. An analytics session
 * runs from onStart to onStop.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;

public class TalkzillaTutorialActivity extends Activity implements View.OnClickListener {

	private Button mCloseBtn;

	private TextView mFeedExplained;

	private TextView mMoreCookiesExplained;

	private TextView mRankExplained;

	private TextView mInviteExplained;

	private TextView mInteractCharacterExplained;

	public static final String LEVEL_KEY = "LEVEL_KEY";

	private static final String TAG = "TalkzillaTutorialActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; Android rejects the
		// request once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tz_tutorial);
		mCloseBtn = (Button) findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);


		mFeedExplained = (TextView) findViewById(R.id.feed_explained);
		mMoreCookiesExplained = (TextView) findViewById(R.id.more_cookies_explained);
		mRankExplained = (TextView) findViewById(R.id.rank_explained);
		mInviteExplained = (TextView) findViewById(R.id.invite_explained);
		mInteractCharacterExplained = (TextView) findViewById(R.id.interact_character_explained);

		// The font is loaded once from assets, and the same Typeface is shared by all five text
		// views.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");

		mFeedExplained.setTypeface(tf);
		mMoreCookiesExplained.setTypeface(tf);
		mRankExplained.setTypeface(tf);
		mInviteExplained.setTypeface(tf);
		mInteractCharacterExplained.setTypeface(tf);



	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session that onStop ends, so each visible period of the tutorial is
		// one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the close button is registered with this listener, and it simply ends the activity.
		case R.id.close_button:
			finish();
			break;
		default:
			break;
		}

	}


}
