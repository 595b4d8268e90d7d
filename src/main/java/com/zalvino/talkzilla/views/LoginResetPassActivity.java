/*
 * Asks the server to resend the login password for a phone number, which is prefilled from the
 * NUMBER_KEY extra and editable by the user. The send button runs forgotPass. It checks the number
 * and the network, shows a progress dialog and PUTs the number, wrapped in a string entity, on a
 * background thread. On success the screen finishes; on failure an error dialog appears.
 * mProgressDialog is shared between the task and onDestroy: a task whose dialog is no longer the
 * current one drops its result.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;

public class LoginResetPassActivity extends MySherlockActivity implements View.OnClickListener {

	protected static final String TAG = "LoginResetPassActivity";

	/**
	 * keys for phone number referal
	 */
	public static final String NUMBER_KEY = "NUMBER_KEY";

	/**
	 * May be null when the extra is missing; the field then starts with no text.
	 */
	private String mPhoneNumber;
	private EditText mPhoneNumberView;
	private Button mSendBtn;
	/**
	 * Dialog of the running request, or null once the result is handled or the activity is
	 * destroyed.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_reset_pass);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPhoneNumber = extras.getString(NUMBER_KEY);
		}

		// Add up/back arrow icon to action bar
		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		// enable up navigation
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.login_resend_pass_title);

		mPhoneNumberView = (EditText) findViewById(R.id.phone_number);
		mPhoneNumberView.setText(mPhoneNumber);
		mSendBtn = (Button) findViewById(R.id.send_pass_button);
		mSendBtn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// See if this is for the action bar
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}

		return true;
	}

	/**
	 * Do forgot pass
	 */
	private void forgotPass() {
		// With no application instance nothing happens and no message is shown.
		if (DialerApplication.getInstance() != null) {

			// check phone number
			final String phoneNumber = AppUtils.getDigits(mPhoneNumberView.getText().toString());

			// The empty check comes first, so a blank field gets the same toast as an invalid
			// number.
			if (TextUtils.isEmpty(phoneNumber) || !Country.isValidPhoneNumber(phoneNumber)) {
				Toast.makeText(this, R.string.login_no_phone_number_specified, Toast.LENGTH_LONG).show();
			}
			// check network connection
			else if (!Utility.networkAvailable(LoginResetPassActivity.this)) {
				AppUtils.getAlertDialog(this, R.string.no_network_title, 0, R.string.login_internet_connection_needed)
						.show();

			} else {
				final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getText(
						R.string.resend_pin_in_progress), true);
				mProgressDialog = dialog;
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					private boolean exceptionOccured;

					@Override
					protected void onPostExecute(Void param) {
						// onDestroy nulls the field, so a result that arrives after destruction is
						// dropped without showing a dialog or calling finish.
						if (mProgressDialog != dialog) {
							return;
						}
						dialog.dismiss();
						mProgressDialog = null;
						if (exceptionOccured) {
							AppUtils.getAlertDialog(LoginResetPassActivity.this, R.string.alert,
									R.drawable.icon_alert, getString(R.string.resend_pin_error)).show();
						} else {
							AppLog.d(TAG, "All ok with reset and resend forgotten PIN.");
							finish();
						}
					}

					@Override
					protected Void doInBackground(Void... params) {
						try {

							// The application object builds the URL from the given argument; a
							// malformed URL throws and becomes a failure below.
							URL url = new URL(DialerApplication.getInstance().getResendPasswordURL("voiceapp.example"));
							AppLog.d(TAG, "###### URL PUT = " + url);
							com.zalvino.phone.integration.common.String entity = new com.zalvino.phone.integration.common.String();
							entity.setString(phoneNumber);
							Object response = RESTfullClient.getClient().PUT(entity, url,
									com.zalvino.phone.integration.common.String.class);
							// A null response or one of another type counts as success; only a
							// returned entity with field errors or an error message fails.
							if (response != null
									&& response instanceof com.zalvino.phone.integration.common.String) {
								entity = (com.zalvino.phone.integration.common.String) response;
								if (entity.getFieldErrors() != null || entity.getErrorMessage() != null) {
									throw new AppException(getResources().getString(R.string.resend_pin_error));
								}
							}
						} catch (Exception e) {
							// Catches everything, including the AppException above, and reports it
							// as the same resend error.
							exceptionOccured = true;
							AppLog.e(TAG, "", e);
						}
						return null;
					}
				};

				task.execute();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing and clearing the field here also makes any pending onPostExecute return
		// early.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_pass_button:
				forgotPass();
				break;
		}
	}

}
