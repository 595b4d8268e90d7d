/*
 * Shows the phone's contacts in an expandable list. The action bar's custom view holds search,
 * favorites and add-contact buttons. The activity builds that bar, adds ContactsLoaderListFragment
 * and finishes when a logout broadcast arrives. Text typed into the static mSearchField is copied
 * into the static mCurFilter and restarts the fragment's cursor loader. A background task turns
 * the loaded rows into maps in the static mContactsData: an optional recents section, then all
 * contacts, each section under a header row. Every contact group has one child row of favorite,
 * invite, edit and call buttons, and calls pass through displayCallOptionsIfNeeded to pick a call
 * route.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Favorite;
import com.zalvino.talkzilla.beans.PhoneNumber;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.listener.SwipeListViewTouchListener;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.ConcurrentAsyncTask;
import com.zalvino.talkzilla.utils.SherlockExpandableListFragment;
import com.zalvino.talkzilla.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts the list fragment and owns the action bar's custom view. Several fields are static so the
 * nested static fragment can reach them without a reference to the activity.
 */
public class ContactsActivity extends SherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate from the content layout, not from the custom view; being static it refers to
	 * the most recently created activity's bar.
	 */
	private static ProgressBar mProgressBar;
	/**
	 * Assigned in onCreate before the fragment's views exist, which matters because the fragment's
	 * onViewCreated attaches its TextWatcher to this field.
	 */
	public static EditText mSearchField;
	/**
	 * Read by displayCallOptionsIfNeeded to decide whether to offer a call route. It is only
	 * updated when the service is running, so it can be null or hold the value from an earlier
	 * creation.
	 */
	public static User mCurrentUser;
	private ImageButton mSearchBtn;
	private ImageButton mAddContactBtn;
	public ImageButton mFavoritesButton;
	/**
	 * Request code sent with the contact edit intent that the child row's edit button starts.
	 */
	public static final int EDIT_CONTACT_REQUEST = 1;
	private static boolean mSyncContactsInProgress;
	// If non-null, this is the current filter the user has provided.
	static String mCurFilter;
	public Button mSearchCloseBtn;
	public View mSearchBtnDivider;
	private View mCustomView;

	/**
	 * Keys shared by the row maps in mContactsData and by the intent extras passed to the contact
	 * and call screens.
	 */
	public final static String CONTACT_ID_KEY = "CONTACT_ID_KEY";
	public final static String CONTACT_NAME_KEY = "CONTACT_NAME_KEY";
	public final static String CONTACT_PHONE_KEY = "CONTACT_PHONE_KEY";
	public final static String CONTACT_PHOTO_ID_KEY = "CONTACT_PHOTO_ID_KEY";
	public final static String CONTACT_PHOTO_KEY = "CONTACT_PHOTO_KEY";
	public final static String CONTACT_HEADER_TEXT_KEY = "CONTACT_HEADER_TEXT_KEY";
	public final static String CONTACT_HEADER_COUNT_KEY = "CONTACT_HEADER_COUNT_KEY";
	public final static String CONTACT_HEADER_BACKGROUND_KEY = "CONTACT_HEADER_BACKGROUND_KEY";
	public final static String CONTACT_IS_FAVORITE_KEY = "CONTACT_IS_FAVORITE_KEY";
	public final static String CONTACT_INVITED_KEY = "CONTACT_INVITED_KEY";
	public final static String CONTACT_DISPLAY_MORE_BUTTON_KEY = "CONTACT_DISPLAY_MORE_BUTTON_KEY";
	public final static String CONTACT_CALLING_KEY = "CONTACT_CALLING_KEY";
	public static final String TAG = "ContactsActivity";

	/**
	 * Posted to the field instead of run at once, so the keyboard is requested after the field has
	 * taken focus; setImeVisibility(false) removes a post that has not yet run.
	 */
	private Runnable mShowImeRunnable = new Runnable() {
		public void run() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mSearchField, 0);
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy; both sides must stay paired.
	 */
	private BroadcastReceiver mLogoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		// Any broadcast with this action finishes the activity, so a logout elsewhere does not
		// leave the contact list open.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
		mLogoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		registerReceiver(mLogoutReceiver, intentFilter);

	    // Below API 14 the main and split action bar colours are set in code.
	    if (Build.VERSION.SDK_INT < 14) {
		    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099CB));
		    getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));		    	
	    }
	    
		// Inflated without a parent because the action bar, not a layout, becomes its parent
		// through setCustomView below.
		mCustomView = getLayoutInflater().inflate(R.layout.contacts_title_bar, null);

		mSearchField = (EditText) mCustomView.findViewById(R.id.search_field);
		// Restores the last filter text, since mCurFilter is static and outlives the activity.
		mSearchField.setText(mCurFilter);
		// The keyboard follows the focus of the search field: shown when it gains focus, hidden
		// when it loses it.
		mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setImeVisibility(true);
				} else {
					setImeVisibility(false);
				}
			}
		});

		mSearchBtn = (ImageButton) mCustomView.findViewById(R.id.search_button);
		mAddContactBtn = (ImageButton) mCustomView.findViewById(R.id.add_contact_button);

		mSearchBtn.setOnClickListener(this);
		mSearchCloseBtn = (Button) mCustomView.findViewById(R.id.search_close_button);
		mSearchCloseBtn.setOnClickListener(this);
		mSearchBtnDivider = mCustomView.findViewById(R.id.search_button_divider);
		mAddContactBtn.setOnClickListener(this);

		mFavoritesButton = (ImageButton) mCustomView.findViewById(R.id.favorites_button);
		mFavoritesButton.setOnClickListener(this);

		// Looked up in the activity's content layout, unlike the buttons, which come from the
		// custom view.
		mProgressBar = (ProgressBar) findViewById(R.id.progress_large);

		// With home enabled, a tap on the back icon reaches onOptionsItemSelected as
		// android.R.id.home, which closes the search.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Wrap-size and right-aligned while search is closed; opening search swaps in match-parent
		// parameters so the field fills the bar.
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Create the list fragment and add it as our sole content.
		if (savedInstanceState == null || Build.VERSION.SDK_INT < 14) {
		    // The list fragment is added on first creation, and below API 14 where its saved
		    // state is dropped. Otherwise the fragment manager restores it from saved state.
		    FragmentManager fm = getSupportFragmentManager();
		    if (fm.findFragmentById(android.R.id.content) == null) {
		        ContactsLoaderListFragment list = new ContactsLoaderListFragment();
		        fm.beginTransaction().add(R.id.contacts_view, list).commit();
		    }
		}

		setTitle(R.string.contacts_title);

		// Only read when the service exists; otherwise mCurrentUser keeps whatever it held.
		if (WoowTalkService.GetService() != null) {
			mCurrentUser = WoowTalkService.GetService().getCurrentUser();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Dropping the support library's saved fragment state below API 14 matches onCreate, which
	    // then adds a fresh list fragment instead of expecting a restored one.
	    super.onSaveInstanceState(outState);
	    if (Build.VERSION.SDK_INT < 14) {
	        outState.remove("android:support:fragments");
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Starts the analytics session and records a page view; onStop ends the same session, so
        // the two calls must stay paired across start and stop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");        
        FlurryAgent.onPageView();		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; this runs before super.onDestroy so the
		// receiver is gone before the activity is torn down.
		if (mLogoutReceiver != null) {
			unregisterReceiver(mLogoutReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Showing is deferred through mShowImeRunnable; hiding first cancels any pending show so a
	 * quick focus loss does not reopen the keyboard.
	 */
	private void setImeVisibility(final boolean visible) {
		if (visible) {
			mSearchField.post(mShowImeRunnable);
		} else {
			mSearchField.removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
			}
		}
	}
	
	/**
	 * Handles the four action bar buttons of the custom view; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// Opening search hides the title, shows the field and close button, hides the search
			// button, and widens the custom view to fill the bar.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			mSearchField.setVisibility(View.VISIBLE);
			mSearchCloseBtn.setVisibility(View.VISIBLE);
			mSearchBtn.setVisibility(View.GONE);
			mSearchBtnDivider.setVisibility(View.GONE);
			getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));			
			// Taking focus triggers the focus listener, which posts the keyboard request.
			mSearchField.requestFocus();
			break;
		case R.id.search_close_button:
			// Setting empty text fires the fragment's TextWatcher, which turns the empty text into
			// a null filter and restarts the loader for the full list.
			mCurFilter = "";
			mSearchField.setText(mCurFilter);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			mSearchField.setVisibility(View.GONE);
			mSearchCloseBtn.setVisibility(View.GONE);
			mSearchBtn.setVisibility(View.VISIBLE);
			mSearchBtnDivider.setVisibility(View.VISIBLE);
			getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));			
			break;			
		case R.id.favorites_button:
			// Opens the favorites screen on top of this one.
			Intent intent = new Intent(ContactsActivity.this, FavoritesActivity.class);
			startActivity(intent);
			break;
		case R.id.add_contact_button:
			// ACTION_INSERT on the contacts URI asks the system contacts editor to create a new
			// contact.
			Intent editContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			startActivity(editContact);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// True marks the home press as handled; any other item goes to the superclass, whose
		// answer is returned.
		boolean result = true;

		switch (item.getItemId()) {
		// The back icon closes the search exactly as the close button does, clearing the filter
		// and restoring the narrow bar.
		case android.R.id.home:
			mCurFilter = "";
			mSearchField.setText(mCurFilter);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			mSearchField.setVisibility(View.GONE);
			mSearchCloseBtn.setVisibility(View.GONE);
			mSearchBtn.setVisibility(View.VISIBLE);
			mSearchBtnDivider.setVisibility(View.VISIBLE);
			getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Lists the device contacts that have a phone number, with the recently called
	 * favorites on top, and uses an expandable list to show the actions of a contact.
	 */
	public static class ContactsLoaderListFragment extends SherlockExpandableListFragment implements View.OnClickListener, ExpandableListView.OnGroupClickListener, LoaderManager.LoaderCallbacks<Cursor> {

		/**
		 * Static, so the rows survive recreation of the fragment and activity; the adapter holds
		 * this same list, and updateListAdapter refills it in place so the adapter sees new rows
		 * after notifyDataSetChanged.
		 */
		static List<Map<String, Object>> mContactsData = new ArrayList<Map<String, Object>>();
		/**
		 * Replaced in updateListAdapter's onPostExecute; bindView scans it by contact id to decide
		 * whether to show the label.
		 */
		static List<PhoneNumber> mTalkzillaContacts = new ArrayList<PhoneNumber>();
		private ExpandableListAdapter mAdapter;
		/**
		 * Group index of the single expanded row, or -1 when none is open; static so ViewHolder, a
		 * static class, can read and change it.
		 */
		private static int mCurExpandableGroup = -1;
		/**
		 * Created when the fragment is built, so posts run on the UI thread.
		 */
		final private Handler handler = new Handler();

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			setHasOptionsMenu(true);

			// No group arrow is drawn; rows open only through the more button, since onGroupClick
			// consumes plain taps.
			getExpandableListView().setGroupIndicator(null);
			getExpandableListView().setOnChildClickListener(this);
			getExpandableListView().setOnGroupExpandListener(this);
			getExpandableListView().setOnGroupClickListener(this);
			getExpandableListView().setBackgroundColor(Color.WHITE);
			getExpandableListView().setCacheColorHint(Color.WHITE);
			getExpandableListView().setDivider(new ColorDrawable(0xffdadada));
			getExpandableListView().setDividerHeight(1);
			// The swipe listener is only installed from API 11 on.
			if (Build.VERSION.SDK_INT > 10) {
				SwipeListViewTouchListener touchListener = new SwipeListViewTouchListener(
						getListView(),
						new SwipeListViewTouchListener.OnSwipeCallback() {
							@Override
							public void onSwipeLeft(ListView listView, 
													final int[] reverseSortedPositions) {
								AppLog.d(TAG, "##### swipe contact to the left!");
							}

							@Override
							public void onSwipeRight(ListView listView, 
													final int[] reverseSortedPositions) {
								AppLog.d(TAG, "##### swipe contact to the right! reverseSortedPositions = " + Arrays.toString(reverseSortedPositions));
								// The swiped list position counts the child row of an opened
								// group too, so it is turned into its group's index into
								// mContactsData.
								Map<String, Object> curChildMap = mContactsData.get(ExpandableListView.getPackedPositionGroup(
										getExpandableListView().getExpandableListPosition(reverseSortedPositions[0])));
								// A header row found at the swiped position has no contact id, so
								// the contact id here may be null.
								String contactId  = (String) curChildMap.get(CONTACT_ID_KEY);
								List<PhoneNumber> phoneNumbers = Utility.getNativeNumbersByContactId(getActivity(), contactId);
								AppLog.d(TAG, "phoneNumbers size = " + phoneNumbers.size());
								// A contact with no numbers does nothing on swipe; otherwise its
								// first number is dialled, unlike a tap, which opens the contact
								// page when there are several numbers.
								if (phoneNumbers.size() > 0) {
									Intent intent = new Intent(getActivity(), CallActivity.class);
									intent.putExtra(CONTACT_ID_KEY, contactId);
									intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
									intent.putExtra("NUMBER_KEY", AppUtils.getDigits(phoneNumbers.get(0).getPhoneNumber()));
									intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
									intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									displayCallOptionsIfNeeded(intent, (String) curChildMap.get(CONTACT_NAME_KEY));
								}
							}
						}, 
						false, 
						false
					);
				// The same listener handles touches and, below, scrolling, so a scroll is not
				// mistaken for a swipe.
				getListView().setOnTouchListener(touchListener);
				// Setting this scroll listener is required to ensure that during ListView scrolling, we don't look for swipes.
				getListView().setOnScrollListener(touchListener.makeScrollListener());				
			}

			// The adapter keeps a reference to mContactsData, not a copy; all later changes go
			// through that one list.
			mAdapter = new MyListAdapter(
					getActivity(),
					mContactsData,
                    R.layout.contacts_expandable_child,
                    new String[] {CONTACT_NAME_KEY},
                    new int[] {R.id.text1, R.id.text2}
                );
			setListAdapter(mAdapter);

			// Loads only when there are no rows yet; a recreated fragment first shows the static
			// rows it already has.
			if (mContactsData == null || mContactsData.size() == 0) {
        		getLoaderManager().initLoader(0, null, this);				
			}

			ContactsActivity.mSearchField.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Empty text becomes null, so clearing the field means no filter. Example:
					// typing "a" with no filter gives newFilter "a", which differs from null, so
					// loader 0 restarts with that filter.
					String newFilter = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
					// A null current filter always restarts, even when the new text is also empty;
					// a non-null filter restarts only when the text changes.
					if (mCurFilter == null || !mCurFilter.equals(newFilter)) {
						mCurFilter = newFilter;
	            		AppLog.d(TAG, "##### restartLoader");
						getLoaderManager().restartLoader(0, null, ContactsLoaderListFragment.this);
					}
				}
			});
			
			// callOptions must be built before displayCallOptionsIfNeeded can show its dialog.
			loadCallOptions();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Coming back to the list closes any open action row.
			if (mCurExpandableGroup >= 0) {
				getExpandableListView().collapseGroup(mCurExpandableGroup);
			}
			mCurExpandableGroup = -1;
			// mCurFilter is cleared before setText, so the watcher sees a null filter, passes its
			// null test and restarts the loader unfiltered on each resume.
			mCurFilter = null;
            mSearchField.setText(mCurFilter);
		}

		public boolean onOptionsItemSelected(MenuItem item) {
			// Lets the superclass see the item but reports every item as handled.
			super.onOptionsItemSelected(item);
			return true;
		}

		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, 
				int childPosition, long id) {

			AppLog.d(TAG, "## groupPosition = " + groupPosition);
			AppLog.d(TAG, "Item clicked: " + id);
			// The child row belongs to its group's contact, so groupPosition alone picks the row
			// map; a tap opens the contact page.
			Map<String, Object> curChildMap = mContactsData.get(groupPosition);
			Intent intent = new Intent(getActivity(), ContactActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(CONTACT_ID_KEY, (String) curChildMap.get(CONTACT_ID_KEY));
			intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
			intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
			startActivity(intent);

			return false;
		}

		public boolean onGroupClick (ExpandableListView parent, View v, int groupPosition, long id) {

			Map<String, Object> curChildMap = mContactsData.get(groupPosition);
			String s = (String) curChildMap.get(CONTACT_ID_KEY);
			AppLog.d(TAG, "Call contact: " + (String) curChildMap.get(CONTACT_NAME_KEY));
			String contactId = (String) curChildMap.get(CONTACT_ID_KEY);
			// Header rows carry no contact id, so a tap on a header does nothing beyond consuming
			// the click.
			if (!TextUtils.isEmpty(contactId)) {
				List<PhoneNumber> phoneNumbers = Utility.getNativeNumbersByContactId(getActivity(), contactId);
				AppLog.d(TAG, "phoneNumbers size = " + phoneNumbers.size());
				// Exactly one number calls straight away; zero or several numbers open the contact
				// page instead.
				if (phoneNumbers.size() == 1) {
					Intent intent = new Intent(getActivity(), CallActivity.class);
					intent.putExtra(CONTACT_ID_KEY, contactId);
					intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
					intent.putExtra("NUMBER_KEY", AppUtils.getDigits(phoneNumbers.get(0).getPhoneNumber()));
					intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
					intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					displayCallOptionsIfNeeded(intent, (String) curChildMap.get(CONTACT_NAME_KEY));
				} else {
					Intent intent = new Intent(getActivity(), ContactActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(CONTACT_ID_KEY, contactId);
					intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
					intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
					startActivity(intent);
				}
			}

			// Returning true consumes the click, so a tap on the row never expands it; expansion
			// comes only from the more button's ViewHolder.onClick.
			return true;
		}
		
		/**
		 * Starts the call intent, first adding a call route when the current user has local phone
		 * calls on. Offline, local access is used without asking; online, a single-choice dialog
		 * of callOptions decides. With no user, or with the setting off, the intent starts as
		 * built.
		 */
		final void displayCallOptionsIfNeeded(final Intent intent, String contactName) {
			if (mCurrentUser != null && mCurrentUser.isLocalPhoneCalls()) {
				if (!Utility.networkAvailable(getActivity())) {
					intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
		            startActivity(intent);
				} else {
					ListAdapter adapter = new InviteFriendActivity.InviteOptionAdapter(
			                getActivity(), R.layout.call_through_option_row,
			                callOptions);

			        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
			        ad.setTitle(getString(R.string.call_through_options_popup_title, contactName));
			        ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
			        {
			            public void onClick( DialogInterface dialog, int which )
			            {
			                // which is the row index in the dialog; the option's val, 0 for
			                // internet or 1 for local access as set in loadCallOptions, chooses
			                // the route.
			                int selectedVal = callOptions[which].val;
			                switch(selectedVal){
				                case 0:
				                	intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.WIFI);
				    	            startActivity(intent);
				    				break;
				                case 1:
				                	intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
				    	            startActivity(intent);
					                break;
			                }
			                // Any choice dismisses the dialog; backing out of it starts no call.
			                dialog.dismiss();
			            }
			        });       
			        ad.show();
					
				}
			} else {
	            startActivity(intent);
			}			
		}
		
		/**
		 * Filled by loadCallOptions from onViewCreated; null until then.
		 */
		InviteFriendActivity.InviteOption[] callOptions;
		@Override
		public void onGroupExpand(int groupPosition) {}
		
		@Override
		public void onListItemClick(ExpandableListView l, View v, int position, long id) {}


		/**
		 * Reads strings and drawables from resources, so it needs an attached fragment, which is
		 * why it runs from onViewCreated.
		 */
		private void loadCallOptions() {
			// Option values: 0 = call through the internet, 1 = call through a local access number
			callOptions = new InviteFriendActivity.InviteOption[2];
			callOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_internet_option_title), 
					getString(R.string.call_through_internet_option_subtitle), 
					0, 
					getResources().getDrawable(R.drawable.ic_wifi));
			callOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_local_access_option_title), 
					getString(R.string.call_through_local_access_option_subtitle), 
					1, 
					getResources().getDrawable(R.drawable.ic_access_number));			
		}		



		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			AppLog.d(TAG, "### 1 - " + System.currentTimeMillis());
			// This is called when a new Loader needs to be created. There is
	        // only one Loader, so we don't care about the ID.
	        // First, pick the base URI to use depending on whether we are
	        // currently filtering.
	        Uri baseUri;
	        // A filter uses the phone filter URI, with the text URI-encoded so characters such as
	        // spaces or slashes stay in one path segment.
	        if (ContactsActivity.mCurFilter != null) {
	            baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
	                    Uri.encode(ContactsActivity.mCurFilter));
	        } else {
	            baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	        }
	        // These are phone rows, so a contact with several numbers arrives once per number;
	        // updateListAdapter keeps only the first row per contact id.
	        String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
	        // Rows with a null or empty display name are left out.
	        String select = "((" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " NOTNULL) AND (" +
	        		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " != '' ))";
	        // Within one name, primary numbers sort first, so the first row kept per contact
	        // favours its primary number.
	        return new CursorLoader(getActivity(), baseUri,
	                projection, select, null,
	                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC, " + 
	                 ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    		AppLog.d(TAG, "### 2 - " + System.currentTimeMillis());
 			AppLog.d(TAG, "#### onLoadFinished()");
		    // Emptying is posted to the UI thread's queue and so runs after this callback returns;
		    // the background task refills the list in its onPostExecute.
		    handler.post(new Runnable() {
		        public void run() { // This thread runs in the UI
    				mContactsData.clear();
		        }
		    });
			// The cursor belongs to the loader; the background task checks isClosed before reading
			// it.
			updateListAdapter(data);
			// Before the fragment is resumed the list is shown without a fade-in.
			if (!isResumed()) {
               setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		/**
		 * Each group is one row map of mChildData, either a contact or a section header, and each
		 * group has exactly one child: the action row for that contact.
		 */
		public class MyListAdapter extends BaseExpandableListAdapter {

		    List<? extends Map<String, ?>> mChildData;
		    private String[] mChildFrom;
		    private int[] mChildTo;
		    private int mChildLayout;
		    private LayoutInflater mInflater;

		    /**
		     * childFrom and childTo are stored and passed on to bindView with each group.
		     */
		    public MyListAdapter(Context context, List<? extends Map<String, ?>> childData,
		            int childLayout, String[] childFrom, int[] childTo) {
		        mChildData = childData;
		        mChildFrom = childFrom;
		        mChildTo = childTo;
		        mChildLayout = childLayout;
		        mInflater = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    }

		    @Override
		    public void registerDataSetObserver(DataSetObserver observer) {
		        super.registerDataSetObserver(observer);
		    }

		    /**
		     * Same size as getGroupCount; a null list counts as zero rows.
		     */
		    public int getCount() {
		        return mChildData != null ? mChildData.size() : 0;
		    }

		    public Object getItem(int position) {
		        return mChildData.get(position);
		    }

		    public long getItemId(int position) {
		        return position;
		    }

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// The child has no data of its own; its group position stands for it.
				return (Object) groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return groupPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Every group, headers included, reports one child, the action row.
				return 1;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				ViewHolderChild holder;

				if (convertView == null) {
					// Views are reused through convertView; the holder keeps the looked-up buttons
					// so later binds skip findViewById.
					convertView = mInflater.inflate(mChildLayout, null);

					holder = new ViewHolderChild();

					holder.favoriteBtn = (Button) convertView.findViewById(R.id.favorite_button);
					// All four buttons go to the fragment's onClick, which finds the contact
					// through mCurExpandableGroup rather than the row, since at most one group is
					// open at a time.
					holder.favoriteBtn.setOnClickListener(ContactsLoaderListFragment.this);
					holder.inviteBtn = (Button) convertView.findViewById(R.id.invite_button);
					holder.inviteBtn.setOnClickListener(ContactsLoaderListFragment.this);
					holder.editBtn = (Button) convertView.findViewById(R.id.edit_button);
					holder.editBtn.setOnClickListener(ContactsLoaderListFragment.this);
					holder.callBtn = (Button) convertView.findViewById(R.id.call_button);
					holder.callBtn.setOnClickListener(ContactsLoaderListFragment.this);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolderChild) convertView.getTag();
				}

				// Read straight from the static list by group position, the same index the group
				// row uses.
				Map<String, Object> curChildMap = (Map<String, Object>) ContactsLoaderListFragment.mContactsData.get(groupPosition);

				if (curChildMap != null) {

					String contactId = (String) curChildMap.get(CONTACT_ID_KEY);
					String phoneNum = (String) curChildMap.get(CONTACT_PHONE_KEY);
					
					// The number is looked up in the digits form that createFavorite stores.
					Favorite favorite = Utility.getFavouriteByNumber(
							ContactsLoaderListFragment.this.getActivity(), 
							AppUtils.getDigits(phoneNum));
					
					// The star and its text colour show whether the number is saved as a favorite.
					if (favorite != null) {
						AppLog.d(TAG, "this contact is favorite");
						Drawable icon = getResources().getDrawable(R.drawable.ic_hidemenu_favorites_selected);
						icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());						
						holder.favoriteBtn.setCompoundDrawables(null,icon,null,null);
						holder.favoriteBtn.setTextColor(0xffffd800);						
					} else {
						AppLog.d(TAG, "this contact isn't favorite");
						Drawable icon = getResources().getDrawable(R.drawable.ic_hidemenu_favorites_normal);
						icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());						
						holder.favoriteBtn.setCompoundDrawables(null,icon,null,null);
						holder.favoriteBtn.setTextColor(Color.WHITE);
					}
					
					// The invite button turns highlighted when the contact was invited or is
					// already in the app's contact list.
					if(Utility.isInvited(
							ContactsLoaderListFragment.this.getActivity(), 
							contactId) || Utility.getTalkzillaContact(
									ContactsLoaderListFragment.this.getActivity(), 
									contactId) != null) {
						holder.inviteBtn.setTextColor(0xffffd800);
					} else {
						holder.inviteBtn.setTextColor(Color.WHITE);
					}

				}
				
				return convertView;
			}

			@Override
			public Object getGroup(int groupPosition) {
				// Returns the row map itself, the same object bindView receives.
				return MyListAdapter.this.mChildData.get(groupPosition);
			}

			@Override
			public int getGroupCount() {
				return mChildData != null ? MyListAdapter.this.mChildData.size() : 0;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				ViewHolder holder;

				// contact_entry is inflated only for a new view; recycled views keep their holder
				// and listeners.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.contact_entry, null);

					holder = new ViewHolder();
					// The holder keeps the list so its own click handler can expand and collapse
					// groups.
					holder.list = getExpandableListView();
					holder.parentLayout = convertView.findViewById(R.id.contact_widget);
					holder.headerLayout = convertView.findViewById(R.id.header_layout);
					holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
					holder.headerCount = (TextView) convertView.findViewById(R.id.header_count);
					holder.text1 = (TextView) convertView.findViewById(R.id.text1);
					holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
					holder.text2 = (TextView) convertView.findViewById(R.id.text2);
					holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
					// The avatar's tag holds the group position; it is reset on every bind so a
					// recycled view opens the contact now shown, not the one it was made for.
					holder.avatar.setTag(groupPosition);
					holder.avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Integer pos = (Integer) v.getTag();
							// Reads the row at click time by the tagged position, so the current
							// data decides which contact opens.
							final Map<String, Object> curChildMap = (Map<String, Object>) ContactsLoaderListFragment.mContactsData.get(pos);
							String contactId = (String) curChildMap.get(CONTACT_ID_KEY);
							Intent intent = new Intent(getActivity(), ContactActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra(CONTACT_ID_KEY, contactId);
							intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
							intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
							startActivity(intent);
						}
					});
					holder.tzIcon = (ImageView) convertView.findViewById(R.id.avatar_tz);
					holder.tzLabel = (TextView) convertView.findViewById(R.id.tz_label);
					holder.moreButton = (Button) convertView.findViewById(R.id.btn_show_menu);
					// The holder is the more button's listener and uses the position stored in
					// bindView.
					holder.moreButton.setOnClickListener(holder);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
					// Only the tag changes here; the listeners set on first inflation are kept.
					holder.avatar.setTag(groupPosition);
				}

				// A position beyond the list leaves the recycled view with its old content.
				if (mChildData != null && mChildData.size() > groupPosition) {
					bindView(holder, mChildData.get(groupPosition), mChildFrom, mChildTo, groupPosition);
				}
				
				return convertView;
			}

			/**
			 * A map with header text is a section header; any other map is a contact row. Headers
			 * show text, count and background, while contacts show name, number, avatar and label.
			 */
			private void bindView(ViewHolder holder, Map<String, ?> data, String[] from, 
		                          int[] to, int groupPosition) {
				
				String contactId = (String) data.get(CONTACT_ID_KEY);
				String headerText = (String) data.get(CONTACT_HEADER_TEXT_KEY);
				String headerCount = (String) data.get(CONTACT_HEADER_COUNT_KEY);
				Integer headerBackground = (Integer) data.get(CONTACT_HEADER_BACKGROUND_KEY);
				Boolean displayMoreButton = (Boolean) data.get(CONTACT_DISPLAY_MORE_BUTTON_KEY);

				if (TextUtils.isEmpty(headerText)) {
					holder.parentLayout.setVisibility(View.VISIBLE);
					holder.headerLayout.setVisibility(View.GONE);
					// displayMoreButton is unboxed here; every contact map built in
					// updateListAdapter sets it to true.
					holder.moreButton.setVisibility((displayMoreButton) ? View.VISIBLE : View.GONE);
				
					holder.text1.setText((String) data.get(CONTACT_NAME_KEY));
					// The prefixed name is shown in a separate view from the plain name in text1.
					holder.contactName.setText("Calling " + (String) data.get(CONTACT_NAME_KEY));
					holder.text2.setText((String) data.get(CONTACT_PHONE_KEY));

					// A stored photo is scaled to the intrinsic size of the default avatar
					// drawable so every row's avatar has the same size; without one, the default
					// avatar is shown.
					if (data.get(CONTACT_PHOTO_KEY) != null) {
						int width =  getResources().getDrawable(R.drawable.avatar_small).getIntrinsicWidth();
						int height =  getResources().getDrawable(R.drawable.avatar_small).getIntrinsicHeight();
						holder.avatar.setImageBitmap(Bitmap.createScaledBitmap((Bitmap) data.get(CONTACT_PHOTO_KEY), 
								width, height, true));
					} else {
						holder.avatar.setImageDrawable(getResources().getDrawable(R.drawable.avatar_small));            
					}
					
					// The label is hidden first because the view may be recycled from a row that
					// showed it.
					holder.tzLabel.setVisibility(View.GONE);

					// Stored for the more button, which expands this group.
					holder.position = groupPosition;

					// Show the Talkzilla label if the contact is a Talkzilla user
					for (int i = 0; i < mTalkzillaContacts.size(); i++) {
						PhoneNumber phoneNumber = mTalkzillaContacts.get(i);
						// Row ids are strings from the cursor, so the numeric contact id is turned
						// into a string before comparing; the scan runs for every contact row
						// bound.
						if(contactId.equals(String.valueOf(phoneNumber.getContactId()))) {
							holder.tzLabel.setVisibility(View.VISIBLE);
							break;
						}
					}

				} else {
					holder.parentLayout.setVisibility(View.GONE);
					holder.headerLayout.setVisibility(View.VISIBLE);

					holder.headerText.setText(headerText);
					holder.headerCount.setText(headerCount);
					// The background is a drawable resource id put into the header map by
					// updateListAdapter, one gradient for recents and one for contacts.
					holder.headerLayout.setBackgroundResource(headerBackground);
				}
			}

		    @Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

		}

		/**
		 * Holds the action row's buttons; its own onClick does nothing because the buttons use the
		 * fragment as their listener.
		 */
		static class ViewHolderChild implements View.OnClickListener {
			Button favoriteBtn;
			Button inviteBtn;
			Button editBtn;
			Button callBtn;

			@Override
			public void onClick(View v) {

			}

		}

		/**
		 * One per group row view, caching its subviews; position is set by bindView each time the
		 * row is bound.
		 */
		static class ViewHolder implements View.OnClickListener {
			ExpandableListView list;
			View parentLayout;
			View headerLayout;
			TextView headerText;
			TextView headerCount;
			TextView text1;
			TextView contactName;
			TextView text2;
			ImageView avatar;
			ImageView tzIcon;
			TextView tzLabel;
			Button moreButton;
			int position;

			@Override
			public void onClick(View v) {

				AppLog.d(TAG, "onClick position = " + this.position + ", mCurExpandableGroup = " + ContactsLoaderListFragment.mCurExpandableGroup);

				// Example: with group 3 open, tapping group 5's more button collapses 3, expands 5
				// and stores 5; tapping 5 again collapses it and stores -1.
				if (ContactsLoaderListFragment.mCurExpandableGroup == this.position) {
					this.list.collapseGroup(this.position);
					ContactsLoaderListFragment.mCurExpandableGroup = -1;
				} else if (ContactsLoaderListFragment.mCurExpandableGroup >= 0) {
					this.list.collapseGroup(ContactsLoaderListFragment.mCurExpandableGroup);
					this.list.expandGroup(this.position);
					ContactsLoaderListFragment.mCurExpandableGroup = this.position;
				} else {
					this.list.expandGroup(this.position);
					ContactsLoaderListFragment.mCurExpandableGroup = this.position;
				}
			}

		}

		@Override
		public void onClick(View v) {
			if (ContactsLoaderListFragment.mCurExpandableGroup >= 0) {
				Map<String, Object> curChildMap = ContactsLoaderListFragment.mContactsData.get(ContactsLoaderListFragment.mCurExpandableGroup);

				String contactId = (String) curChildMap.get(CONTACT_ID_KEY);
				String contactName = (String) curChildMap.get(CONTACT_NAME_KEY);
				switch (v.getId()) {
				case R.id.favorite_button:
					// Uses the contact's first stored number, and shows an alert instead when the
					// contact has none.
					if (!TextUtils.isEmpty(contactId)) {
						List<PhoneNumber> phoneNumbers = Utility.getNativeNumbersByContactId(getActivity(), contactId);
						if(phoneNumbers == null || phoneNumbers.size() == 0) {
							AppUtils.getAlertDialog(getActivity(), 
									R.string.alert, 
									0, 
									R.string.no_phone_number_available).show();
							return;
						}
						String phoneNumber = phoneNumbers.get(0).getPhoneNumber();
						// CONTACT_PHOTO_ID_KEY always holds a Long built from getLong in
						// updateListAdapter, so the unboxing finds a value for contact rows.
						long photoId = (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY);
						createFavorite(contactId, contactName, photoId, phoneNumber, v);
					}
					break;
				case R.id.call_button:
					AppLog.d(TAG, "Call contact: " + (String) curChildMap.get(CONTACT_NAME_KEY));
					String contactId1 = (String) curChildMap.get(CONTACT_ID_KEY);
					if (!TextUtils.isEmpty(contactId1)) {
						List<PhoneNumber> phoneNumbers = Utility.getNativeNumbersByContactId(getActivity(), contactId1);
						AppLog.d(TAG, "phoneNumbers size = " + phoneNumbers.size());
						// Same rule as a row tap: one number calls, zero or several open the
						// contact page.
						if (phoneNumbers.size() == 1) {
							Intent intent = new Intent(getActivity(), CallActivity.class);
							intent.putExtra(CONTACT_ID_KEY, contactId1);
							intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
							intent.putExtra("NUMBER_KEY", AppUtils.getDigits(phoneNumbers.get(0).getPhoneNumber()));
							intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
							intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							displayCallOptionsIfNeeded(intent, (String) curChildMap.get(CONTACT_NAME_KEY));
						} else {
							Intent intent = new Intent(getActivity(), ContactActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra(CONTACT_ID_KEY, contactId1);
							intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
							intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
							startActivity(intent);
						}
					}
					break;
				case R.id.invite_button:
					AppLog.d(TAG, "Invite contact: " + (String) curChildMap.get(CONTACT_NAME_KEY));
					// Three checks, each showing an alert and stopping: already a user, already
					// invited, and no phone number.
					PhoneNumber phoneNum = Utility.getTalkzillaContact(getActivity(), contactId);
					if (phoneNum != null) {
						AppUtils.getAlertDialog(getActivity(), 
                                                R.string.alert, 
                                                0, 
                                                getActivity().getString(R.string.contact_already_talkzilla_user, contactName)).show();
						return;
					}
					if(Utility.isInvited(getActivity(), contactId)) {
						AppUtils.getAlertDialog(getActivity(), 
                                                R.string.alert, 
                                                0, 
                                                getActivity().getString(R.string.contact_already_invited, contactName)).show();
						return;
					}
					List<PhoneNumber> phoneNumbers = Utility.getNativeNumbersByContactId(getActivity(), contactId);
					if(phoneNumbers == null || phoneNumbers.size() == 0) {
						AppUtils.getAlertDialog(getActivity(), 
                                                R.string.alert, 
                                                0, 
                                                getActivity().getString(R.string.no_phone_number_available, contactName)).show();
						return;
					}
					final Intent intent = new Intent(getActivity(), InviteSMSActivity.class);
					intent.putExtra(CONTACT_ID_KEY, contactId);
					// The SMS invite screen receives the contact's first number as stored, not
					// reduced to digits.
					intent.putExtra("PHONE_NUMBER_KEY", phoneNumbers.get(0).getPhoneNumber());
					startActivity(intent);
					break;
				case R.id.edit_button:
					AppLog.d(TAG, "Edit contact: " + (String) curChildMap.get(CONTACT_NAME_KEY));
					Intent intent1 = new Intent(Intent.ACTION_EDIT);
					// Get the URI for the selected contact
					String contactId2 = (String) curChildMap.get(CONTACT_ID_KEY);
					if (!TextUtils.isEmpty(contactId2)) {
						// The string contact id is parsed to a long to build the contact URI
						// opened for editing.
						Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId2));
						intent1.setData(contactUri);
						// Send the URI to the Edit Contact Intent
						startActivityForResult(intent1, EDIT_CONTACT_REQUEST);
					}
					break;
				}
			}
		}

		/**
		 * Toggles a favorite: an existing favorite with the number is deleted, otherwise a new one
		 * is inserted. The tapped button's star and colour are updated directly, without reloading
		 * the list.
		 */
		private void createFavorite(String contactId, String contactName, long photoId, String phoneNumber, View btn) {

			// Only dashes are removed. Example: "555-0100" becomes "5550100", used for both the
			// lookup and the stored number.
			String num = phoneNumber.replaceAll("-", "");
			
			Favorite fav = Utility.getFavouriteByNumber(getActivity(), num);
			if (fav != null) {
				Utility.deleteFavorite(getActivity(), fav);
				Toast.makeText(getActivity(), getActivity().getString(R.string.contact_removed_from_favorites, contactName), Toast.LENGTH_LONG).show();
				((Button) btn).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_hidemenu_favorites_normal), null, null);
				((Button) btn).setTextColor(Color.WHITE);
			} else {
				Favorite favorite = new Favorite();
				// A contact id that does not parse leaves the favorite's contact id unset; the
				// favorite is still saved.
				try {
					favorite.setContactId(Integer.parseInt(contactId));
				} catch (Exception e) {}
				favorite.setFirstName(contactName);
				favorite.setLastName("");
				favorite.setPhoneNumber(num);
				favorite.setAvatarResourceId(photoId);
				long id = Utility.insertFavorite(getActivity(), favorite);
				// The row id returned by the insert is narrowed to int for the bean.
				favorite.setId((int) id);
				
				Toast.makeText(getActivity(), getActivity().getString(R.string.contact_added_to_favorites, contactName), Toast.LENGTH_LONG).show();
				((Button) btn).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_hidemenu_favorites_selected), null, null);
				((Button) btn).setTextColor(0xffffd800);
			}

		}

	    /**
	     * Builds the rows off the main thread into tempData and puts them in place in onPostExecute.
	     * mContactsData ends up as an optional recents header with its contacts, then a contacts
	     * header with its contacts. Group position indexes this list directly, header rows
	     * included.
	     */
	    protected void updateListAdapter(final Cursor data) {

	    	// tempData is filled on the background thread and stays there until onPostExecute, on
	    	// the UI thread, copies it into mContactsData, so the adapter never sees a half-built
	    	// list.
	    	ConcurrentAsyncTask.execute(new AsyncTask<Void, Void, Void>(){
	    		final List<Map<String, Object>> tempData = new ArrayList<Map<String, Object>>();
	    		private boolean exceptionOccured;

	    		@Override
	    		protected void onPostExecute(Void param) {
	    			AppLog.d(TAG, "##### call notifyDataSetChanged");
	    			// Cleared and refilled in place because the adapter holds this same list
	    			// object.
	    			mContactsData.clear();
	    			mContactsData.addAll(tempData);
					((BaseExpandableListAdapter) getListAdapter()).notifyDataSetChanged();
					// Loaded after the rows are shown; the label appears on rows bound after this
					// assignment.
					mTalkzillaContacts = Utility.getTalkzillaContacts(getActivity());
				}

				@Override
				protected Void doInBackground(Void... params) {

					// With a closed cursor no rows are built, and onPostExecute still runs,
					// leaving mContactsData empty.
					if (data.isClosed()) {
						return null;
					}

					AppLog.d(TAG, "#### setMyListAdapter() - data.getCount() = " + data.getCount());

					// A cursor delivered again was read to its end; it is put back before its
					// first row, which the moveToNext loop below reads first.
					if (data.isAfterLast()) {
						data.moveToPosition(-1);
					}

					try {
						// Recent calls
						if (TextUtils.isEmpty(ContactsActivity.mCurFilter)) {

							Cursor favoriteCalls = null;
							try {
								favoriteCalls = Utility.getFavoriteCalls(getActivity());
								// The header is added before its rows so it sits above them, and
								// removed again if no rows follow.
								Map<String, Object> headerMap = new HashMap<String, Object>();
								headerMap.put(CONTACT_HEADER_TEXT_KEY,  getString(R.string.contacts_recents_title));
								tempData.add(headerMap);
								Set<String> contactIds = new HashSet<String>();
								int count = 0;
								String contactId;
				        		String contactName;
				        		String photoId;
								Map<String, Object> curRecentCallChildMap;
								while (favoriteCalls != null && favoriteCalls.moveToNext()) {
									contactId = favoriteCalls.getString(favoriteCalls.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					        		contactName = favoriteCalls.getString(favoriteCalls.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
									// A contact found in several recent calls is listed once, at
									// its first row.
									if (!contactIds.contains(contactId)) {
										contactIds.add(contactId);
										curRecentCallChildMap = new HashMap<String, Object>();
										curRecentCallChildMap.put(CONTACT_NAME_KEY, contactName);
										curRecentCallChildMap.put(CONTACT_ID_KEY, contactId);
										curRecentCallChildMap.put(CONTACT_PHONE_KEY, favoriteCalls.getString(favoriteCalls.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
										curRecentCallChildMap.put(CONTACT_PHOTO_ID_KEY, favoriteCalls.getLong(favoriteCalls.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)));
										// The photo id is read again as a string for the bitmap
										// lookup.
										photoId = favoriteCalls.getString(favoriteCalls.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
										curRecentCallChildMap.put(CONTACT_PHOTO_KEY, AppUtils.getPhotoBitmap(getActivity(), photoId));
										curRecentCallChildMap.put(CONTACT_DISPLAY_MORE_BUTTON_KEY, true);
										tempData.add(curRecentCallChildMap);
										count++;
									}
								}
								// Example: calls to contacts 7, 7 and 9 give count 2, so the
								// header shows "2" with the favorites gradient.
								if (count > 0) {
									headerMap.put(CONTACT_HEADER_COUNT_KEY, String.valueOf(count));
									headerMap.put(CONTACT_HEADER_BACKGROUND_KEY, R.drawable.list_header_favorites_gradient);
								} else {
									tempData.remove(headerMap);
								} 
							} catch (Exception e) {
									e.printStackTrace();
							} finally {
								if (favoriteCalls != null) {
									favoriteCalls.close();
								}		    		
							}
						}

						AppLog.d(TAG, "### 3 - " + System.currentTimeMillis());
					
						// The contacts header is always added, even when no contacts match, in
						// which case its count is "0".
						Map<String, Object> headerMap = new HashMap<String, Object>();
						headerMap.put(CONTACT_HEADER_TEXT_KEY, getString(R.string.contacts_title));
						headerMap.put(CONTACT_HEADER_BACKGROUND_KEY, R.drawable.list_header_contacts_gradient);
						tempData.add(headerMap);

						String contactId;
		        		String contactName;
						Set<String> contactIds = new HashSet<String>();                	
						int count = 0;
						Map<String, Object> curChildMap;
						while (data != null && data.moveToNext()) {
							contactId = data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			        		contactName = data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
							// Only the first phone row of each contact id is kept, in the loader's
							// sort order.
							if (!contactIds.contains(contactId)) {
								contactIds.add(contactId);
								curChildMap = new HashMap<String, Object>();
								curChildMap.put(CONTACT_NAME_KEY, contactName);
								curChildMap.put(CONTACT_ID_KEY, contactId);
								curChildMap.put(CONTACT_PHONE_KEY, data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
								curChildMap.put(CONTACT_PHOTO_ID_KEY, data.getLong(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)));

								String photoId = data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
								curChildMap.put(CONTACT_PHOTO_KEY, AppUtils.getPhotoBitmap(getActivity(), photoId));
								
								curChildMap.put(CONTACT_DISPLAY_MORE_BUTTON_KEY, true);
								tempData.add(curChildMap);
								count++;
							}
						}
						headerMap.put(CONTACT_HEADER_COUNT_KEY, String.valueOf(count));
						headerMap.put(CONTACT_HEADER_BACKGROUND_KEY, R.drawable.list_header_contacts_gradient);
					} catch (Exception e) {
					}
					AppLog.d(TAG, "### 4 - " + System.currentTimeMillis());
					AppLog.d(TAG, "### 5 - " + System.currentTimeMillis());

					return null;
				}
	    	});
	    }

	}    		    	
	 
}
