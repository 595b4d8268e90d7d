/*
 * Posts a status update to the user's Facebook wall for its host, without any view of its own.
 * proceedLogin and proceedShare start the work, and every session change is routed through
 * mCallback to onSessionStateChange, which resumes the post while mPendingShare is true. The flag
 * and the title are saved with the instance state, so a share begun before a recreation can still
 * finish. onActivityResult forwards the answers of the login and permission screens to the
 * session, which then reports the new state through the callback.
 */
package com.zalvino.talkzilla.views.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.zalvino.talkzilla.utils.AppLog;

/**
 * Fragment without a view that logs in to Facebook and posts an achievement to the user's wall.
 * The host adds it over its content, gives it the achievement title and then calls proceedShare
 * when the session is open, or proceedLogin when it is not.
 * 
 */
public class FacebookFragment extends Fragment {

	private static final String TAG = "FacebookFragment";

	private static final String PUBLISH_PERMISSION = "publish_actions";

	private static final String ACHIEVEMENT_TITLE_KEY = "ACHIEVEMENT_TITLE_KEY";
	private static final String PENDING_SHARE_KEY = "PENDING_SHARE_KEY";

	/**
	 * The text that is posted.
	 */
	private String mAchievementTitle;

	/**
	 * True from a share request until it is posted or given up, so that a session opened or
	 * updated by the login screen goes on with the post.
	 */
	private boolean mPendingShare;

	/**
	 * A single callback object for the fragment's whole life, so the same instance can be added to
	 * the session and later removed from it.
	 */
	private final Session.StatusCallback mCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login screen may outlive this fragment; the share it was asked for goes on after a
		// recreation.
		if (savedInstanceState != null) {
			mAchievementTitle = savedInstanceState.getString(ACHIEVEMENT_TITLE_KEY);
			mPendingShare = savedInstanceState.getBoolean(PENDING_SHARE_KEY);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen answers here, since it was started from this fragment.
		Session session = Session.getActiveSession();
		if (session != null) {
			// Added here because after a recreation this instance's callback may not be on the
			// session yet, and the state change that follows must reach onSessionStateChange.
			session.addCallback(mCallback);
			// The session decodes the result itself and then reports the new state through its
			// callbacks.
			session.onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ACHIEVEMENT_TITLE_KEY, mAchievementTitle);
		outState.putBoolean(PENDING_SHARE_KEY, mPendingShare);
	}

	@Override
	public void onDestroy() {
		// The session lives on; it must not call back into a destroyed fragment.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(mCallback);
		}
		super.onDestroy();
	}

	/**
	 * @param achievementTitle
	 *            the text posted by the next share
	 */
	public void setAchievementTitle(String achievementTitle) {
		mAchievementTitle = achievementTitle;
	}

	/**
	 * @return true when there is an active Facebook session and it is open
	 */
	public boolean isSessionOpened() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	/**
	 * Open the active session, showing the Facebook login when there is no cached token. The
	 * achievement is posted once the session is open.
	 */
	public void proceedLogin() {
		// Set before opening the session, so the OPENED state that arrives through mCallback
		// triggers the post. The SDK may show its login screen, whose result comes back to
		// onActivityResult.
		mPendingShare = true;
		Session.openActiveSession(getActivity(), this, true, mCallback);
	}

	/**
	 * Post the achievement title on the user's wall. Without the publish permission it is asked
	 * for first, and the post follows when it is granted.
	 */
	public void proceedShare() {
		Session session = Session.getActiveSession();
		// Without an open session nothing is posted, and mPendingShare is left as it was.
		if (session == null || !session.isOpened()) {
			return;
		}
		if (!session.isPermissionGranted(PUBLISH_PERMISSION)) {
			// The post resumes in onSessionStateChange once the session reports
			// OPENED_TOKEN_UPDATED with the permission granted.
			mPendingShare = true;
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this,
					PUBLISH_PERMISSION).setCallback(mCallback));
			return;
		}
		// Cleared before posting, so a later state change does not post the same title a second
		// time.
		mPendingShare = false;
		// The result is only logged; the user sees nothing either way.
		Request.newStatusUpdateRequest(session, mAchievementTitle, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					AppLog.e(TAG, "Posting the achievement failed: " + response.getError());
				} else {
					AppLog.d(TAG, "Achievement posted: " + mAchievementTitle);
				}
			}
		}).executeAsync();
	}

	/**
	 * Goes on with a pending share: after the login opened the session, and after the publish
	 * permission request updated it. A refused permission or a failed login drops the share.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		AppLog.d(TAG, "Session state: " + state);
		// Any error drops the pending share, whatever the state.
		if (exception != null) {
			AppLog.e(TAG, "Session error", exception);
			mPendingShare = false;
		}
		if (!mPendingShare) {
			return;
		}
		// For example, proceedLogin on a closed session leads to OPENED. proceedShare then finds
		// no publish permission, asks for it and keeps the flag. The grant arrives as
		// OPENED_TOKEN_UPDATED, and the post is made.
		if (state == SessionState.OPENED) {
			proceedShare();
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			if (session.isPermissionGranted(PUBLISH_PERMISSION)) {
				proceedShare();
			} else {
				// The permission was refused, so the flag is cleared and no later state change
				// retries the post.
				mPendingShare = false;
			}
		} else if (state.isClosed()) {
			// Other states, such as the session still opening, leave the share pending.
			mPendingShare = false;
		}
	}

}
