/*
 * Shows the device's phone contacts as an expandable list with one group per contact, and each
 * group has a single child row of call, invite, edit and favorite buttons. The activity puts a
 * search field and an add-contact button into the action bar and hosts the list fragment. Text
 * typed into the field is stored in the static mCurFilter and triggers a reload. setMyListAdapter
 * queries the phone data provider on an AsyncTask and keeps one row per contact id in the static
 * mContactsData. Its onPostExecute installs the adapter, then either syncs with the server through
 * synchContacts or reads the stored matches into mTalkzillaContacts, which bindView uses to show
 * an icon. The static fields are shared between the activity, the fragment and later instances of
 * both, so a recreated fragment view reuses the loaded list without querying again.
 */
package com.zalvino.talkzilla.views;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalvino.phone.integration.common.StringList;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Favorite;
import com.zalvino.talkzilla.beans.PhoneNumber;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.SherlockExpandableListFragment;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity owns the action bar and switches it between two modes. Compact mode shows only the
 * buttons on the right, and search mode shows the search field and the home button. onClick enters
 * search mode and onOptionsItemSelected leaves it.
 */
public class CopyOfContactsActivity extends SherlockFragmentActivity implements OnClickListener {

    public static final String TAG = "ContactsActivity";
    private View mCustomView;
	private ImageButton mSearchBtn;
	private ImageButton mAddContactBtn;
	/**
	 * Static so the nested static fragment can attach its TextWatcher to it. It always refers to
	 * the field inflated by the most recent onCreate.
	 */
	public static EditText mSearchField;
	/**
	 * null means no filter. The watcher stores null for empty text, and the home button stores "".
	 * Because the field is static it survives recreation, and onCreate writes it back into the new
	 * search field.
	 */
	static String mCurFilter;
	/**
	 * Static so the fragment's background load can show it when it starts and hide it in
	 * onPostExecute.
	 */
	static ProgressBar mProgressBar;

	/**
	 * These keys serve both as the names of the per-contact map entries in mContactsData and as
	 * the Intent extra names passed to the next screens.
	 */
	public static final String CONTACT_ID_KEY = "CONTACT_ID_KEY";
	public static final String CONTACT_NAME_KEY = "CONTACT_NAME_KEY";
	public static final String CONTACT_PHONE_KEY = "CONTACT_PHONE_KEY";
	public static final String CONTACT_PHOTO_KEY = "CONTACT_PHOTO_KEY";
	public static final String CONTACT_PHOTO_ID_KEY = "CONTACT_PHOTO_ID_KEY";
    /**
     * Request code passed with the system edit-contact intent in the fragment's edit button
     * handling.
     */
    public static final int EDIT_CONTACT_REQUEST = 1;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.contacts);

		// Below API 14 the action bar and split action bar backgrounds are set here with explicit
		// colour drawables.
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(
					new ColorDrawable(0xFF007297));
		}

		// Inflated without a parent because the action bar becomes its parent through
		// setCustomView below.
		mCustomView = getLayoutInflater().inflate(R.layout.contacts_title_bar,
				null);
		mSearchField = (EditText) mCustomView
				.findViewById(R.id.search_field);
		// Restores the filter that was kept in the static field, so a recreated screen shows the
		// same search text.
		mSearchField.setText(mCurFilter);
		mSearchBtn = (ImageButton) mCustomView
				.findViewById(R.id.search_button);
		mAddContactBtn = (ImageButton) mCustomView.findViewById(R.id.add_contact_button);

		mSearchBtn.setOnClickListener(this);
		mAddContactBtn.setOnClickListener(this);

		// Looked up in the activity layout, not the custom view, and shared statically with the
		// fragment.
		mProgressBar = (ProgressBar) findViewById(R.id.progress_large);

		// The home icon stays hidden until search mode starts. Pressing it then arrives as
		// android.R.id.home in onOptionsItemSelected, which closes the search.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

        // Below API 14 onSaveInstanceState drops the saved fragment state, so no fragment is
        // restored and one must be added again even when a saved bundle exists.
        if (savedInstanceState == null || Build.VERSION.SDK_INT < 14) {
            // Do first time initialization -- add list fragment
            FragmentManager fm = getSupportFragmentManager();
            // Check if fragment exists before creating a new one.
            if (fm.findFragmentById(android.R.id.content) == null) {
            	// The fragment goes into the contacts_view container of the contacts layout.
            	ContactsLoaderListFragment list = new ContactsLoaderListFragment();
                fm.beginTransaction()
                        .add(R.id.contacts_view, list)
                        .commit();
            }
        }
        
        setTitle(R.string.contacts_title);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Removing the support library's fragment key means old platforms never restore the
	    // fragment. onCreate then adds a fresh one, because its condition is always true there.
	    if (Build.VERSION.SDK_INT < 14) {
	        outState.remove("android:support:fragments"); 
	    }
	}
	
	/**
	 * Holds the contact list, handles group expansion and the child-row buttons, and runs the
	 * background load and server sync.
	 */
	public static class ContactsLoaderListFragment extends SherlockExpandableListFragment implements
			OnClickListener {

		/**
		 * One map per contact, and its index equals the group position used by the adapter and the
		 * click handlers. setMyListAdapter assigns a new list on every load.
		 */
		static List<Map<String, Object>> mContactsData;
		/**
		 * Numbers the server reported as known. bindView compares their contact ids with each row
		 * to decide whether to show the icon.
		 */
		static List<PhoneNumber> mTalkzillaContacts = new ArrayList<PhoneNumber>();
		/**
		 * Reassigned on the background thread by setMyListAdapter and installed by setListAdapter
		 * in onPostExecute.
		 */
		ExpandableListAdapter mAdapter;
		/**
		 * -1 means no group has been expanded yet. It is set by onGroupExpand, and onClick reads
		 * it to know which contact the child buttons belong to.
		 */
		private int mCurExpandableGroup = -1;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
		    super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			setHasOptionsMenu(true);

			// Built on null data, so getGroupCount returns 0 and the list starts empty until a
			// load finishes.
			mAdapter = new MyListAdapter(getActivity(), null,
					R.layout.contact_entry, new String[] { CONTACT_NAME_KEY },
					new int[] { R.id.text1, R.id.text2 });
			
	        setListAdapter(mAdapter);
			getExpandableListView().setGroupIndicator(null);
			// The fragment is both the child-click and the group-expand listener; its overrides
			// are below.
			getExpandableListView().setOnChildClickListener(this);
			getExpandableListView().setOnGroupExpandListener(this);

			// A non-empty cached list is shown directly without querying the provider. Only a null
			// or empty list starts a background load.
			if (mContactsData == null || mContactsData.size() == 0) {
				setMyListAdapter();
			} else {
				mAdapter = new MyListAdapter(getActivity(), mContactsData,
                        R.layout.contacts_expandable_child, new String[] { CONTACT_NAME_KEY }, new int[] { R.id.text1, R.id.text2 });
				setListAdapter(mAdapter);
			}

			// Listens on the activity's static search field, so every change of its text reaches
			// this fragment.
			mSearchField.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Empty text becomes null, so clearing the field and having no filter are
					// treated the same. For example, if the filter is already null and the text
					// becomes "", the method returns without reloading.
					String newFilter = !TextUtils.isEmpty(s.toString()) ? s
							.toString() : null;
					if (mCurFilter == null && newFilter == null) {
						return;
					}
					// Typing text that equals the current filter does not reload. Any other change
					// stores the new filter and queries again.
					if (mCurFilter != null && mCurFilter.equals(newFilter)) {
						return;
					}
					mCurFilter = newFilter;
					setMyListAdapter();
				}
			});

		}

		/**
		 * Returns true for every item, whether or not super handles it.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (super.onOptionsItemSelected(item)) {
				return true;
			}
			return true;
		}

		/**
		 * Handles the four buttons of the child row. These buttons carry no position, so the
		 * contact is taken from mCurExpandableGroup; with no group expanded yet, nothing happens.
		 */
		@Override
		public void onClick(View v) {
			if (mCurExpandableGroup >= 0) {
				Map<String, Object> curChildMap = mContactsData.get(mCurExpandableGroup);
				String contactId = (String) curChildMap.get(CONTACT_ID_KEY);
				final String contactName = (String) curChildMap.get(CONTACT_NAME_KEY);
				
				switch (v.getId()) {
				case R.id.call_button:
					AppLog.d(TAG, "Call contact: " + curChildMap.get(CONTACT_NAME_KEY));

					String contaId = (String) curChildMap.get(CONTACT_ID_KEY);
					if (!TextUtils.isEmpty(contaId)) {
						// Exactly one native number calls it straight away. Zero or several
						// numbers open ContactActivity instead. For example, a contact with a
						// mobile and a work number goes to ContactActivity.
						List<PhoneNumber> phoneNumbers = Utility.getNativeNumbersByContactId(getActivity(), contaId);
						AppLog.d(TAG, "phoneNumbers size = " + phoneNumbers.size());
						if (phoneNumbers.size() == 1) {
							Intent intent = new Intent(getActivity(), CallActivity.class);
							intent.putExtra(CONTACT_ID_KEY, contaId);
							intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
							// Only the digits of the number are passed, as produced by
							// AppUtils.getDigits.
							intent.putExtra("NUMBER_KEY", AppUtils.getDigits(phoneNumbers.get(0).getPhoneNumber()));
							// The map stores the photo id as a boxed Long, which is why it is cast
							// here.
							intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
							intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), ContactActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra(CONTACT_ID_KEY, contaId);
		                    intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
		                    intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
		                    startActivity(intent);
						}
					}
					break;

				case R.id.invite_button:
					AppLog.d(TAG, "Invite contact: " + curChildMap.get(CONTACT_NAME_KEY));
					// if contact is already talkzilla user don't
					// give him an invite
					final PhoneNumber phoneNum = Utility
							.getTalkzillaContact(getActivity(),
									contactId);
					if (phoneNum != null) {
						AppUtils.getAlertDialog(
								getActivity(),
								R.string.alert,
								0,
								getActivity().getString(
										R.string.contact_already_talkzilla_user,
										contactName)).show();
					} else if (Utility.isInvited(
							getActivity(), contactId)) {
						AppUtils.getAlertDialog(
								getActivity(),
								R.string.alert,
								0,
								getActivity().getString(
										R.string.contact_already_invited,
										contactName)).show();
					} else {
						List<PhoneNumber> phoneNumbers = Utility
								.getNativeNumbersByContactId(
										getActivity(), contactId);
						if(phoneNumbers == null || phoneNumbers.size() == 0){
						    AppUtils.getAlertDialog(
	                                getActivity(),
	                                R.string.alert,
	                                0,
	                                getActivity().getString(
	                                        R.string.no_phone_number_available,
	                                        contactName)).show();
						}else{
	                            Intent intent = new Intent(
	                                    getActivity(), 
	                                    InviteSMSActivity.class);
	                            intent.putExtra(CONTACT_ID_KEY, contactId);
	                            // Only the first native number is used for the invite.
	                            intent.putExtra("PHONE_NUMBER_KEY", phoneNumbers.get(0).getPhoneNumber());
	                            startActivity(intent);
						}
					}
					break;

				case R.id.edit_button:
					AppLog.d(TAG, "Edit contact: " + curChildMap.get(CONTACT_NAME_KEY));
					Intent intent = new Intent(Intent.ACTION_EDIT);
					String contID = (String) curChildMap.get(CONTACT_ID_KEY);
					if (!TextUtils.isEmpty(contID)) {
						Uri contUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contID));
						intent.setData(contUri);
						startActivityForResult(intent, EDIT_CONTACT_REQUEST);
					}
					break;

				case R.id.favorite_button:
					String contID1 = (String) curChildMap.get(CONTACT_ID_KEY);
					if (!TextUtils.isEmpty(contID1)) {
						List<PhoneNumber> phoneNumbers = Utility
								.getNativeNumbersByContactId(
										getActivity(), contID1);
						if(phoneNumbers == null || phoneNumbers.size() == 0){
						    AppUtils.getAlertDialog(
                                getActivity(),
                                R.string.alert,
                                0,
                                R.string.no_phone_number_available).show();
						}else{
						    // The favorite is built from the first native number only.
						    String phoneNumber = phoneNumbers.get(0).getPhoneNumber();
						    // Unboxed from the Long stored in the map.
						    long photoId = (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY);
							createFavorite(contactId, contactName, photoId, phoneNumber);
						}
					}
					break;

				default:
					break;
				}
				
			}
			
		}

		/**
		 * Tapping the child row itself, not one of its buttons, opens ContactActivity for the
		 * contact of that group. Returning false leaves the event unconsumed.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			AppLog.d(TAG, "## groupPosition = " + groupPosition);
			AppLog.d(TAG, "Item clicked: " + id);
			Map<String, Object> curChildMap = mContactsData.get(groupPosition);
			Intent intent = new Intent(getActivity(), ContactActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(CONTACT_ID_KEY, (String) curChildMap.get(CONTACT_ID_KEY));
            intent.putExtra(CONTACT_NAME_KEY, (String) curChildMap.get(CONTACT_NAME_KEY));
            intent.putExtra(CONTACT_PHOTO_ID_KEY, (Long) curChildMap.get(CONTACT_PHOTO_ID_KEY));
            startActivity(intent);
			return false;
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			AppLog.d(TAG, "onGroupExpand(): position = " + groupPosition);
			// Keeps only one group open. For example, with group 2 open, expanding group 5 first
			// collapses 2 and then records 5, so onClick acts on contact 5.
			if (mCurExpandableGroup >= 0 && mCurExpandableGroup != groupPosition) {
				getExpandableListView().collapseGroup(mCurExpandableGroup);
	        }
			mCurExpandableGroup = groupPosition;
	        super.onGroupExpand(groupPosition);
		}
		
		/**
		 * Runs only when the application instance exists. The background step sends the modified
		 * native numbers to the server. Numbers it returns are merged into the stored and static
		 * matches, and the synchronized flag is set.
		 */
		final void synchContacts(){
			if(DialerApplication.getInstance() != null){
				new AsyncTask<Void, Void, Void>() {

					private boolean exceptionOccured;
					
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(Void param) {
						// Shows an alert on failure. On success it reloads the list only if the
						// flag is set, so the icons reflect the new matches.
						if(exceptionOccured){
							AppUtils.getAlertDialog(getActivity(), 
	                                R.string.alert, 
	                                R.drawable.icon_alert, 
	                                getString(R.string.contacts_synch_error)).show();
						}else if(AppUtils.getBooleanFromPrefs(getActivity(), 
						        "com.zalvino.phone.android.talkzilla_contacts_synchronized", 
						        false)){
							setMyListAdapter();
						}
					}

					@Override
					protected void onCancelled() {

					}

					@Override
					protected Void doInBackground(Void... params) {
						AppLog.d(TAG, "### synch contact start - " + System.currentTimeMillis());
						try {
							// The endpoint is the application's sync URL followed directly by the
							// username from preferences.
							URL synchURL = new URL(DialerApplication.getInstance().getSynchronizeContactsURL() + AppUtils.getUsernameFromPrefs());
							AppLog.d(TAG, "###### URL PUT = " + synchURL);
							
							List<PhoneNumber> phonesList = Utility.getAllModifiedNativeNumbers(getActivity());
							List<String> strList = new ArrayList<String>();
							for(PhoneNumber phoneNumber: phonesList){
								strList.add(phoneNumber.getPhoneNumber());
							}
				            StringList list = new StringList();
				            list.setStrings(strList);
				            // Only a StringList response is processed. With null or another type,
				            // nothing is stored, the flag stays unset and no error is shown.
				            Object response = RESTfullClient.getClient().PUT(list, synchURL, StringList.class);
				            if(response != null && response instanceof StringList){
				            	list = (StringList)response;
				            	// Any field errors or error message turn into an AppException. The
				            	// catch below turns that into the error alert.
				            	if(list.getFieldErrors() != null || list.getErrorMessage() != null){
				            		throw new AppException(getResources().getString(R.string.contacts_synch_error));
				            	}else{
				            		List<String> talkzillaContacts = list.getStrings();
				            		// A returned number matches only when it equals the number as
				            		// sent, character for character. Matches are appended to a
				            		// copy of the shared static list, which then replaces it.
				            		List<PhoneNumber> matched = new ArrayList<PhoneNumber>(mTalkzillaContacts);
				            		// Every returned number is checked against every sent number,
				            		// so a number that appears twice in phonesList is added twice.
				            		for(String num : talkzillaContacts){
				            			for(PhoneNumber phoneNumber : phonesList){
				            				if(phoneNumber.getPhoneNumber().equals(num)){
				            					matched.add(phoneNumber);
				            				}
				            			}
				            		}
				            		// The stored matches are deleted and then rewritten from the
				            		// merged list, which also holds the previous static entries.
				            		Utility.deleteAllTalkzillaContacts(getActivity());
				            		Utility.saveTalkzillaContacts(
				            		        matched, getActivity());
				            		// The static list is replaced on the background thread.
				            		// bindView reads it on the UI thread the next time rows are
				            		// drawn.
				            		mTalkzillaContacts = matched;
				            		// Set only after the matches are saved. From then on
				            		// setMyListAdapter reads the stored matches instead of syncing
				            		// again.
				            		AppUtils.setBooleanToPrefs(getActivity(), 
				            		        "com.zalvino.phone.android.talkzilla_contacts_synchronized", 
				            		        true);
				            	}
				            }
						} catch (Exception e) {
							// Any failure, such as a malformed URL, a network error or the
							// AppException above, is logged and reported to onPostExecute by this
							// flag.
							exceptionOccured = true;
							AppLog.e(TAG, "", e);
						}
						AppLog.d(TAG, "### synch contact end - " + System.currentTimeMillis());
						return null;
					}
				}.execute();
			}
		}
		
		/**
		 * Shows the progress bar, queries the provider on a background thread, and installs the
		 * rebuilt adapter on the UI thread. That final step also syncs with the server the first
		 * time, or later just loads the stored matches.
		 */
		protected void setMyListAdapter() {
		    AppLog.d(TAG, "### 2 - " + System.currentTimeMillis());
		    mProgressBar.setVisibility(View.VISIBLE);
		    // The context is taken on the UI thread before the task starts and is then used by the
		    // background query.
		    final Context context = getActivity();
		    new AsyncTask<Void, Void, Void>(){

                private boolean exceptionOccured;
		        
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Void param) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    setListAdapter(mAdapter);
                    boolean isSynchronized = AppUtils.getBooleanFromPrefs(getActivity(), 
                            "com.zalvino.phone.android.talkzilla_contacts_synchronized", 
                            false);
                    // Until a sync has succeeded, every load starts another sync. After that, the
                    // matches come from storage.
                    if(!isSynchronized){
                        synchContacts();
                    }else{
                        mTalkzillaContacts = Utility.getTalkzillaContacts(getActivity());
                    }
                 }

                @Override
                protected void onCancelled() {
                    
                }

                @Override
                protected Void doInBackground(Void... params) {
                    Uri baseUri;
                    // A filter switches to the provider's filter URI with the encoded text
                    // appended. For example, "an" is matched by the provider against phone
                    // entries.
                    if (mCurFilter != null) {
                        baseUri = Uri.withAppendedPath(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                                Uri.encode(mCurFilter));
                    } else {
                        baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    }

                    // Keeps only rows with a non-null, non-empty display name whose contact has a
                    // phone number.
                    String select = "((" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " NOTNULL) AND ("
                            + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1) AND ("
                            + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " != '' ))";

                    Cursor data = null;
                    try {
                        // Sorting by localized name, then super-primary first, makes a contact's
                        // super-primary number its first row. The dedup below keeps the first row.
                        data = context.getContentResolver().query(baseUri, CONTACTS_SUMMARY_PROJECTION, select, null,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC, "
                                        + ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC");
                        // A new list is assigned to the static field before rows are read, so an
                        // earlier list is left unchanged.
                        mContactsData = new ArrayList<Map<String, Object>>();
                        int numMapElements = mContactsData.size();
                        if (data.isAfterLast()) {
                            data.moveToFirst();
                        }
                        // With no rows, mContactsData stays empty and mAdapter is rebuilt on it.
                        if(data.getCount() == 0) {
                            mAdapter = new MyListAdapter(context, mContactsData, R.layout.contacts_expandable_child, new String[] { CONTACT_NAME_KEY }, new int[] { R.id.text1, R.id.text2 });
                            return null;
                        }

                        AppLog.d(TAG, "### 3 - " + System.currentTimeMillis());
                        
                        // Ids already seen. Only the first row for each contact id becomes a map.
                        Set<String> contactIds = new HashSet<String>();
                        while (data != null && data.moveToNext()) {
                            final String contactId = data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String contactName = data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                            // For example, rows (7, "Ann", 555-1) and (7, "Ann", 555-2) give one
                            // map for id 7 with number 555-1.
                            if (!contactIds.contains(contactId)) {
                                contactIds.add(contactId);
                                Map<String, Object> curChildMap = new HashMap<String, Object>();
                                mContactsData.add(curChildMap);
                                curChildMap.put(CONTACT_NAME_KEY, contactName);
                                curChildMap.put(CONTACT_ID_KEY, contactId);
                                curChildMap.put(CONTACT_PHONE_KEY, data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                long photoId = data.getLong(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                                curChildMap.put(CONTACT_PHOTO_ID_KEY, photoId);
                                // The photo bitmap is loaded here on the background thread.
                                // bindView only scales it.
                                curChildMap.put(CONTACT_PHOTO_KEY, AppUtils.getPhotoBitmap(context, String.valueOf(photoId)));
                                AppLog.d(TAG, "contactId = " + contactId + ", number = " + data.getString(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            }
                        }
                    } catch (Exception e) {
                        // keep whatever was read before the failure
                    }finally{
                        try{
                            // The cursor is closed whether the loop finished or failed, and errors
                            // from closing are ignored.
                            if(data != null && !data.isClosed()){
                                data.close();
                            }
                        }catch(Exception e){
                            
                        }
                    }

                    AppLog.d(TAG, "### 4 - " + System.currentTimeMillis());
                    // Rebuilt from whatever mContactsData now holds and installed by
                    // onPostExecute.
                    mAdapter = new MyListAdapter(context, mContactsData, R.layout.contacts_expandable_child, new String[] { CONTACT_NAME_KEY }, new int[] { R.id.text1, R.id.text2 });
                    AppLog.d(TAG, "### 5 - " + System.currentTimeMillis());
                    return null;
                }
		    	
		    }.execute();
			
		}
		
		/**
		 * Returns the NUMBER of the first phone row for the contact. It returns null when the id
		 * is null or the contact has no rows.
		 */
		protected String getPhone(String contactId) {

			String phoneNumber = null;
			if (contactId != null) {
				Cursor phones = getActivity().getContentResolver().query(
						CommonDataKinds.Phone.CONTENT_URI, new String[] {
								CommonDataKinds.Phone.NUMBER,
								CommonDataKinds.Phone.TYPE, },
								CommonDataKinds.Phone.CONTACT_ID + "=?",
								new String[] { String.valueOf(contactId) }, 
						null);
				
				if (phones != null && phones.moveToFirst()) {
						int contactNumberColumnIndex = phones
								.getColumnIndex(CommonDataKinds.Phone.NUMBER);
						phoneNumber = phones.getString(contactNumberColumnIndex);
				}
				if (phones != null) {
					phones.close();
				}
			}
			return phoneNumber;
		}
		
		private void createFavorite(String contactId, String firstName, long photo, String phoneNumber) {
			// Hyphens are removed before the lookup and the insert. For example, "555-123-4567"
			// becomes "5551234567", so both spellings count as the same favorite.
			String num = phoneNumber.replaceAll("-", "");
			Favorite favorite = Utility.getFavouriteByNumber(getActivity(),
					num);

			// An existing favorite with that number gets an alert. Otherwise a new one is inserted
			// with the photo id as its avatar id, and a toast confirms it.
			if (favorite != null) {
				AppUtils.getAlertDialog(
						getActivity(),
						R.string.add_contact_save_contact,
						0,
						R.string.add_contact_already_exists).show();
			} else {
				favorite = new Favorite();
				favorite.setFirstName(firstName);
				favorite.setLastName("");
				favorite.setPhoneNumber(num);
				favorite.setAvatarResourceId(photo);
				long id = Utility.insertFavorite(getActivity(),
						favorite);
				// The inserted row id is narrowed to int.
				favorite.setId((int) id);
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.contact_added_to_favorites,
								firstName), Toast.LENGTH_LONG)
						.show();
			}
		}
		
		/**
		 * The background load reads these columns by name.
		 */
		static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			ContactsContract.Data.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
      ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
      ContactsContract.CommonDataKinds.Phone.NUMBER
};

		/**
		 * Each group is one contact map, and each group has exactly one child, the button row.
		 * Groups are drawn by getGroupView and bindView.
		 */
		public class MyListAdapter extends BaseExpandableListAdapter {

			List<? extends Map<String, ?>> mChildData;

			private LayoutInflater mInflater;

			private int mChildLayout;

			private int[] mChildTo;

			private String[] mChildFrom;

			public MyListAdapter(Context context,
					List<? extends Map<String, ?>> childData, int childLayout,
					String[] childFrom, int[] childTo) {
				mChildData = childData;
				mChildFrom = childFrom;
				mChildTo = childTo;
				mChildLayout = childLayout;
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			public int getCount() {
				return mChildData != null ? mChildData.size() : 0;
			}

			public Object getItem(int position) {
				return mChildData.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Returns the boxed group position; the child has no data of its own.
			 */
			public Object getChild(int groupPosition, int childPosition) {
				return groupPosition;
			}

			public long getChildId(int groupPosition, int childPosition) {
				return groupPosition;
			}

			public int getChildrenCount(int groupPosition) {
				return 1;
			}

			/**
			 * Listeners are set only when a row is inflated; recycled rows keep the ones already
			 * set. The buttons identify the contact only through the fragment's
			 * mCurExpandableGroup.
			 */
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(mChildLayout, null);
					Button favoriteBtn = (Button) convertView
							.findViewById(R.id.favorite_button);
					favoriteBtn
							.setOnClickListener(ContactsLoaderListFragment.this);
					Button inviteBtn = (Button) convertView
							.findViewById(R.id.invite_button);
					inviteBtn
							.setOnClickListener(ContactsLoaderListFragment.this);
					Button editBtn = (Button) convertView
							.findViewById(R.id.edit_button);
					editBtn
							.setOnClickListener(ContactsLoaderListFragment.this);
					Button callBtn = (Button) convertView
							.findViewById(R.id.call_button);
					callBtn
							.setOnClickListener(ContactsLoaderListFragment.this);
				}
				return convertView;
			}

			public Object getGroup(int groupPosition) {
				return mChildData.get(groupPosition);
			}

			public int getGroupCount() {
				return mChildData != null ? mChildData.size() : 0;
			}

			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// The holder keeps the looked-up views in the row's tag, so recycled rows skip
				// findViewById.
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.contact_entry,
							null);
					holder = new ViewHolder();
					holder.text1 = (TextView) convertView
							.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView
							.findViewById(R.id.text2);
					holder.avatar = (ImageView) convertView
							.findViewById(R.id.avatar);
					holder.tzIcon = (ImageView) convertView
							.findViewById(R.id.avatar_tz);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The group position is passed in bindView's childPosition parameter.
				bindView(holder, mChildData.get(groupPosition), mChildFrom,
						mChildTo, groupPosition);
				return convertView;
			}

			private void bindView(ViewHolder holder, Map<String, ?> data,
					String[] from, int[] to, int childPosition) {
				String contactId = (String) data.get(CONTACT_ID_KEY);
				holder.text1.setText((String) data.get(CONTACT_NAME_KEY));
				holder.text2.setText((String) data.get(CONTACT_PHONE_KEY));
				
				// A contact photo is scaled to the intrinsic size of the avatar_small drawable.
				// Without one, that drawable itself is shown.
				if(data.get(CONTACT_PHOTO_KEY) != null){
					int width=(int) getResources()
					.getDrawable(R.drawable.avatar_small)
					.getIntrinsicWidth();
					int height=(int)getResources().getDrawable(R.drawable.avatar_small)
					.getIntrinsicHeight(); 
					holder.avatar.setImageBitmap(Bitmap.createScaledBitmap((Bitmap)data.get(CONTACT_PHOTO_KEY), width, height, true));
				}else{
					holder.avatar.setImageDrawable(getResources()
						.getDrawable(R.drawable.avatar_small));	
				}
				
				// Hidden first because rows are recycled. It becomes visible only if some matched
				// number has this row's contact id.
				holder.tzIcon.setVisibility(View.GONE);
				
				for(PhoneNumber phoneNumber : mTalkzillaContacts){
					// Compares the row's string id with the number's contact id turned into a
					// string. For example, "42" matches a contact id of 42.
					if (contactId.equals(String.valueOf(phoneNumber.getContactId()))) {
						holder.tzIcon.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			public boolean isChildSelectable(int groupPosition,
					int childPosition) {
				return true;
			}

            @Override
            public boolean hasStableIds() {
                // Reports stable ids, while the group and child ids returned above are positions.
                return true;
            }
		}

		/**
		 * Caches the four views of a group row between bindings.
		 */
		static class ViewHolder {
			TextView text1;
			TextView text2;
			ImageView avatar;
			ImageView tzIcon;
		}

	}

	@Override
	public void onClick(View v) {
		// The search button widens the custom view to fill the bar and shows the home button used
		// to leave search. The add-contact button opens the system insert-contact screen.
		switch (v.getId()) {
		case R.id.search_button:
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			mSearchField.setVisibility(View.VISIBLE);
			mSearchBtn.setVisibility(View.GONE);
			getSupportActionBar().setCustomView(mCustomView,
					new ActionBar.LayoutParams(
							ActionBar.LayoutParams.FILL_PARENT,
							ActionBar.LayoutParams.FILL_PARENT,
							Gravity.RIGHT));
			break;
		case R.id.add_contact_button:
		    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		    startActivity(intent);
		    break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Sets "" rather than null. When setText fires the watcher with empty text, "" is not
			// null and does not equal null, so mCurFilter becomes null and the full list reloads.
			mCurFilter = "";
			mSearchField.setText(mCurFilter);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			mSearchField.setVisibility(View.GONE);
			mSearchBtn.setVisibility(View.VISIBLE);
			getSupportActionBar().setCustomView(mCustomView,
					new ActionBar.LayoutParams(Gravity.RIGHT));
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
