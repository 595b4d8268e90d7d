/*
 * Settings screen with four switches that mirror flags on the current User held by
 * WoowTalkService. The Facebook, push and sound switches change the user and save it at once
 * through Utility.updateUser. The ranking switch instead sends the new flag to the backend in an
 * AsyncTask behind a progress dialog, and saves it on the user only on success; on failure it
 * shows an alert and sets the switch back. mCallWebservice keeps programmatic switch changes from
 * triggering a backend call, and mDestroyed stops the alert from being shown after the activity is
 * gone.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.actionbarsherlock.view.MenuItem;
import com.zalvino.phone.integration.common.BooleanIO;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.Utility;
import com.zalvino.talkzilla.views.widget.Switch;

import java.net.URL;

public class NotificationsActivity extends MySherlockActivity implements CompoundButton.OnCheckedChangeListener {
	
	private static final String TAG = "NotificationsActivity";
	
	private Switch mFacebookSwitch;
	private Switch mPushNotificationsSwith;
	private Switch mSoundSwitch;
	private Switch mTzRankSwitch;
	
	/**
	 * False by default and while the rank switch is reset programmatically, so the
	 * onCheckedChanged this causes does not send the flag again.
	 */
	private boolean mCallWebservice;
	private User mCurrentUser;
	/**
	 * Kept in a field so onDestroy can dismiss it if the request is still running.
	 */
	private ProgressDialog mRankDialog;
	/**
	 * Set in onDestroy and checked by the request callback before it shows an alert.
	 */
	private boolean mDestroyed;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_settings);
				
		// Background colors for the action bar
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
		}

		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);		
		getSupportActionBar().setHomeButtonEnabled(true);	

		setTitle(R.string.notifications_title);
		
		mFacebookSwitch = (Switch)findViewById(R.id.facebook_switch);
		mFacebookSwitch.setOnCheckedChangeListener(this);
		mPushNotificationsSwith = (Switch)findViewById(R.id.push_notifications_switch);
		mPushNotificationsSwith.setOnCheckedChangeListener(this);
		mSoundSwitch = (Switch)findViewById(R.id.sound_switch);
		mSoundSwitch.setOnCheckedChangeListener(this);
		mTzRankSwitch = (Switch)findViewById(R.id.talkzilla_rank_switch);
		mTzRankSwitch.setOnCheckedChangeListener(this);
		
		// The user is only available while the service exists; if it is null the switches keep
		// their layout defaults and toggling them changes nothing.
		if (WoowTalkService.GetService() != null)
			mCurrentUser = WoowTalkService.GetService().getCurrentUser();

		if (mCurrentUser != null) {
			// Setting the switches here calls onCheckedChanged whenever a value differs from the
			// layout default; the toggle switches save the same value back, and the rank switch
			// does nothing because mCallWebservice is still false.
			mFacebookSwitch.setChecked(mCurrentUser.isPostFacebookOn());
			mPushNotificationsSwith.setChecked(mCurrentUser.isPushNotificationOn());
			mSoundSwitch.setChecked(mCurrentUser.isSoundOn());
			mTzRankSwitch.setChecked(mCurrentUser.isAgreedTalkzillaRank());
			
			AppLog.d(TAG, "##### mCurrentUser.isAgreedTalkzillaRank() = " + mCurrentUser.isAgreedTalkzillaRank());
		}
		
		// Enabled only after the initial sync, so only user toggles reach the backend from now on.
		mCallWebservice = true;		
	}
	
    @Override
	protected void onDestroy() {
		mDestroyed = true;
		if (mRankDialog != null)
			mRankDialog.dismiss();
		super.onDestroy();
	}

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Always reports the item as handled, whatever the superclass did with it.
    	super.onOptionsItemSelected(item);        

        return true;
    }

	/**
	 * Called only with a non-null mCurrentUser, and the callback below relies on this when it
	 * reads and updates the user.
	 */
	private void sendRankingOptInFlag(final boolean flag) {
		if (DialerApplication.getInstance() != null) {

			//Send flag to backend
			final ProgressDialog dialog = mRankDialog = ProgressDialog.show(this, "", getResources().getText(
					R.string.talkzilla_rank_in_progress), true);
			// The dialog is indeterminate and is assigned to both a local and the field, so the
			// callback can dismiss it and onDestroy can too.
			new AsyncTask<Void, Void, Void>() {
				private boolean exceptionOccured;
	
				@Override
				protected void onPostExecute(Void result2) {
					dialog.dismiss();
					if (exceptionOccured){
						if (!mDestroyed)
							AppUtils.getAlertDialog(NotificationsActivity.this, R.string.alert,
									R.drawable.icon_alert, NotificationsActivity.this.getString(R.string.talkzilla_rank_error)).show();
						// Disabling the flag around setChecked means restoring the stored value
						// does not start another request.
						mCallWebservice = false;
						mTzRankSwitch.setChecked(mCurrentUser.isAgreedTalkzillaRank());
						mCallWebservice = true;					
					} else {
						AppLog.d(TAG, "All ok with setting ranking optin flag.");
						// The new flag is written to the user and saved only while the service is
						// running.
						if (WoowTalkService.GetService() != null) {
							mCurrentUser.setAgreedTalkzillaRank(flag);

							Utility.updateUser(getApplicationContext(), mCurrentUser);	
						}
					}
				}
	
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The username is appended to the ranking base URL and followed by a
						// slash, so a base of "x/" and the user "u" give "x/u/".
						URL sendRankingOptInFlagURL = new URL(DialerApplication.getInstance().
								getRankingOptInFlagURL() + AppUtils.getUsernameFromPrefs() + "/");
						AppLog.d(TAG, "###### URL PUT = " + sendRankingOptInFlagURL);
						BooleanIO boolObj = new BooleanIO();
						boolObj.setValue(flag);
						Object response = RESTfullClient.getClient().UPDATE(boolObj,
								sendRankingOptInFlagURL, BooleanIO.class);
						// A null response or one of another type counts as success; an error field
						// or message is turned into an exception, so the catch below marks the
						// request as failed.
						if (response != null && response instanceof BooleanIO) {
							boolObj = (BooleanIO) response;
							if (boolObj.getFieldErrors() != null || boolObj.getErrorMessage() != null)
								throw new AppException(
										getResources().getString(R.string.talkzilla_rank_error));
						}
					} catch (Exception e) {
						// Any failure, including a malformed URL, a network error or an error
						// response, ends in the revert path of onPostExecute.
						exceptionOccured = true;
						AppLog.e(TAG, "", e);
					}
					return null;
				}
			}.execute();
		}			
	}

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.facebook_switch:
				if (mCurrentUser != null) {
					mCurrentUser.setPostFacebookOn(isChecked);
					Utility.updateUser(this, mCurrentUser);
				}
				break;
			case R.id.push_notifications_switch:
				if (mCurrentUser != null) {
					mCurrentUser.setPushNotificationOn(isChecked);
					Utility.updateUser(this, mCurrentUser);
				}
				break;
			case R.id.sound_switch:
				if (mCurrentUser != null) {
					mCurrentUser.setSoundOn(isChecked);
					Utility.updateUser(this, mCurrentUser);
				}
				break;
			case R.id.talkzilla_rank_switch:
				// Sends only for a known user and only for user toggles, not while the switch is
				// being reset after a failure.
				if (mCurrentUser != null && mCallWebservice)				
					sendRankingOptInFlag(isChecked);
				break;
		}
	}

}
