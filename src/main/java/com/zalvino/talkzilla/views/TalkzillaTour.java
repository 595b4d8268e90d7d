package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalvino.talkzilla.R;

/**
 * "Take a tour" from the help screen: a few pages of text about the main screens and the
 * Talkzilla pet. Next shows the following page; on the last page the button closes the tour.
 */
public class TalkzillaTour extends Activity implements View.OnClickListener {

	private static final String PAGE_KEY = "PAGE_KEY";

	private TextView mTitle;
	private TextView mText;
	private Button mNextBtn;

	private String[] mTitles;
	private String[] mTexts;

	/**
	 * Index of the page shown, in R.array.tour_titles and R.array.tour_texts.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talkzilla_tour);

		mTitle = (TextView) findViewById(R.id.tour_title);
		mText = (TextView) findViewById(R.id.tour_text);
		mNextBtn = (Button) findViewById(R.id.next_button);
		mNextBtn.setOnClickListener(this);

		mTitles = getResources().getStringArray(R.array.tour_titles);
		mTexts = getResources().getStringArray(R.array.tour_texts);

		if (savedInstanceState != null) {
			mPage = savedInstanceState.getInt(PAGE_KEY);
		}
		showPage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PAGE_KEY, mPage);
	}

	/**
	 * Show page mPage; the button reads Close on the last one.
	 */
	private void showPage() {
		mTitle.setText(mTitles[mPage]);
		mText.setText(mTexts[mPage]);
		mNextBtn.setText(mPage < mTitles.length - 1 ? R.string.tour_next : R.string.tour_close);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			if (mPage < mTitles.length - 1) {
				mPage++;
				showPage();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

}
