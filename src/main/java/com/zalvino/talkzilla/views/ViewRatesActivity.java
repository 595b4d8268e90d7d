/*
 * Lets the user type a phone number, look up the per-minute rate for it in a local rate store, and
 * place a call to it. On creation, if the store holds no rates, a background task downloads them
 * and replaces the stored set while a progress dialog is shown; the static fields let that
 * download outlive this instance and report to whichever screen last asked for it. The rate button
 * reads the digits, shows the rate, country and flag, and reveals the call button. The call button
 * builds an outgoing-call intent for CallActivity, and asks how to route the call when the user
 * allows local calls and a network is available.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.phone.integration.CallingCardRate;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Rate;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.BitmapHandler;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;

/**
 * ViewRatesActivity allows searching and viewing rates for a specific phone number. It can also do a call to that number in the same activity. 
 */
public class ViewRatesActivity extends MySherlockActivity implements View.OnClickListener {
	
	protected static final String TAG = "ViewRatesActivity";
	
	private User mCurrentUser;
	
	private Button mCallNowBtn;
	private Button mViewRatesBtn;
	private TextView mPhoneNumber;
	private ImageView mCountryFlag;
	private TextView mCountryName, mRateInfo;
	private ProgressDialog mRatesDialog;
	/**
	 * Static, so only one download runs at a time across instances; a second doGetRates call while
	 * it is true shows its dialog but starts no task.
	 */
	private static boolean sGettingRates;
	/**
	 * The screen that onPostExecute reports to; onDestroy clears it so a finished download does
	 * not touch a destroyed activity's dialog.
	 */
	private static ViewRatesActivity sRatesScreen;
	/**
	 * The two routing choices for the call dialog, each carrying val 0 (internet) or 1 (local
	 * access), which the dialog listener switches on.
	 */
	private InviteFriendActivity.InviteOption[] callOptions; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_rates);
		
        // Action bar colors for devices before Ice Cream Sandwich
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
            getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
        }		
		
		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		 setTitle(R.string.view_rates_title);
		
		mPhoneNumber = (TextView)findViewById(R.id.phone_number);
		mCountryFlag = (ImageView)findViewById(R.id.country_flag);
		mCountryName = (TextView)findViewById(R.id.country_name);
		mRateInfo = (TextView)findViewById(R.id.rate_info);
		
		mViewRatesBtn = (Button)findViewById(R.id.view_rates_button);
		mViewRatesBtn.setOnClickListener(this);
		
		mCallNowBtn = (Button)findViewById(R.id.call_now_button);
		mCallNowBtn.setOnClickListener(this);
		
		mPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setImeVisibility(true);
				} else {
					setImeVisibility(false);
				}
			}
		});
		
		// Downloads only when the local store is empty, so rates fetched once are reused by later
		// visits.
		if (Utility.getRatesCount(this) == 0) {
			AppLog.d(TAG, "there are no rates in DB");
			doGetRates();
		} else {
			AppLog.d(TAG, "there are rates in DB. Do not download again");
		}
		
		// mCurrentUser stays null when the service is not running, which makes the call button
		// start the call without offering a routing choice.
		if (WoowTalkService.GetService() != null)
			mCurrentUser = WoowTalkService.GetService().getCurrentUser();
		
		loadCallOptions();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing sRatesScreen only when it points to this keeps a newer screen's registration
		// for a download still in progress.
		if (mRatesDialog != null) mRatesDialog.dismiss();
		if (sRatesScreen == this) sRatesScreen = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Reports the item as handled whatever the superclass returns.
		super.onOptionsItemSelected(item);
		
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_rates_button:
			// The lookup and the call both use the digits from AppUtils.getDigits rather than the
			// raw typed text.
			String number = AppUtils.getDigits(mPhoneNumber.getText().toString());
			AppLog.d(TAG, "search rate for number - " + number);
			Rate rate = Utility.getRateByNumber(this, number);
			AppLog.d(TAG, "rate = " + rate);
			// A missing rate or an amount of zero or less counts as unavailable: the result views
			// and the call button are hidden and a toast is shown instead.
			if (rate != null && rate.getAmount() > 0.00) {
				mCountryName.setVisibility(View.VISIBLE);
				mRateInfo.setVisibility(View.VISIBLE);
				mCountryFlag.setVisibility(View.VISIBLE);
				mCallNowBtn.setVisibility(View.VISIBLE);
				
				// The amount is multiplied by 100 and shown as cents per minute; for example an
				// amount of 0.015 becomes 1.5 before decimalFormatOne formats it.
				mRateInfo.setText(AppUtils.decimalFormatOne.format(rate.getAmount() * 100) + "\u00a2/min");
				
				// row[0] becomes the country name and row[3] prefixed with "m" names the flag
				// resource; if no row matches, the views stay visible with their previous text and
				// image.
				String[] row = Country.getCountryRowByPhoneNumber(number);
				if (row != null && number != null) {
					mCountryName.setText(row[0]);
					mCountryFlag.setImageBitmap(BitmapHandler.getInstance(this).getResourceBitmap("m" + row[3]));
				}
			} else {
				mCountryName.setVisibility(View.INVISIBLE);
				mRateInfo.setVisibility(View.INVISIBLE);
				mCountryFlag.setVisibility(View.INVISIBLE);
				mCallNowBtn.setVisibility(View.INVISIBLE);
				
				Toast.makeText(this, getString(R.string.rates_not_available), Toast.LENGTH_LONG).show();
			}

			// hide keyboard
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden after every search, whether or not a rate was found.
			inputManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.call_now_button:
			// Final so the dialog listener below can add the routing extra and start the intent
			// later.
			final Intent intent = new Intent(this, CallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(
					"CALL_TYPE_KEY", CallController.CallType.OUTGOING);
			intent.putExtra("NUMBER_KEY",
					AppUtils.getDigits(mPhoneNumber.getText().toString()));

			// Without a user or with local phone calls off, the intent starts with no
			// CALL_THROUGH_KEY; with them on and no network it goes straight to local access, and
			// only with a network does the user pick a route.
			if (mCurrentUser != null && mCurrentUser.isLocalPhoneCalls()) {
				if (!Utility.networkAvailable(this)) {
					intent.putExtra("CALL_THROUGH_KEY",
							CallController.CallThrough.LOCAL_ACCESS);
					startActivity(intent);
				}  else {
					ListAdapter adapter = new InviteFriendActivity.InviteOptionAdapter(this,
							R.layout.call_through_option_row, callOptions);

					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle(getString(R.string.call_through_options_popup_title, ""));
					// -1 starts the list with nothing checked; picking a row starts the call at
					// once and then dismisses the dialog, while a val other than 0 or 1 just
					// closes it.
					ad.setSingleChoiceItems(adapter, -1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the row position, mapped through callOptions to its
									// val.
									int selectedVal = callOptions[which].val;
									switch (selectedVal) {
									case 0: // internet
										intent.putExtra(
												"CALL_THROUGH_KEY",
												CallController.CallThrough.WIFI);
										startActivity(intent);
										break;
									case 1: // local access
										intent.putExtra(
												"CALL_THROUGH_KEY",
												CallController.CallThrough.LOCAL_ACCESS);
										startActivity(intent);
										break;

									default:
										break;
									}

									dialog.dismiss();
								}
							});
					ad.show();
				}
			} else {
				startActivity(intent);
			}
						
			break;

		default:
			break;
		}
		
	}
	
	private void loadCallOptions() {
			
		// Index 0 holds the internet option and index 1 local access, which is also the order of
		// the dialog rows.
		callOptions = new InviteFriendActivity.InviteOption[2];
		
		callOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_internet_option_title), 
				getString(R.string.call_through_internet_option_subtitle), 
				0, getResources().getDrawable(R.drawable.ic_wifi));
		
		callOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_local_access_option_title), 
				getString(R.string.call_through_local_access_option_subtitle), 
				1, getResources().getDrawable(R.drawable.ic_access_number));
		
	}
		
	/**
	 * Does nothing when DialerApplication has no instance. The dialog is shown before the
	 * sGettingRates check, so a screen that joins a running download still shows it and has it
	 * dismissed when that download ends.
	 */
	private void doGetRates() {
		
		if (DialerApplication.getInstance() != null) {
			sRatesScreen = this;
			mRatesDialog = ProgressDialog.show(this, "", getResources().getText(R.string.view_rate_get_rates_in_progress), true);
			if (sGettingRates) return;
			sGettingRates = true;
			
			new AsyncTask<Void, Void, Void>() {
				private boolean exceptionOccured;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(Void param) {
					// The flag is cleared before the null check so a later screen can start a new
					// download even when no screen is waiting; sRatesScreen is read and cleared
					// together so the result is delivered once.
					sGettingRates = false;
					ViewRatesActivity screen = sRatesScreen;
					sRatesScreen = null;
					if (screen == null) return;
					screen.mRatesDialog.dismiss();
					if (exceptionOccured) {
						AppUtils.getAlertDialog(screen, R.string.alert, R.drawable.icon_alert, screen.getString(R.string.view_rate_error_getting_rates)).show();
					}
				}
				
				@Override
				protected void onCancelled() {
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					
					try {
						// The request URL is the rate base URL with the stored username appended.
						URL getRatesUrl = new URL(DialerApplication.getInstance().getCallingCardRateURL() + AppUtils.getUsernameFromPrefs());
						AppLog.d(TAG, "###### URL GET" + " = " + getRatesUrl);
						
						Object response = RESTfullClient.getClient().GET(getRatesUrl, CallingCardRate[].class);
												
						// A null or wrongly typed response becomes an AppException so the catch
						// block handles it like any other failure.
						if (response == null || !(response instanceof CallingCardRate[])) {
							// If the response is not what we expect then an exception established and thrown.
							throw new AppException(getResources().getString(R.string.view_rate_error_getting_rates));
						}
						
						CallingCardRate[] rates = (CallingCardRate[]) response;
						
						// Old rates are deleted only after a valid response arrives, so a failed
						// request or bad response leaves the stored rates as they were.
						Utility.deleteAllRates(ViewRatesActivity.this);
						Utility.saveRates(rates, ViewRatesActivity.this);
												
					} catch (Exception e) {
						// Errors are recorded rather than thrown; onPostExecute turns the flag
						// into an alert on the waiting screen.
						exceptionOccured = true;
						AppLog.e(TAG, "", e);
					}
					
					return null;
				}
			}.execute();
		}
		
	}
	
	/**
	 * Posting defers the keyboard request to the phone number view's message queue, after the
	 * current focus change has been handled.
	 */
	private Runnable mShowImeRunnable = new Runnable() {
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mPhoneNumber, 0);
			}
		}
	};

	private void setImeVisibility(boolean visible) {
		if (visible) {
			mPhoneNumber.post(mShowImeRunnable);
		} else {
			// Removing the pending runnable first stops a show request queued by an earlier focus
			// gain from reopening the keyboard after this hide.
			mPhoneNumber.removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mPhoneNumber.getWindowToken(), 0);
			}
		}
	}
	
}	// End of ViewRatesActivity class.
