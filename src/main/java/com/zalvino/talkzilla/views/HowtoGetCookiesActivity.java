/*
 * Shows a static instructions page without a title bar: a title and three text blocks drawn in a
 * font loaded from the app's assets, plus a close button that finishes the activity. onStart and
 * onStop open and close an analytics session around the time the page is visible.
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

public class HowtoGetCookiesActivity extends Activity implements View.OnClickListener {
    @SuppressWarnings("unused")
	private static final String TAG = "HowtoGetCookiesActivity";  
   
    private Button mCloseBtn;
    private TextView mHowtoGetCookies1, mHowtoGetCookies2, mHowtoGetCookies3, mTitle;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.howto_get_cookies);		
		
		mCloseBtn = (Button) findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.title);
		mHowtoGetCookies1 = (TextView) findViewById(R.id.howto_get_cookies1);
		mHowtoGetCookies2 = (TextView) findViewById(R.id.howto_get_cookies2);
		mHowtoGetCookies3 = (TextView) findViewById(R.id.howto_get_cookies3);
		
		// The font is loaded from assets on every onCreate; createFromAsset fails if the file is
		// missing.
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/Jester.ttf");
		mTitle.setTypeface(tf);
		mHowtoGetCookies1.setTypeface(tf);
		mHowtoGetCookies2.setTypeface(tf);
		mHowtoGetCookies3.setTypeface(tf);
	}
    
    
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period is one session.
		FlurryAgent.onStartSession (this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();	
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession (this);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.close_button:
			finish();
			break;
		default:
			break;
		}
	}

}
