/*
 * Displays a ranking of the user's contacts by points earned, loaded from the server. The activity
 * sets up an action bar whose cancel button finishes it, and hosts a RankLoaderListFragment in the
 * rank_view container. When its view is created, the fragment shows a progress dialog and runs an
 * AsyncTask that fetches a MobileContactRank array for the stored username into mRanks. Back on
 * the UI thread, it wraps each rank in a map, sorts the maps by points with the highest first, and
 * binds them through MyListAdapter. The adapter picks each row's name from the device contacts
 * when it can and highlights the current user's row.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.phone.integration.MobileContactRank;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockListFragment;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the contacts ranking list loaded from the server
 * 
 */

public class TalkzillaRankActivity extends SherlockFragmentActivity implements View.OnClickListener {

	public static final String TAG = "TalkzillaRankActivity";

	/**
	 * Static, so it holds the title bar of whichever instance ran onCreate last; each onCreate
	 * reassigns it.
	 */
	public static View mCustomView;// It's necessary for actionbar

	public ImageButton mCancelBtn;
	/**
	 * Keys into each row map: CHILD_OBJECT_KEY holds the MobileContactRank itself, and
	 * CHILD_DESCRIPTION_KEY holds its points total, which the comparator sorts on.
	 */
	public static final String CHILD_OBJECT_KEY = "CHILD_OBJECT_KEY";
	public static final String CHILD_DESCRIPTION_KEY = "CHILD_DESCRIPTION_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkzilla_rank);

		// On older versions we modify the actionbar colors ourselves
		if (Build.VERSION.SDK_INT < 14) {// Modify actionbar
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
		}

		mCustomView = getLayoutInflater().inflate(R.layout.talkzilla_rank_question_title_bar, null);
		mCancelBtn = (ImageButton) mCustomView.findViewById(R.id.cancel_button);
		mCancelBtn.setOnClickListener(this);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Gravity.RIGHT places the custom title bar, and with it the cancel button, at the right
		// edge of the action bar.
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.rank_view);
		// A fragment restored by the fragment manager is reused, so a second list is never stacked
		// in the same container.
		if (fragment == null) {
			RankLoaderListFragment list = new RankLoaderListFragment();
			fm.beginTransaction().add(R.id.rank_view, list).commit();
		}

		setTitle(R.string.talkzilla_rank_question_title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Build.VERSION.SDK_INT < 14) {
			// Dropping the support library's saved fragment state means that, on these versions, a
			// recreated activity finds no fragment in rank_view, and onCreate adds a fresh one
			// that reloads the ranks from the server.
			outState.remove("android:support:fragments");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session that onStop ends, so each visible period of the screen is
		// one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/*
	 * ButtonListener for ImageButton("mCancelBtn")
	 *
	 * @param v
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only cancel_button is registered with this listener.
		case R.id.cancel_button:
			finish();
			break;
		}

	}

	public static class RankLoaderListFragment extends MySherlockListFragment {


		/**
		 * Written by the background task in doGetRanks and read by setMyListAdapter on the UI
		 * thread once the task has finished; onViewCreated replaces it with a new list.
		 */
		List<MobileContactRank> mRanks;


		private SimpleAdapter adapter;
		private ProgressDialog mRanksDialog;

		/**
		 * getCount, getItem and getView are overridden, so SimpleAdapter's own binding of the
		 * from/to arrays never runs. Instead, bindView reads the MobileContactRank straight out of
		 * each row map.
		 */
		public class MyListAdapter extends SimpleAdapter {
			private LayoutInflater mInflater;
			private int mChildLayout;
			private String[] mChildFrom;
			private int[] mChildTo;
			List<? extends Map<String, ?>> mChildData;

			public MyListAdapter(Context context, List<? extends Map<String, ?>> childData, int childLayout,
					String[] childFrom, int[] childTo) {
				super(context, childData, childLayout, childFrom, childTo);
				mChildData = childData;
				mChildFrom = childFrom;
				mChildTo = childTo;
				mChildLayout = childLayout;
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public int getCount() {
				return mChildData.size();
			}

			@Override
			public Object getItem(int position) {
				return mChildData.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the item id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// A new row view is inflated only when the list has none to recycle; the
				// ViewHolder stored as its tag saves repeating findViewById on later reuse.
				if (convertView == null) {
					convertView = mInflater.inflate(mChildLayout, null);
					viewHolder = new ViewHolder();
					viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
					viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				bindView(viewHolder, mChildData.get(position), mChildFrom, mChildTo, position);

				return convertView;
			}

			private void bindView(ViewHolder viewHolder, Map<String, ?> data, String[] from, int[] to,
					int childPosition) {
				MobileContactRank contactRank = (MobileContactRank) data.get(CHILD_OBJECT_KEY);

				// The points total is cast to int for display, and a rank with no points balance
				// shows 0.
				viewHolder.text2.setText("" + (null != contactRank.getPointsBalance()
						? (int) contactRank.getPointsBalance().getTotalPointsEarned() : 0));

				// Match the contact by the last 7 digits of the phone number
				String phoneNum = contactRank.getFormattedPhoneNumber();
				// Only the last 7 characters are used for the contact lookup; for example,
				// "5551234567" becomes "1234567". A null number, or one of 6 characters or fewer,
				// is passed on unchanged.
				if (null != phoneNum && phoneNum.length() > 6) {
					phoneNum = phoneNum.substring(phoneNum.length() - 7, phoneNum.length());
				}
				String contactId = Utility.getContactIdByPhoneNumber(getActivity(), phoneNum);
				AppLog.d(TAG, "######## contactId = " + contactId + ", for phone = " + contactRank.getFormattedPhoneNumber() + 
						" (intl = "+contactRank.getInternationalPhoneNumber()+")");
				String contactName = null;
				// The name is chosen in order: device contact name, then the server's mobile
				// contact name, then the unknown-contact string.
				if (!TextUtils.isEmpty(contactId)) {
					contactName = Utility.getContactNameByContactId(getActivity(), contactId);
					AppLog.d(TAG, "######## contactName = " + contactName);
					if (TextUtils.isEmpty(contactName)) {
						contactName = contactRank.getMobileContactName();
					}
				} else {

					contactName = contactRank.getMobileContactName();
				}

				if (!TextUtils.isEmpty(contactName)) {

					viewHolder.text1.setText(contactName);
				} else {
					viewHolder.text1.setText(R.string.history_unknown_contact_name);
				}

				// The black, normal styling is set explicitly in both non-highlighted branches,
				// because a recycled row view may still carry the bold blue styling of the current
				// user's row.
				if (null != WoowTalkService.GetService()) {

					User currentUser = WoowTalkService.GetService().getCurrentUser();
					// The current user's row is found by comparing the username with the formatted
					// phone number; its name is then replaced by the "me" label.
					if (null != currentUser && currentUser.getUsername().equals(contactRank.getFormattedPhoneNumber())) {
						viewHolder.text1.setText(getString(R.string.me_label));
						viewHolder.text1.setTextColor(Color.parseColor("#0099CB"));
						viewHolder.text1.setTypeface(null, Typeface.BOLD);
						viewHolder.text2.setTextColor(Color.parseColor("#0099CB"));
					} else {
						viewHolder.text1.setTextColor(Color.BLACK);
						viewHolder.text1.setTypeface(null, Typeface.NORMAL);
						viewHolder.text2.setTextColor(Color.BLACK);
					}
				} else {
					viewHolder.text1.setTextColor(Color.BLACK);
					viewHolder.text1.setTypeface(null, Typeface.NORMAL);
					viewHolder.text2.setTextColor(Color.BLACK);
				}
			}

		}

		/**
		 * Built anew by each setMyListAdapter call. The same list object is handed to
		 * MyListAdapter, which reads rows from it.
		 */
		private List<Map<String, Object>> mChildData;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Log.d(TAG, "onActivityCreated() was called");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.rank_list, container, false);
			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// add menu
			setHasOptionsMenu(true);

			// The ranks list starts empty each time the view is created, and doGetRanks then fills
			// it.
			mRanks = new ArrayList<MobileContactRank>();

			doGetRanks();
		}

		@Override
		public void onResume() {

			super.onResume();

		}

		@Override
		public void onDestroy() {
			// Dismissing here keeps the progress dialog from outliving the fragment when it is
			// destroyed before the load finishes.
			if (mRanksDialog != null) {
				mRanksDialog.dismiss();
			}
			super.onDestroy();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			super.onOptionsItemSelected(item);

			// Returns true whatever the superclass returned, so every menu item is reported as
			// handled.
			return true;

		}

		/**
		 * Turns mRanks into sorted row maps and installs a new adapter. When mRanks is empty, the
		 * list adapter is cleared instead.
		 */
		public void setMyListAdapter() {
			mChildData = new ArrayList<Map<String, Object>>();
			if (!mRanks.isEmpty()) {
				for (MobileContactRank rank : mRanks) {
					Map<String, Object> curChildMap = new HashMap<String, Object>();
					curChildMap.put(CHILD_OBJECT_KEY, rank);
					// A rank with no points balance is stored as 0.0, so the comparator always
					// finds a number to compare.
					curChildMap
							.put(CHILD_DESCRIPTION_KEY,
									null != rank.getPointsBalance() ? rank.getPointsBalance()
											.getTotalPointsEarned() : 0.0);
					mChildData.add(curChildMap);

				}
				// Sorting happens before the adapter is built, so row positions follow the ranking
				// order.
				Collections.sort(mChildData, sRankComparator);
				adapter = new MyListAdapter(getActivity(), mChildData, R.layout.rank_row, new String[] { CHILD_DESCRIPTION_KEY },
						new int[] { R.id.text1, R.id.text2 });
				setListAdapter(adapter);
			} else {

				setListAdapter(null);
			}
		}

		public List<Map<String, Object>> getChildData() {
			return mChildData;
		}

		// Sorts by total points earned, highest first
		private static final Comparator<Map<String, Object>> sRankComparator = new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> object1, Map<String, Object> object2) {

				Double rank1 = (Double) object1.get(CHILD_DESCRIPTION_KEY);
				Double rank2 = (Double) object2.get(CHILD_DESCRIPTION_KEY);
				// Negating the comparison puts higher totals first. For example, comparing 50 with
				// 80 gives -1, which negates to 1, so 80 sorts ahead of 50. Equal totals give 0,
				// and since Collections.sort is stable, ties keep the order the server sent.
				return Double.compare(rank1, rank2) * (-1);

			}
		};

		/**
		 * Get Ranks from server
		 * 
		 */
		private void doGetRanks() {

			// When there is no application instance, no dialog is shown and no request is made, so
			// the list keeps no adapter.
			if (null != DialerApplication.getInstance()) {// Before accessing server, we check if we can
				// The dialog is saved in mRanksDialog so that onDestroy can dismiss it if the
				// fragment goes away during the load.
				final ProgressDialog progress = mRanksDialog = ProgressDialog.show(getActivity(), "",
						getResources().getText(R.string.get_ranks_in_progress), true);
				new AsyncTask<Void, Void, Void>() {
					private boolean exceptionOccured;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onCancelled() {

					}

					@Override
					protected void onPostExecute(Void unused) {
						// This call is triggered after doInBackgroud is ended
						// The content of this block will be executed in UI thread
						progress.dismiss();
						// A list destroyed meanwhile has no screen left to show the ranks on.
						if (!isAdded()) {
							return;
						}

						// exceptionOccured is set in doInBackground and read here; AsyncTask makes
						// the background thread's writes visible to onPostExecute.
						if (exceptionOccured) {
							AppUtils.getAlertDialog(
									getActivity(),
									R.string.alert,
									R.drawable.icon_alert,
									RankLoaderListFragment.this.getString(R.string.get_ranks_error)).show();
						} else {
							AppLog.d(TAG, "All ok with getting ranks. ");
							setMyListAdapter();
						}
					}

					@Override
					protected Void doInBackground(Void... params) {

						try {
							// The username from preferences is appended directly to the ranking
							// URL, with no separator added here.
							URL getRanksURL = new URL(DialerApplication.getInstance().getContactsRankingURL()
									+ AppUtils.getUsernameFromPrefs());
							AppLog.d(TAG, "###### URL GET = " + getRanksURL);
							Object response = RESTfullClient.getClient().GET(getRanksURL, MobileContactRank[].class);

							// Any response other than a MobileContactRank array, including null,
							// becomes an AppException, so it takes the same error path as a
							// network failure.
							if (response != null && response instanceof MobileContactRank[]) {
								MobileContactRank[] ranks = (MobileContactRank[]) response;
								// Clearing first means a repeated load replaces the earlier ranks
								// instead of adding to them.
								mRanks.clear();
								for (MobileContactRank mobileContactRank : ranks) {
									mRanks.add(mobileContactRank);
								}

							} else {
								// failure
								throw new AppException(getResources().getString(R.string.get_ranks_error));

							}
						} catch (Exception e) {
							// Every failure ends here, and onPostExecute then shows an alert
							// instead of filling the list.
							exceptionOccured = true;
							AppLog.e(TAG, "", e);
						}

						return null;
					}
				}.execute();

			}
		}

		/**
		 * Caches the two TextViews of a row: text1 for the name and text2 for the points.
		 */
		static class ViewHolder {
			TextView text1;
			TextView text2;
		}
	}

}
