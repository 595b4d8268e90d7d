/*
 * Shows a prompt, in the Jester font, that asks whether to download extra files. The download
 * button opens TalkzillaDownloadActivity and the not-now button opens Dashboard. Either choice
 * finishes this prompt.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvino.talkzilla.R;

public class TalkzillaAskDownloadActivity extends Activity implements View.OnClickListener {
	
	@SuppressWarnings("unused") private final static String TAG = TalkzillaAskDownloadActivity.class.getSimpleName();
	
	private TextView mTitle, mDescription;
	private Button mDownloadBtn, mNotNowBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkzilla_ask_download);
		mTitle = (TextView) findViewById(R.id.title);
		mDescription = (TextView) findViewById(R.id.description);
		// The font is loaded from assets each time the screen is created, and the title and
		// description share it.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Jester.ttf");
		mTitle.setTypeface(tf);
		mDescription.setTypeface(tf);
		mDownloadBtn = (Button) findViewById(R.id.download_btn);
		mDownloadBtn.setOnClickListener(this);
		mNotNowBtn = (Button) findViewById(R.id.cancel_btn);
		mNotNowBtn.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.download_btn:
				Intent intent = new Intent(this, TalkzillaDownloadActivity.class);
				// CLEAR_TOP removes any activities above an existing instance of the target in the
				// task. finish() drops this prompt, so Back does not return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			
			case R.id.cancel_btn:
				// This reuses the intent variable declared in the first case, because all switch
				// cases share one scope.
				intent = new Intent(this, Dashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
		}
	}
	
}
