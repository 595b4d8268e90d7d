/*
 * Asks the user to agree to the contacts ranking and records that agreement on the server. The
 * agree button calls sendRankingOptInFlag, which shows a progress dialog and runs an AsyncTask
 * that PUTs a BooleanIO with the value true to the opt-in URL for the stored username. On success,
 * the task marks the current user as agreed, saves the user, opens TalkzillaRankActivity and
 * finishes this screen; on failure, it shows an alert. mDestroyed and mProgress let onDestroy and
 * the task's completion agree on who dismisses the dialog.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.zalvino.phone.integration.common.BooleanIO;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;

/**
 * Asks the user to agree to the contacts ranking
 *
 */

public class TalkzillaRankQuestionActivity extends SherlockActivity implements View.OnClickListener {
	public Button mAgreeBtn;
	private ImageView mCancelBtn;
	public static View mCustomView;// It's necessary for actionbar
	public static final String TAG = "TalkzillaRankQuestionActivity";
	private ProgressDialog mProgress;
	/**
	 * Set in onDestroy and read in onPostExecute; both run on the UI thread.
	 */
	private boolean mDestroyed;

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// The dialog is dismissed here because onPostExecute returns early, without touching it,
		// once the activity is destroyed.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkzilla_rank_question);
		// On older versions we modify the actionbar colors ourselves
		if (Build.VERSION.SDK_INT < 14) {// Modify actionbar
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
		}

		mCustomView = getLayoutInflater().inflate(R.layout.talkzilla_rank_question_title_bar, null);
		// The cancel button sits in the action bar's custom view, while the agree button is part
		// of the content layout; both are routed to onClick.
		mCancelBtn = (ImageButton) mCustomView.findViewById(R.id.cancel_button);
		mCancelBtn.setOnClickListener(this);
		mAgreeBtn = (Button) findViewById(R.id.agree_button);
		mAgreeBtn.setOnClickListener(this);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		setTitle(R.string.talkzilla_rank_question_title);

	}

	/*
	 *
	 * Store ranking question opt-in flag for current user on server
	 */

	private void sendRankingOptInFlag() {

		if (null != DialerApplication.getInstance()) {// Before accessing server, we check if we can

			final ProgressDialog progress = ProgressDialog.show(this, "",
					getResources().getText(R.string.talkzilla_rank_in_progress), true);
			// Kept so that onDestroy can dismiss the dialog while the request is still running.
			mProgress = progress;
			new AsyncTask<Void, Void, Void>() {
				private boolean exceptionOccured;

				@Override
				protected void onPostExecute(Void unused) {
					// This call is triggered after doInBackgroud is ended
					// The content of this block will be executed in UI thread
					if (mDestroyed) {
						return;
					}
					progress.dismiss();

					if (exceptionOccured) {
						AppUtils.getAlertDialog(TalkzillaRankQuestionActivity.this, R.string.alert, R.drawable.icon_alert,
								TalkzillaRankQuestionActivity.this.getString(R.string.talkzilla_rank_error)).show();
					} else {
						AppLog.d(TAG, "All ok with setting ranking optin flag.");
						// The user is updated and the ranking screen opened only when both the
						// service and a current user exist; otherwise the activity stays open and
						// no message is shown.
						if (WoowTalkService.GetService() != null) {
							User currentUser = WoowTalkService.GetService().getCurrentUser();
							if (currentUser != null) {
								currentUser.setAgreedTalkzillaRank(true);
								Utility.updateUser(getApplicationContext(), currentUser);
								Intent intent = new Intent(TalkzillaRankQuestionActivity.this, TalkzillaRankActivity.class);
								startActivity(intent);
								finish();

							}
						}

					}
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						// Built as the opt-in URL, then the username from preferences, then a
						// trailing "/".
						URL sendRankingOptInFlagURL = new URL(DialerApplication.getInstance().getRankingOptInFlagURL()
								+ AppUtils.getUsernameFromPrefs() + "/");
						AppLog.d(TAG, "###### URL PUT = " + sendRankingOptInFlagURL);
						BooleanIO boolObj = new BooleanIO();
						boolObj.setValue(true);

						Object response = RESTfullClient.getClient().UPDATE(boolObj, sendRankingOptInFlagURL,
								BooleanIO.class);
						// Only a BooleanIO response that carries field errors or an error message
						// raises an AppException here; a null response or one of another type is
						// not treated as a failure.
						if (response != null && response instanceof BooleanIO) {

							boolObj = (BooleanIO) response;

							if (boolObj.getFieldErrors() != null || boolObj.getErrorMessage() != null) {
								// failure
								throw new AppException(getResources().getString(R.string.talkzilla_rank_error));
							}
						}
					} catch (Exception e) {
						// Every failure sets this flag, so onPostExecute shows the error alert and
						// neither updates the user nor navigates.
						exceptionOccured = true;
						AppLog.e(TAG, "", e);
					}

					return null;
				}
			}.execute();

		}
	}

	/*
	 * ButtonListener for the cancel and agree buttons
	 *
	 * @param v
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			finish();
			break;
		case R.id.agree_button:
			// Each click starts a new request with its own progress dialog.
			sendRankingOptInFlag();
			break;
		default:
			break;
		}

	}

}
