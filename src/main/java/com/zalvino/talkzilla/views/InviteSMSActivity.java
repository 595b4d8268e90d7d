/*
 * Lets the user send an SMS invitation to a phone number that is either typed or picked from
 * contacts. Picking goes through the ContactAccesor base class, which hands the chosen contact to
 * bindView; a dialog there puts the chosen number into the field. Sending validates the number and
 * the network, shows a progress dialog, then PUTs an SmsInvite on a background thread. On the main
 * thread it shows an error dialog, or a toast, records the invitation and finishes. A logout
 * broadcast closes the screen, and the back key tells the StateMachine that the referral failed.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.Utility;
import com.zalvino.talkzilla.utils.contactaccessor.ContactInfo;

import java.net.URL;
import java.util.List;

public class InviteSMSActivity extends ContactAccesor implements View.OnClickListener {

	protected static final String TAG = "InviteSMSActivity";

	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so every registration has
	 * a matching unregister.
	 */
	private BroadcastReceiver mLogoutReceiver;

	private TextView mPhoneNumber;
	private Button mPickContact;
	private Button mSendBtn;
	/**
	 * Progress dialog of the latest send; onDestroy dismisses it so it does not outlive the
	 * activity window.
	 */
	private ProgressDialog mInviteDialog;
	/**
	 * Set in onDestroy and read in onPostExecute, so an error dialog is not shown on an activity
	 * that is already destroyed.
	 */
	private boolean mDestroyed;

	/**
	 * Starts from the launching intent and is later replaced by the digits of a number chosen in
	 * the bindView dialog.
	 */
	private String latestPickedNumber;

	/**
	 * Comes only from the launching intent; when non-empty, a successful send records an
	 * invitation for this id.
	 */
	private String mContactId;

	private ContactInfo latestPickedContactInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register receiver for broadcast LOGOUT action
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
		// Any broadcast with the logout action closes this screen.
		mLogoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		registerReceiver(mLogoutReceiver, intentFilter);

		setContentView(R.layout.invite_sms);

		// Both extras are optional; a missing number leaves the phone field as the layout defines
		// it.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			latestPickedNumber = extras.getString("PHONE_NUMBER_KEY");
			mContactId = extras.getString("CONTACT_ID_KEY");
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
		}

		// Add up/back arrow icon to action bar
		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		// enable up navigation
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.invite_sms_title);

		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mPickContact = (Button) findViewById(R.id.pick_contact);
		mPickContact.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.send_invite);
		mSendBtn.setOnClickListener(this);

		if (latestPickedNumber != null) {
			mPhoneNumber.setText(latestPickedNumber);
		}
	}

	@Override
	public void onDestroy() {
		mDestroyed = true;
		if (mInviteDialog != null) {
			mInviteDialog.dismiss();
		}
		// unregister logout receiver
		if (mLogoutReceiver != null) {
			this.unregisterReceiver(mLogoutReceiver);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports the failed referral before the default handling, which then runs as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// try to correct referal flow
			failReferal();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Notify state machine we failed with referal ceremony
	 */
	private void failReferal() {
		// try to correct referal flow
		if (StateMachine.getInstance() != null) {
			// getInstance can return null here, so the call is guarded.
			StateMachine.getInstance().doFailReferal();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Returns true for every item, so the event counts as handled whatever super did.
		return true;
	}

	/**
	 * Do send invite
	 */
	private void doSendInvite() {
		final String num = AppUtils.getDigits(mPhoneNumber.getText().toString());
		// Checks run in order: number format, then network, then the application instance; if that
		// instance is null nothing is sent and no message is shown.
		if (!Country.isValidPhoneNumber(num)) {
			AppUtils.getAlertDialog(this, R.string.alert, R.drawable.icon_alert, R.string.invalid_phone_number).show();
		} else if (!Utility.networkAvailable(this)) {
			AppUtils.getAlertDialog(this, R.string.no_network_title, 0, R.string.invitation_no_net).show();
		} else if (DialerApplication.getInstance() != null) {
			// Kept both locally, for onPostExecute to dismiss, and in the field, for onDestroy to
			// dismiss.
			final ProgressDialog dialog = mInviteDialog = ProgressDialog.show(this, "", getResources()
					.getText(R.string.invite_sms_in_progress), true);
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				// The task returns Void, so failure is passed from doInBackground to onPostExecute
				// through this flag.
				private boolean exceptionOccured;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void param) {
					dialog.dismiss();
					// On error the activity stays open so the user can retry; only success
					// finishes it.
					if (exceptionOccured) {
						if (!mDestroyed) {
							AppUtils.getAlertDialog(InviteSMSActivity.this, R.string.alert, R.drawable.icon_alert,
									getString(R.string.invite_sms_error)).show();
						}
					} else {
						AppLog.d(TAG, "All ok with sending invite.");
						Toast.makeText(InviteSMSActivity.this, R.string.invitation_successfully_sent,
								Toast.LENGTH_LONG).show();
						// add or update invitation if we have the id
						if (!TextUtils.isEmpty(mContactId)) {
							Utility.insertInvitation(InviteSMSActivity.this, mContactId);
						}
						finish();
					}
				}

				@Override
				protected void onCancelled() {
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {

						// The request URL is the invite URL from the application with the stored
						// username appended; a malformed result throws and is caught below as a
						// failure.
						URL url = new URL(DialerApplication.getInstance().getSmsInviteURL()
								+ AppUtils.getUsernameFromPrefs());
						AppLog.d(TAG, "###### URL PUT = " + url);
						com.zalvino.phone.integration.SmsInvite invite = new com.zalvino.phone.integration.SmsInvite();
						com.zalvino.phone.integration.PhoneNumber phoneNumber = new com.zalvino.phone.integration.PhoneNumber();
						phoneNumber.setNumber(num);
						invite.setPhoneNumber(phoneNumber);
						Object entity = RESTfullClient.getClient().PUT(invite, url,
								com.zalvino.phone.integration.SmsInvite.class);
						// A null response or one of another type counts as success; only a
						// returned SmsInvite that carries field errors or an error message is a
						// failure.
						if (entity != null && entity instanceof com.zalvino.phone.integration.SmsInvite) {
							invite = (com.zalvino.phone.integration.SmsInvite) entity;
							if (invite.getFieldErrors() != null || invite.getErrorMessage() != null) {
								throw new AppException(getResources().getString(R.string.invite_sms_error));
							}
						}
					} catch (Exception e) {
						// Catches everything, including the AppException thrown above, and reports
						// it as the same generic failure.
						exceptionOccured = true;
						AppLog.e(TAG, "", e);
					}
					return null;
				}
			};

			task.execute();
		}
	}

	@Override
	protected void bindView(ContactInfo contactInfo) {
		latestPickedContactInfo = contactInfo;
		List<String> phones = contactInfo.getPhoneNumber();
		if (phones == null || phones.size() <= 0) {
			return;
		}

		String[] phoneArray = new String[0];
		phoneArray = phones.toArray(phoneArray);
		final String[] finalPhones = phoneArray;

		for (String phone : phones) {
			AppLog.d(TAG, "#### phone number = " + phone);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_number).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1_phone, finalPhones),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The chosen entry is reduced with getDigits before it replaces the field
						// text; Cancel leaves the field as it was.
						latestPickedNumber = AppUtils.getDigits(finalPhones[item]);
						AppLog.d(TAG, "####### choosen phone = " + latestPickedNumber);
						mPhoneNumber.setText(latestPickedNumber);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_invite:
				doSendInvite();
				break;
			case R.id.pick_contact:
				// The picker intent and the request code both come from the base class.
				startActivityForResult(mContactAccessor.getPickContactIntent(), CONTACT_PICKER_RESULT);
				break;
		}
	}
}
