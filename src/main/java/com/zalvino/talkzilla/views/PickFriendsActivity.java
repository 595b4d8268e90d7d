/*
 * Shows the Facebook SDK's friend picker as the whole screen. A caller fills the starting intent
 * with populateParameters, and onCreate passes those extras unchanged as the fragment's arguments.
 * onCreate then wires the error and Done listeners, and onStart asks the fragment to load the
 * friends. On Done the selection goes to DialerApplication and the activity finishes with
 * RESULT_OK, so callers read the choice from the application after their onActivityResult.
 */
package com.zalvino.talkzilla.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

/**
 * Facebook friend picker. The friends chosen with Done are left in
 * DialerApplication.setSelectedUsers and the result is RESULT_OK; Back cancels and leaves the
 * selection as it was.
 */
public class PickFriendsActivity extends FragmentActivity {

	private static final String TAG = "PickFriendsActivity";

	/**
	 * Set in onCreate, either as a new fragment or as the one the fragment manager restored;
	 * onStart and the Done listener both rely on it being non-null.
	 */
	private FriendPickerFragment mFriendPickerFragment;

	/**
	 * Put the picker settings into the intent that starts this activity.
	 * 
	 * @param intent
	 * @param userId
	 *            whose friends are listed; null for the logged-in user
	 * @param multiSelect
	 *            whether more than one friend can be chosen
	 * @param showTitleBar
	 *            whether the picker shows its title bar with the Done button
	 */
	public static void populateParameters(Intent intent, String userId, boolean multiSelect,
			boolean showTitleBar) {
		// The keys are the picker's own, because onCreate hands the whole extras bundle straight
		// to the FriendPickerFragment constructor.
		intent.putExtra(FriendPickerFragment.USER_ID_BUNDLE_KEY, userId);
		intent.putExtra(FriendPickerFragment.MULTI_SELECT_BUNDLE_KEY, multiSelect);
		intent.putExtra(PickerFragment.SHOW_TITLE_BAR_BUNDLE_KEY, showTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The picker is the whole screen. After a recreation the fragment manager has restored it.
		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			mFriendPickerFragment = new FriendPickerFragment(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, mFriendPickerFragment).commit();
		} else {
			mFriendPickerFragment = (FriendPickerFragment) fm
					.findFragmentById(android.R.id.content);
		}

		// Listeners are plain references that are not saved with the fragment, so they are set
		// again on every creation, including after a rotation.
		mFriendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				// A failed load only shows the SDK's message in an alert; the picker stays open,
				// and the user can leave with Back.
				AppLog.e(TAG, "Friend picker error", error);
				AppUtils.getAlertDialog(PickFriendsActivity.this, R.string.alert,
						R.drawable.icon_alert, error.getMessage()).show();
			}
		});

		mFriendPickerFragment
				.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
					@Override
					public void onDoneButtonClicked(PickerFragment<?> fragment) {
						// The callers read the choice from the application, not from the result.
						DialerApplication application = (DialerApplication) getApplication();
						application.setSelectedUsers(mFriendPickerFragment.getSelection());
						// No data intent is sent: RESULT_OK alone tells the caller that the
						// application now holds the new selection.
						setResult(RESULT_OK, null);
						finish();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment added in onCreate has its views by now. Friends are fetched with the
		// active Facebook session.
		mFriendPickerFragment.loadData(false);
	}

}
