/*
 * Lets the user rate the most recent call with a star rating and an optional comment. The last
 * call's number and start time are read from preferences. Rating is refused if there is no call or
 * the call is already rated, and the user is told when there is no network. Otherwise a
 * RateCallRecord is sent by PUT in an AsyncTask behind a progress dialog. On success the activity
 * records that call's start time as rated, resets the calls-since-rating counter and finishes; a
 * failure shows an alert and leaves the screen open for another try. Moving the rating bar updates
 * a text describing the chosen rating.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zalvino.phone.integration.Call;
import com.zalvino.phone.integration.RateCallRecord;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;
import java.util.Calendar;

public class RateCallActivity extends MySherlockActivity implements View.OnClickListener,
	RatingBar.OnRatingBarChangeListener {
	protected static final String TAG = "RateCallActivity";
	private RatingBar mRatingBar;
	private TextView mRateDescription;
	private Button mRateBtn;
	private EditText mComment;
	/**
	 * Kept in a field so onDestroy can dismiss it if the upload is still running.
	 */
	private ProgressDialog mRateDialog;
	/**
	 * Set in onDestroy and checked by the upload callback before it shows an error alert.
	 */
	private boolean mDestroyed;
	
	/* (non-Javadoc)
	 * @see com.zalvino.talkzilla.utils.MySherlockActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_call);
		
		// Background colors for the action bar
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
		}

		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);		
		getSupportActionBar().setHomeButtonEnabled(true);

		setTitle(R.string.rate_call_title);
		
		mRatingBar = (RatingBar)findViewById(R.id.ratingbar);
		mRatingBar.setOnRatingBarChangeListener(this);

		mRateDescription = (TextView)findViewById(R.id.rate_description);
		mComment = (EditText)findViewById(R.id.comment);
		
		mRateBtn = (Button)findViewById(R.id.rate_button);
		mRateBtn.setOnClickListener(this);
		
		// Shows the description for the rating bar's initial value before the user touches it.
		updateText(mRatingBar.getRating());
	}
	
    @Override
	protected void onDestroy() {
		mDestroyed = true;
		if (mRateDialog != null)
			mRateDialog.dismiss();
		super.onDestroy();
	}

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);        

        return true;
    }

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rate_button:
				sendRateCallRecord();
				break;
		}
	}

	private void sendRateCallRecord() {
		if (DialerApplication.getInstance() != null) {
			// An empty default means no call was stored, which leads to the no-call toast below.
			final String lastCallNumber = AppUtils.getStringFromPrefs(DialerApplication.getInstance(),
					"com.zalvino.phone.android.last_call_number", "");
			final long lastCallStartTime = AppUtils.getLongFromPrefs(DialerApplication.getInstance(),
					"com.zalvino.phone.android.last_call_start_time", 0);
			long lastRatedCallStartTime = AppUtils.getLongFromPrefs(DialerApplication.getInstance(),
					"com.zalvino.phone.android.last_rated_call_start_time", 0);
			
			if (TextUtils.isEmpty(lastCallNumber)) {
				Toast.makeText(this, R.string.rate_call_no_call_found, Toast.LENGTH_LONG).show();
			} else if (lastCallStartTime == lastRatedCallStartTime) {
				Toast.makeText(this, R.string.rate_call_already_rated, Toast.LENGTH_LONG).show();
			} else if (!Utility.networkAvailable(this)) {
				// Passing 0 for the icon shows the no-network alert without an icon.
				AppUtils
						.getAlertDialog(this, R.string.no_network_title, 0,
								R.string.rate_call_no_net).show();
			} else {
				// The comment is captured as a final string so the background task can send it.
				final String comment = mComment.getText().toString();
				
				//Send to backend
				final ProgressDialog dialog = mRateDialog = ProgressDialog.show(this, "", getResources().getText(
						R.string.rate_call_in_progress), true);
				new AsyncTask<Void, Void, Void>() {
					private boolean exceptionOccured;
		
					@Override
				    protected void onPreExecute() {
				        super.onPreExecute();
				    }
					
					@Override
					protected void onPostExecute(Void result2) {
						// A missing resource while dismissing or showing the result is caught and
						// ignored.
						try {
							dialog.dismiss();
							if (exceptionOccured){
								if (!mDestroyed)
									AppUtils.getAlertDialog(RateCallActivity.this, R.string.alert,
											R.drawable.icon_alert, RateCallActivity.this.getString(R.string.rate_call_error)).show();
							} else {
								AppLog.d(TAG, "All ok with sending rate call record.");
								Toast.makeText(RateCallActivity.this, R.string.rate_call_thanks, Toast.LENGTH_LONG).show();
								// Resets the calls-since-rating counter and records this start
								// time, so a second press hits the already-rated branch.
								AppUtils.setLongToPrefs(DialerApplication.getInstance(), 
										"com.zalvino.phone.android.calls_from_latest_rated_call", 0);
								AppUtils.setLongToPrefs(DialerApplication.getInstance(), 
										"com.zalvino.phone.android.last_rated_call_start_time", 
										lastCallStartTime);
								
								// Only a successful upload closes the screen; on error the user
								// stays and can try again.
								finish();
							}
						} catch (Resources.NotFoundException e) {}
					}
					
				    @Override
				    protected void onCancelled() {}
		
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The username is appended directly to the rate call base URL, with no
							// trailing slash.
							URL sendRateCallRecordURL = new URL(DialerApplication.getInstance().
									getRateCallRecordURL() + AppUtils.getUsernameFromPrefs());
							AppLog.d(TAG, "###### URL PUT = " + sendRateCallRecordURL);
							RateCallRecord rate = new RateCallRecord();
							// The rating is cast to int, so 3.5 stars is sent as level 3.
							rate.setLevel((int)mRatingBar.getRating());
							
							Call call = new Call();
							call.setAnsweredDuration(AppUtils.getLongFromPrefs(DialerApplication.getInstance(),
									"com.zalvino.phone.android.last_call_duration", 0));
							call.setCallType(Call.TYPE.INITIATED);
							call.setNumber(lastCallNumber);
							Calendar cal = Calendar.getInstance();
							// The start time is read from preferences again here, not taken from
							// the captured lastCallStartTime.
							long timeInMillis = AppUtils.getLongFromPrefs(DialerApplication.getInstance(),
									"com.zalvino.phone.android.last_call_start_time", 0);
							// Subtracts the zone offset in effect at that instant; with an offset
							// of one hour (3600000 ms) the date sent is 3600000 ms earlier than
							// the stored time.
							cal.setTimeInMillis(timeInMillis - cal.getTimeZone().getOffset(timeInMillis));							
							call.setDate(cal.getTime());
							rate.setCallRecord(call);
							
							rate.setComment(comment);
							// A null response or one of another type counts as success; error
							// fields or a message become an exception that marks the upload as
							// failed.
							Object response = RESTfullClient.getClient().PUT(rate, sendRateCallRecordURL, RateCallRecord.class);
							if (response != null && response instanceof RateCallRecord) {
								rate = (RateCallRecord)response;
								if (rate.getFieldErrors() != null || rate.getErrorMessage() != null)
									throw new AppException(
											getResources().getString(R.string.rate_call_error));
							} 								
						} catch (Exception e) {
							exceptionOccured = true;
							AppLog.e(TAG, "", e);
						}
						return null;
					}
				}.execute();
			}
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		updateText(rating);
	}

	/**
	 * Shows the description matching the given rating.
	 */
	private void updateText(float rating) {
		String txt = null; 
		// The rating is truncated, so 2.5 shows the case 2 text; a value outside 0 to 5 leaves txt
		// null, which clears the description.
		switch((int)rating) {
			case 0:
				txt = getString(R.string.very_bad);
				break;
			case 1:
				txt = getString(R.string.rate_call_terrible);
				break;
			case 2:
				txt = getString(R.string.rate_call_poor);
				break;
			case 3:
				txt = getString(R.string.rate_call_average);
				break;
			case 4:
				txt = getString(R.string.rate_call_very_good);
				break;
			case 5:
				txt = getString(R.string.rate_call_excellent);
				break;
		}
		mRateDescription.setText(txt);
	}

}
