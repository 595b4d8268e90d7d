/*
 * A RelativeLayout that, once its XML children are inflated, caches its three text views and hands
 * them out through getters, so callers can fill an event row without looking the views up again.
 */
package com.zalvino.talkzilla.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.talkzilla.R;

/**
 *         view that just holds the Event History items
 * 
 */
public class EventHistoryView extends RelativeLayout {
	private String TAG = "EventHistoryView";

	private TextView mText1;
	private TextView mText2;
	private TextView mEventTime;

	public EventHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EventHistoryView(Context context) {
		this(context, null, 0);
	}

	public EventHistoryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Setting all ui views as fields
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The getters return null until onFinishInflate has run, and also when the inflated layout
		// lacks the matching id.
		mText1 = (TextView) findViewById(R.id.text1);
		mText2 = (TextView) findViewById(R.id.text2);
		mEventTime = (TextView) findViewById(R.id.time_info);
	}

	public TextView getText1() {
		return mText1;
	}

	public TextView getText2() {
		return mText2;
	}

	public TextView getEventTime() {
		return mEventTime;
	}

}
