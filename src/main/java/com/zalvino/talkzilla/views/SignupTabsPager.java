/*
 * Lets a user either create an account for a phone number or log in with an existing one, on two
 * pages kept in step with the action bar tabs. Both fragments call back into the activity.
 * SignupFragment hands a full number to signup, whose background PUT returns a password that is
 * then fed into login; LoginFragment calls login directly. login only starts the engine login in
 * DialerApplication and shows a progress dialog. The outcome arrives later as a broadcast to the
 * receiver registered in onCreate, which dismisses the dialog and either opens the Dashboard or
 * shows an alert.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.BitmapHandler;
import com.zalvino.talkzilla.utils.Constants;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;

/**
 * The sign-up and log-in screen: two action bar tabs over a ViewPager. Sign up creates the account
 * for a phone number through the web service, which answers with the new password; both tabs then
 * log in through DialerApplication. Nobody else opens the Dashboard after a login, so this screen
 * does it when the service broadcasts EVENT_LOGIN_SUCCESS.
 */
public class SignupTabsPager extends SherlockFragmentActivity implements ActionBar.TabListener {

	protected static final String TAG = "SignupTabsPager";

	/**
	 * The product the account is created and logged in with, the one LoginResetPassActivity uses.
	 */
	private static final String PRODUCT = "voiceapp.example";

	/**
	 * Page and tab indexes share the same positions: TabsAdapter.getItem and the order of addTab
	 * in onCreate both follow them.
	 */
	private static final int TAB_SIGNUP = 0;
	private static final int TAB_LOGIN = 1;

	private ViewPager mViewPager;
	/**
	 * Shown while a login waits for its broadcast; the receiver dismisses it and clears the field.
	 */
	private ProgressDialog mLoginDialog;
	/**
	 * Kept only so that onDestroy can dismiss the signup dialog if the activity goes away while
	 * the PUT is still running.
	 */
	private ProgressDialog mSignupDialog;
	private BroadcastReceiver mLoginReceiver;
	/**
	 * Set in onDestroy. The signup task checks it, because its onPostExecute can run after this
	 * instance is gone.
	 */
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service sends these after the engine login (OnLoginCompleted) or when it fails.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.EVENT_LOGIN_SUCCESS);
		filter.addAction(Constants.EVENT_LOGIN_NOT_SUCCESSFUL);

		mLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "#### received " + intent.getAction());
				// A broadcast can arrive when this instance started no login, for instance one
				// started by a previous instance's signup task, so a missing dialog is tolerated.
				if (mLoginDialog != null) {
					mLoginDialog.dismiss();
					mLoginDialog = null;
				}

				if (Constants.EVENT_LOGIN_SUCCESS.equals(intent.getAction())) {
					startActivity(new Intent(SignupTabsPager.this, Dashboard.class));
					// finish removes the sign-in screen from the back stack, so Back from the
					// Dashboard does not return here.
					finish();
				} else {
					AppUtils.getAlertDialog(SignupTabsPager.this, R.string.can_not_sign_in_title, R.drawable.icon_alert,
							R.string.can_not_sign_in_message).show();
				}
			}
		};
		// The receiver stays registered until onDestroy, so the result still arrives while another
		// activity, such as LoginResetPassActivity, covers this one.
		registerReceiver(mLoginReceiver, filter);

		setContentView(R.layout.signup_tabs_pager);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
		}
		setTitle(R.string.app_name);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		// A swipe selects the matching tab, and onTabSelected moves the pager when a tab is
		// tapped, so the tab and the page agree.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		});

		ActionBar bar = getSupportActionBar();
		// The tabs are added in TAB_SIGNUP, TAB_LOGIN order, because a tab's position is used
		// directly as the page index.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText(R.string.signup_tab_label).setTabListener(this));
		bar.addTab(bar.newTab().setText(R.string.login_tab_label).setTabListener(this));

		// A user who has an account already (e.g. after logging out) starts on the log-in tab.
		if (savedInstanceState == null && !TextUtils.isEmpty(AppUtils.getUsernameFromPrefs())) {
			bar.setSelectedNavigationItem(TAB_LOGIN);
		}
	}

	@Override
	public void onDestroy() {
		// Set first, so that a signup task finishing from now on takes its destroyed branch and
		// does not touch this instance's dialogs.
		mDestroyed = true;
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		if (mSignupDialog != null) {
			mSignupDialog.dismiss();
			mSignupDialog = null;
		}
		if (mLoginReceiver != null) {
			// Paired with the registerReceiver in onCreate; without it, the receiver would leak
			// along with this activity.
			unregisterReceiver(mLoginReceiver);
		}

		super.onDestroy();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Logs in in the background. The receiver set in onCreate opens the Dashboard on success.
	 * When the web service refuses the user, DialerApplication shows login_user_not_found and
	 * reopens this screen.
	 */
	void login(String username, String password) {
		// The network is checked before any dialog appears, so without a network the user sees
		// only the alert and nothing is started.
		if (!Utility.networkAvailable(this)) {
			AppUtils.getAlertDialog(this, R.string.no_network_title, 0, R.string.signup_internet_connection_needed)
					.show();
			return;
		}

		// With no application instance nothing happens and no dialog is shown.
		if (DialerApplication.getInstance() != null) {
			// Cancelable, because a login whose web call fails ends without any broadcast.
			mLoginDialog = ProgressDialog.show(this, "", getResources().getText(R.string.login_in_progress), true, true);
			DialerApplication.getInstance().initializeAndLoginInBackground(username, password, PRODUCT);
		}
	}

	/**
	 * Creates the account for the full international number; the reply holds its password, which
	 * is used to log in at once.
	 */
	void signup(final String phoneNumber) {
		// Without the application there is no signup URL to call, so the tap silently does
		// nothing.
		if (DialerApplication.getInstance() == null) {
			return;
		}

		if (!Utility.networkAvailable(this)) {
			AppUtils.getAlertDialog(this, R.string.no_network_title, 0, R.string.signup_internet_connection_needed)
					.show();
			return;
		}

		// Not cancelable, unlike the login dialog: it stays until onPostExecute or onDestroy
		// dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getText(
				R.string.signup_in_progress), true);
		mSignupDialog = dialog;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String password) {
				if (mDestroyed) {
					// This screen was recreated meanwhile; the receiver of the new one gets the login result.
					if (password != null) {
						DialerApplication.getInstance().initializeAndLoginInBackground(phoneNumber, password, PRODUCT);
					}
					return;
				}
				dialog.dismiss();
				mSignupDialog = null;
				if (password == null) {
					AppUtils.getAlertDialog(SignupTabsPager.this, R.string.alert,
							R.drawable.icon_alert, getString(R.string.signup_error)).show();
				} else {
					AppLog.d(TAG, "Account created for " + phoneNumber);
					// The username is the same full number that was sent in the PUT, so login uses
					// exactly the account that was just created.
					login(phoneNumber, password);
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					// getSignupURL builds the address from the product. The body is the number
					// wrapped in the service's String entity.
					URL url = new URL(DialerApplication.getInstance().getSignupURL(PRODUCT));
					AppLog.d(TAG, "###### URL PUT = " + url);
					com.zalvino.phone.integration.common.String entity = new com.zalvino.phone.integration.common.String();
					entity.setString(phoneNumber);
					// The reply is decoded as the same String type. Any other object, null
					// included, skips the check below and ends in the AppException.
					Object response = RESTfullClient.getClient().PUT(entity, url,
							com.zalvino.phone.integration.common.String.class);
					// Unlike the reset, a reply without a password is a failure: there is nothing to
					// log in with.
					if (response instanceof com.zalvino.phone.integration.common.String) {
						entity = (com.zalvino.phone.integration.common.String) response;
						// A reply that carries field errors or an error message, or whose string
						// is empty, is treated as a failure, just like a missing reply.
						if (entity.getFieldErrors() == null && entity.getErrorMessage() == null
								&& !TextUtils.isEmpty(entity.getString())) {
							return entity.getString();
						}
					}
					// Thrown only to be caught just below, so that every failure takes the same
					// path: it is logged and null is returned.
					throw new AppException(getResources().getString(R.string.signup_error));
				} catch (Exception e) {
					AppLog.e(TAG, "", e);
				}
				// null is the only failure signal onPostExecute gets; it then shows signup_error.
				return null;
			}
		};

		task.execute();
	}

	/**
	 * The two pages, in tab order.
	 */
	private static class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
			// for that position yet. After a recreation the restored fragments are reused, so
			// their state survives.
			if (position == TAB_SIGNUP) {
				return new SignupFragment();
			}
			return new LoginFragment();
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs that onCreate adds.
			return 2;
		}
	}

	/**
	 * Sign up: the country from CountriesActivity and the number; the full number is the country
	 * prefix followed by the typed digits.
	 */
	public static class SignupFragment extends Fragment implements View.OnClickListener {

		private EditText mPhoneNumberView;
		private Button mCountryBtn;
		private ImageView mCountryFlag;

		/**
		 * The chosen country; all null when none is chosen.
		 */
		private String mCountryName;
		/**
		 * Set together with mCountryName, either from the CountriesActivity result or from the
		 * saved state.
		 */
		private String mCountryFlagName;
		private String mCountryPrefix;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.signup_tab, container, false);

			mPhoneNumberView = (EditText) view.findViewById(R.id.phone_number);
			mCountryFlag = (ImageView) view.findViewById(R.id.country_flag);
			mCountryBtn = (Button) view.findViewById(R.id.country_button);
			mCountryBtn.setOnClickListener(this);
			view.findViewById(R.id.signup_button).setOnClickListener(this);

			// Only the country needs saving here; the EditText keeps its own typed text across a
			// recreation.
			if (savedInstanceState != null) {
				mCountryName = savedInstanceState.getString(CountriesActivity.COUNTRY_NAME_KEY);
				mCountryFlagName = savedInstanceState.getString(CountriesActivity.FLAG_NAME_KEY);
				mCountryPrefix = savedInstanceState.getString(CountriesActivity.COUNTRY_PREFIX_KEY);
			}
			// Called only after the views are found, because it writes to them.
			showCountry();

			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);

			// Null values are stored as they are, so "no country" comes back as null.
			outState.putString(CountriesActivity.COUNTRY_NAME_KEY, mCountryName);
			outState.putString(CountriesActivity.FLAG_NAME_KEY, mCountryFlagName);
			outState.putString(CountriesActivity.COUNTRY_PREFIX_KEY, mCountryPrefix);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// CountriesActivity answers with its request code as the result code.
			if (requestCode == CountriesActivity.COUNTRY_SELECTION_REQUEST_CODE
					&& resultCode == CountriesActivity.COUNTRY_SELECTION_REQUEST_CODE && data != null) {
				mCountryName = data.getStringExtra(CountriesActivity.COUNTRY_NAME_KEY);
				mCountryFlagName = data.getStringExtra(CountriesActivity.FLAG_NAME_KEY);
				mCountryPrefix = data.getStringExtra(CountriesActivity.COUNTRY_PREFIX_KEY);
				showCountry();
			}
		}

		/**
		 * With no country, the button shows the prompt and the flag is hidden. Otherwise a name
		 * Spain with prefix "34" makes the button read "Spain (+34)", and the flag is looked up by
		 * mCountryFlagName.
		 */
		private void showCountry() {
			if (mCountryName != null) {
				mCountryBtn.setText(mCountryName + " (+" + mCountryPrefix + ")");
				mCountryFlag.setImageBitmap(BitmapHandler.getInstance(getActivity()).getResourceBitmap(mCountryFlagName));
				mCountryFlag.setVisibility(View.VISIBLE);
			} else {
				mCountryBtn.setText(R.string.select_country);
				mCountryFlag.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult rather than to the activity's.
			case R.id.country_button:
				startActivityForResult(new Intent(getActivity(), CountriesActivity.class),
						CountriesActivity.COUNTRY_SELECTION_REQUEST_CODE);
				break;
			case R.id.signup_button:
				// The prefix is prepended as stored, with no plus sign: prefix "40" and digits
				// "721000111" give "40721000111".
				String digits = AppUtils.getDigits(mPhoneNumberView.getText().toString());
				// Without a country the number is the digits alone, and isValidPhoneNumber judges
				// it on its own.
				String phoneNumber = (mCountryPrefix != null ? mCountryPrefix : "") + digits;

				// Empty digits are refused before the validity check, so a chosen country with no
				// number typed still shows the alert.
				if (TextUtils.isEmpty(digits) || !Country.isValidPhoneNumber(phoneNumber)) {
					AppUtils.getAlertDialog(getActivity(), R.string.alert, R.drawable.icon_alert,
							R.string.login_no_phone_number_specified).show();
				} else {
					((SignupTabsPager) getActivity()).signup(phoneNumber);
				}
				break;
			}
		}
	}

	/**
	 * Log in: the phone number (the username) and the password.
	 */
	public static class LoginFragment extends Fragment implements View.OnClickListener {

		private EditText mUsernameView;
		private EditText mPasswordView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.login_tab, container, false);

			mUsernameView = (EditText) view.findViewById(R.id.username);
			mPasswordView = (EditText) view.findViewById(R.id.password);
			view.findViewById(R.id.login_button).setOnClickListener(this);
			view.findViewById(R.id.forgot_password_button).setOnClickListener(this);

			// Pre-filled only on a fresh creation; after a recreation the EditText restores what
			// the user had typed.
			if (savedInstanceState == null) {
				mUsernameView.setText(AppUtils.getUsernameFromPrefs());
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			// Computed before the switch because both buttons use it; the forgot-password screen
			// receives the same digits, which may be empty.
			String username = AppUtils.getDigits(mUsernameView.getText().toString().trim());

			switch (v.getId()) {
			case R.id.login_button:
				String password = mPasswordView.getText().toString();

				// The username is checked first, so with both fields empty only the username alert
				// is shown.
				if (TextUtils.isEmpty(username)) {
					AppUtils.getAlertDialog(getActivity(), R.string.alert, R.drawable.icon_alert,
							getString(R.string.field_can_not_be_empty, getString(R.string.login_username_label))).show();
				} else if (TextUtils.isEmpty(password)) {
					AppUtils.getAlertDialog(getActivity(), R.string.alert, R.drawable.icon_alert,
							getString(R.string.field_can_not_be_empty, getString(R.string.login_password_label))).show();
				} else {
					((SignupTabsPager) getActivity()).login(username, password);
				}
				break;
			case R.id.forgot_password_button:
				Intent intent = new Intent(getActivity(), LoginResetPassActivity.class);
				intent.putExtra(LoginResetPassActivity.NUMBER_KEY, username);
				startActivity(intent);
				break;
			}
		}
	}

}
