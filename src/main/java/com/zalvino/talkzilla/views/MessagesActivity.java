/*
 * Shows one message thread as a list, lets the user send a new message into it, and lets them pick
 * messages for deletion in an action mode. The activity hosts a list fragment that rebuilds its
 * rows from local storage when it resumes, when ChatController notifies it, and when the delete
 * mode starts or ends. The static action mode reference is the shared state: while it is non-null
 * every row shows a checkbox, and checking one sets the selected flag on that row's Message. When
 * the mode ends without back or the cancel item, each selected message is deleted locally and,
 * when an application instance exists, by a DELETE request. Sends, read marks and deletes each run
 * their server call on an AsyncTask.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Message;
import com.zalvino.talkzilla.controller.ChatController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockListFragment;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity Talkzilla messages.
 * 
 */
public class MessagesActivity extends SherlockFragmentActivity implements OnClickListener {

	public static final String TAG = "MessagesActivity";

	/**
	 * Row map keys: CHILD_OBJECT_KEY holds the row's Message and CHILD_DESCRIPTION_KEY holds its
	 * text.
	 */
	public static final String CHILD_OBJECT_KEY = "CHILD_OBJECT_KEY";
	public static final String CHILD_DESCRIPTION_KEY = "CHILD_DESCRIPTION_KEY";

	public static final String CHILD_ID_KEY = "CHILD_ID_KEY";
	public static final String MESSAGE_ID_KEY = "MESSAGE_ID_KEY";
	
	/**
	 * The list fragment, either found again after a restore or newly added in onCreate; every
	 * rebuild of the rows goes through it.
	 */
	private MessagesLoaderListFragment mFragmentList;
	
	/**
	 * Static, so the adapter can read it to decide whether checkboxes are visible; it is set in
	 * onClick and cleared in onDestroyActionMode, so it is non-null only while the delete mode
	 * runs.
	 */
	private static ActionMode mMode;
	
	/**
	 * True between onCreateActionMode and onDestroyActionMode.
	 */
	boolean mActionModeIsActive = false;
	/**
	 * Set by back during the mode or by the cancel item; onDestroyActionMode reads it to skip
	 * deleting, then resets it.
	 */
	boolean mBackOrCancelWasPressedInActionMode = false;
	
	private View mCustomView;
	private ImageButton mDeleteMessageBtn;
	private ProgressDialog mDeleteDialog;
	/**
	 * Set in onDestroy so delete tasks that finish later skip their alert and their list rebuild.
	 */
	private boolean mDestroyed;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messages);

		// Below API 14 the action bar gets opaque top and split backgrounds set in code.
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
		}
		
		// The custom title view carries the delete button that starts the delete mode.
		mCustomView = getLayoutInflater().inflate(R.layout.messages_title_bar, null);
		
		mDeleteMessageBtn = (ImageButton) mCustomView.findViewById(R.id.delete_message_button);
		mDeleteMessageBtn.setOnClickListener(this);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The custom view is placed at the right end of the action bar.
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		setTitle(R.string.messages_title);
		
		// set back button to ActionBar
		getSupportActionBar().setIcon(R.drawable.ic_messages_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// The list fragment is reused when the activity is restored, and added when none exists.
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment fragment = (fm.findFragmentById(R.id.contacts_view));
		if (fragment instanceof MessagesLoaderListFragment) {
			mFragmentList = (MessagesLoaderListFragment) fragment;
		} else {
			// setup the list
			mFragmentList = new MessagesLoaderListFragment();
			fm.beginTransaction().add(R.id.contacts_view, mFragmentList).commit();
		}

	}

	/**
	 * Drops the saved support fragments state on devices older than API 14.
	 * 
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Below API 14 the saved fragment state is dropped, so after a restore findFragmentById
		// finds nothing and onCreate adds a fresh list fragment.
		super.onSaveInstanceState(outState);
		if (Build.VERSION.SDK_INT < 14) {
			outState.remove("android:support:fragments");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An analytics session is opened here and closed in onStop, matching the span in which the
		// activity is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed, so any pending delete task sees it when its
		// onPostExecute runs.
		mDestroyed = true;
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event rewrites the flag: it becomes true only for back while the mode is
		// active, and any other key event clears it.
		mBackOrCancelWasPressedInActionMode = (mActionModeIsActive && event.getKeyCode() == KeyEvent.KEYCODE_BACK) ? true : false;
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_message_button:
			// The mode is started and mMode set before the list is rebuilt, so bindView shows a
			// checkbox on each row.
			mMode = startActionMode(new ActionModeDelete());
			mMode.setTitle(R.string.remove);
			mFragmentList.setMyListAdapter();
			break;
		default:
			break;
		}
	}

	/**
	 * Callback for the delete mode. It adds a cancel item, and on teardown either deletes the
	 * selected messages or, after back or cancel, deletes nothing; either way the list is rebuilt
	 * with checkboxes hidden.
	 */
	private final class ActionModeDelete implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActionModeIsActive = true;
			// The cancel item is the only item in the mode's menu and is always shown with its
			// text.
			menu.add(R.string.cancel)
			.setTitle(R.string.cancel)
			.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			AppLog.d(TAG, "onActionItemClicked() pressed: " + item.getTitle().toString());
			// The item is recognised by comparing its title to the cancel string, ignoring case.
			if (getString(R.string.cancel).equalsIgnoreCase(item.getTitle().toString())) {
				mBackOrCancelWasPressedInActionMode = true;
			}
			// Finishing the mode leads to onDestroyActionMode, where the flag just set decides
			// whether anything is deleted.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mActionModeIsActive = false;
			if (!mBackOrCancelWasPressedInActionMode) {
				onActionModeDoneClick();
			}
			mBackOrCancelWasPressedInActionMode = false;
			// mMode is cleared before the rebuild, so bindView hides the checkboxes.
			mMode = null;
			mFragmentList.setMyListAdapter();
		}

		/**
		 * Walks every row of the fragment's current data, and an empty list deletes nothing. For
		 * each selected message it starts the server delete and then removes the local copy right
		 * away, without waiting for the server's result.
		 */
		public void onActionModeDoneClick() {
			List<Map<String, Object>> list = mFragmentList.getChildData();
			Message message;
			for (Map<String, Object> map : list) {
				message = (Message) map.get(CHILD_OBJECT_KEY);
				if (message.isSelected()) {
					doDeleteMessage(message);
					Utility.deleteMessage(getApplicationContext(), message.getMessageId());
				}
			}
		}
	}
	
	/**
	 * List fragment for one thread. It loads messages by thread id from local storage into row
	 * maps, sends new messages, marks unread ones as read on the server, and reloads whenever
	 * ChatController notifies it.
	 */
	public static class MessagesLoaderListFragment extends MySherlockListFragment implements OnClickListener,
	AdapterView.OnItemClickListener, Observer {
		private ListView mListView;
		private ImageButton mSendBtn;
		private ProgressDialog mSendDialog;
		
		TextView mMessage;
		/**
		 * Thread id read from the activity's intent; it stays null when the intent has no extras.
		 */
		String mThreadId;
		
		private SimpleAdapter adapter;
	
		/**
		 * Rows built by setMyListAdapter, one map per message; the activity reads them through
		 * getChildData to find the selected messages.
		 */
		private List<Map<String, Object>> mChildData;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Log.d(TAG, "onActivityCreated() was called");
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			View view = inflater.inflate(R.layout.messages_list, container, false);
			
			mSendBtn = (ImageButton) view.findViewById(R.id.send_message);
			mSendBtn.setOnClickListener(this);
			
			mMessage = (TextView) view.findViewById(R.id.message_text);
			
			Bundle extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				mThreadId = extras.getString("THREAD_ID_KEY");
			}
			
			return view;
		}
		
		@Override
		public void onViewCreated (View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// Enables menu participation, although onCreateOptionsMenu adds nothing.
			setHasOptionsMenu(true);
			mListView = getListView();
			mListView.setOnItemClickListener(this);
			// Multiple choice mode lets onItemClick read the checked positions.
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// The long-click handler consumes every long press and does nothing else.
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					return true;
				}
			});
			
			// Registered here and removed in onDestroy; while it is registered, each notification
			// calls update and rebuilds the list.
			ChatController.getInstance().addObserver(this);
			
		}
		
		@Override
		public void onResume() {
			// Rebuilt on each resume so the rows reflect any local storage changes made while
			// paused.
			setMyListAdapter();
			super.onResume();
		}
		
		@Override
		public void onDestroy() {
			if (mSendDialog != null) {
				mSendDialog.dismiss();
			}
			ChatController.getInstance().deleteObserver(this);
			super.onDestroy();
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			super.onOptionsItemSelected(item);
			
			// Returns true for every item after the superclass call.
			return true;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
			
			// The click looks at the checked positions only while the delete mode runs; the loop
			// stops at the first true value.
			if (mMode != null) {
				boolean hasCheckedElement = false;
				
				SparseBooleanArray checked = mListView.getCheckedItemPositions();
				for (int i = 0; i < checked.size() && !hasCheckedElement; i++) {
					hasCheckedElement = checked.valueAt(i);
				}
			}
			
		}
		
		public void setMyListAdapter() { 
			// Each call replaces the list with a new one, so a list returned earlier by
			// getChildData is not updated by later rebuilds.
			mChildData = new ArrayList<Map<String, Object>>();
			
			List<Message> messages = Utility.getMessagesByThread(getActivity(), mThreadId);
			// A null or empty result clears the adapter instead, and mChildData then stays an
			// empty, non-null list.
			if (messages != null && !messages.isEmpty()) {
				
				Map<String, Object> curChildMap;
			
				for (Message message : messages) {
					curChildMap = new HashMap<String, Object>();
					mChildData.add(curChildMap);
					curChildMap.put(CHILD_OBJECT_KEY, message);
					curChildMap.put(CHILD_DESCRIPTION_KEY, message.getMessage());
				}
				
				// bindView fills text1, text2 and the badge itself from the Message object, so the
				// from and to arrays are passed along but not used for binding.
				adapter = new MyListAdapter(getActivity(),
						mChildData,
						R.layout.message_entry_left,
						R.layout.message_entry_right,
						new String[] { CHILD_DESCRIPTION_KEY	},
						new int[] { R.id.text1, R.id.text2 } );
				
				setListAdapter(adapter);

			} else {
				setListAdapter(null);
			}

		}
		
		public List<Map<String, Object>> getChildData() {
			return mChildData;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_message:
				doSendMessage();
				break;
			}

		}
		
		private void doSendMessage() {
			final String messageTxt = mMessage.getText().toString();
			// Empty text shows an alert and sends nothing.
			if (TextUtils.isEmpty(messageTxt)) {
				AppUtils.getAlertDialog(
						getActivity(), R.string.alert,
						R.drawable.icon_alert, R.string.empty_message).show();
			} else if (DialerApplication.getInstance() != null) {
				// The dialog is kept in a final local for onPostExecute and in mSendDialog so
				// onDestroy can dismiss it.
				final ProgressDialog dialog = mSendDialog = ProgressDialog.show(getActivity(), "",
						getResources().getText(R.string.message_send_in_progress), true);
	
				new AsyncTask<Void, Void, com.zalvino.phone.integration.Message>() {
					// Written in doInBackground and read in onPostExecute, which AsyncTask runs
					// afterwards on the UI thread.
					private boolean exceptionOccured = false;
	
					protected void onPreExecute() {
						super.onPreExecute();
					}
	
					protected void onCancelled() {
					};
	
					protected void onPostExecute(com.zalvino.phone.integration.Message message) {
						dialog.dismiss();
						if (exceptionOccured) {
							// The alert is shown only while the fragment is still attached, since
							// getActivity has no activity to return otherwise.
							if (isAdded()) {
								AppUtils.getAlertDialog(
										getActivity(), R.string.alert,
										R.drawable.icon_alert,
										getString(R.string.message_send_error)).show();
							}
						} else {
							// ok sending was ok
							AppLog.d(TAG,
									"All ok with sending chat message. " + message);
							// On success the input is cleared and the application is asked to
							// download the latest messages.
							mMessage.setText("");
	
							if (DialerApplication.getInstance() != null) {
								// reloading of chat message list from server
								DialerApplication.getInstance()
										.doDownloadLatestMessages();
							}
						}
	
					};
	
					protected com.zalvino.phone.integration.Message doInBackground(Void... arg0) {
						
						// Logged as an analytics event each time a send starts, before any network
						// work.
						FlurryAgent.logEvent("myTZCreateMessage");
						com.zalvino.phone.integration.Message resultMsg = null;
						try {
	
							// The PUT target is the message URL with the username appended; for
							// example, base B and user U give B + U.
							URL sendMessageURL = new URL(
									DialerApplication.getInstance().getMessageURL()
											+ AppUtils
													.getUsernameFromPrefs());
							AppLog.d(TAG, "###### URL PUT = " + sendMessageURL);
							com.zalvino.phone.integration.Message newMessage = new com.zalvino.phone.integration.Message();
							// If the server returns nothing usable, the locally built message is
							// what gets returned.
							resultMsg = newMessage;
							newMessage.setThreadId(mThreadId);
							newMessage.setMessage(messageTxt);
							
	
							Object result = RESTfullClient.getClient().PUT(
									newMessage, sendMessageURL, com.zalvino.phone.integration.Message.class);
							// A response that is a Message but carries field errors or an error
							// message becomes an AppException, caught below, so it counts as a
							// failed send.
							if (result != null && (result instanceof com.zalvino.phone.integration.Message)) {
								resultMsg = (com.zalvino.phone.integration.Message) result;
								if (resultMsg != null
										&& (resultMsg.getFieldErrors() != null || resultMsg
												.getErrorMessage() != null)) {
									throw new AppException(
											getResources()
													.getString(
															R.string.message_send_error));
								}
							}
						} catch (Exception e) {
							// Any failure, including a malformed URL or a network error, is only
							// flagged and logged, and the method still returns.
							exceptionOccured = true;
							AppLog.e(TAG, "", e);
						}
	
						return resultMsg;
					}
				}.execute();
			}
		}
		
		/**
		 * Marks one message as read on the server with an UPDATE request, and only after success
		 * sets its read flag and saves it locally. bindView calls it after a delay.
		 */
		final void doUpdateMessage(final com.zalvino.talkzilla.beans.Message msg) {
	
			if (DialerApplication.getInstance() != null) {
				new AsyncTask<Void, Void, com.zalvino.phone.integration.Message>() {
					private boolean exceptionOccured = false;
	
					protected void onPostExecute(com.zalvino.phone.integration.Message message) {
						// On failure nothing changes locally, so the message stays unread while
						// the read-in-progress flag set by bindView stays true.
						if (!exceptionOccured) {
							// ok updating was ok
							AppLog.d(TAG, "All ok with updating chat message. "
									+ message);
							AppLog.d(TAG, "##### mark message as readed in db");
							msg.setRead(true);
							Utility.updateMessage(getActivity(), msg);
						}
	
					};
	
					protected com.zalvino.phone.integration.Message doInBackground(Void... arg0) {
						com.zalvino.phone.integration.Message resultMsg = null;
						try {
							// The target appends "/" and the message id; for example, base B, user
							// U and id 42 give B + U + "/42".
							URL sendMessageURL = new URL(
									DialerApplication.getInstance().getMessageURL()
											+ AppUtils
													.getUsernameFromPrefs()
											+ "/" + msg.getMessageId());
							AppLog.d(TAG, "###### URL UPDATE = " + sendMessageURL);
							com.zalvino.phone.integration.Message newMessage = new com.zalvino.phone.integration.Message();
							resultMsg = newMessage;
							// Only the id is set on the request body.
							newMessage.setId(msg.getMessageId());
	
							Object result = RESTfullClient.getClient().UPDATE(
									newMessage, sendMessageURL, com.zalvino.phone.integration.Message.class);
							if (result != null && (result instanceof com.zalvino.phone.integration.Message)) {
								resultMsg = (com.zalvino.phone.integration.Message) result;
								if (resultMsg != null
										&& (resultMsg.getFieldErrors() != null || resultMsg
												.getErrorMessage() != null)) {
									throw new AppException(
											getResources()
													.getString(
															R.string.message_send_error));
								}
							}
						} catch (Exception e) {
							exceptionOccured = true;
							AppLog.e(TAG, "", e);
						}
						return resultMsg;
					}
	
				}.execute();
			}
		}
	
		@Override
		public void update(Observable observable, Object data) {
			// Each ChatController notification reloads the rows from local storage.
			setMyListAdapter();		
		}
		
		/**
		 * Adapter with two row layouts: messages whose direction is 1 use the right layout and all
		 * others use the left one. It keeps its own reference to the row list and binds rows
		 * through ViewHolder instead of through SimpleAdapter's own binding.
		 */
		public class MyListAdapter extends SimpleAdapter {
			List<? extends Map<String, ?>> mChildData;
			private int[] mChildTo;
			private String[] mChildFrom;
			private int mLeftChildLayout;
			private int mRightChildLayout;
			private LayoutInflater mInflater;

			public MyListAdapter(Context context,
					List<? extends Map<String, ?>> childData,
					int leftChildLayout,
					int rightChildLayout, String[] childFrom, int[] childTo) {

				// The left layout is handed to the superclass, but getView here inflates both
				// layouts itself.
				super(context, childData, leftChildLayout, childFrom, childTo);

				mChildData = childData;
				mChildFrom = childFrom;
				mChildTo = childTo;
				mLeftChildLayout = leftChildLayout;
				mRightChildLayout = rightChildLayout;
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			}

			public int getCount() {
				return mChildData.size();
			}

			public Object getItem(int position) {
				return mChildData.get(position);
			}

			public long getItemId(int position) {
				// Row ids are the positions.
				return position;
			}

			public int getViewTypeCount() {
				// Two view types keep a recycled view from being reused in a row that needs the
				// other layout.
				return 2;
			}

			public int getItemViewType(int position) {
				// Reads the row through the fragment's current adapter, which after setListAdapter
				// is this adapter. Direction 1 maps to type 0; anything else, including a missing
				// Message, maps to type 1.
				Map<String, ?> data = (Map<String, ?>) MessagesLoaderListFragment.this.getListAdapter().getItem(position);
				Message m = (Message) data.get(CHILD_OBJECT_KEY);
				return (m != null && m.getDirection() == 1) ? 0 : 1;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				Map<String, ?> data = (Map<String, ?>) MessagesLoaderListFragment.this.getListAdapter().getItem(position);
				Message m = (Message) data.get(CHILD_OBJECT_KEY);
				// This is the same test as in getItemViewType, so any convertView handed in here
				// was inflated from the matching layout.
				if (m != null && m.getDirection() == 1) {
					if (convertView == null) {
						convertView = mInflater.inflate(mRightChildLayout, null);
						ViewHolder holder = new ViewHolder();
						holder.text1 = (TextView) convertView.findViewById(R.id.text1);
						holder.text2 = (TextView) convertView.findViewById(R.id.text2);
						holder.badge = (TextView) convertView.findViewById(R.id.badge);
						holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_selected);
						convertView.setTag(holder);
						
						// The checkbox's tag holds the row position, and the listener reads it
						// back, so a recycled checkbox updates the Message of the row it now
						// shows.
						holder.checkBox.setTag(position);
						holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								int pos = (Integer) buttonView.getTag();
								Map<String, ?> data = mChildData.get(pos);
								Message m = (Message) data.get(CHILD_OBJECT_KEY);
								m.setSelected(isChecked);
							}
	
						});
						bindView(holder, mChildData.get(position), mChildFrom, mChildTo, position);
					} else {
						ViewHolder holder = (ViewHolder) convertView.getTag();
		
						// The tag is refreshed before bindView calls setChecked, so a change fired
						// by that call lands on this row's Message and only stores back its own
						// selected value.
						holder.checkBox.setTag(position);
						holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								int pos = (Integer) buttonView.getTag();
								Map<String, ?> data = mChildData.get(pos);
								Message m = (Message) data.get(CHILD_OBJECT_KEY);
								m.setSelected(isChecked);
							}
	
						});
						bindView(holder, mChildData.get(position), mChildFrom, mChildTo, position);
					}					
				} else {
					if (convertView == null) {
						// Same holder setup as the right layout, applied to the left layout.
						convertView = mInflater.inflate(mLeftChildLayout, null);
						ViewHolder holder = new ViewHolder();
						holder.text1 = (TextView) convertView.findViewById(R.id.text1);
						holder.text2 = (TextView) convertView.findViewById(R.id.text2);
						holder.badge = (TextView) convertView.findViewById(R.id.badge);
						holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_selected);
						convertView.setTag(holder);
		
						holder.checkBox.setTag(position);
						holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								int pos = (Integer) buttonView.getTag();
								Map<String, ?> data = mChildData.get(pos);
								Message m = (Message) data.get(CHILD_OBJECT_KEY);
								m.setSelected(isChecked);
							}
	
						});
						bindView(holder, mChildData.get(position), mChildFrom, mChildTo, position);
					} else {
						ViewHolder holder = (ViewHolder) convertView.getTag();
						
						holder.checkBox.setTag(position);
						holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								int pos = (Integer) buttonView.getTag();
								Map<String, ?> data = mChildData.get(pos);
								Message m = (Message) data.get(CHILD_OBJECT_KEY);
								m.setSelected(isChecked);
							}
	
						});
						bindView(holder, mChildData.get(position), mChildFrom, mChildTo, position);
					}
				}
				return convertView;

			}

			/**
			 * Fills one row from its Message. Checkbox visibility follows whether the delete mode
			 * runs, the checked state follows the selected flag, and the two texts are the
			 * formatted date and the message body.
			 */
			private void bindView(ViewHolder holder, Map<String, ?> data, String[] from, int[] to, int childPosition) {
				
				final Message message = (Message) data.get(CHILD_OBJECT_KEY);
	
				if (MessagesActivity.mMode != null) {
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
	
				holder.checkBox.setChecked(message.isSelected());
				
				holder.text1.setText(AppUtils.messageDateFormatDDMMYYYY.format(message.getDate()));
				holder.text2.setText(message.getMessage());
	
				// An unread message not yet in progress is flagged first, so later binds of the
				// same Message schedule no second update; those later binds take the else branch
				// and hide the badge.
				if (!message.isRead() && !message.isReadInProgress()) {
					message.setReadInProgress(true);

					holder.badge.setText(getString(R.string.new_label));
					holder.badge.setVisibility(View.VISIBLE);
	
					// mark the message as read on the server after a short delay
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Runs on the thread that created the Handler, here the UI thread,
							// about 1000 ms after the bind; doUpdateMessage then starts its own
							// background task.
							doUpdateMessage(message);
						}
					}, 1000);
				} else {
					holder.badge.setVisibility(View.INVISIBLE);
				}
	
			}

		}

		/**
		 * Caches a row's views and is stored as the row view's tag, so recycled rows skip
		 * findViewById.
		 */
		static class ViewHolder {
			TextView text1;
			TextView text2;
			TextView badge;
			CheckBox checkBox;
		}
	}

	/**
	 * Deletes one message on the server with a DELETE request and shows a progress dialog
	 * meanwhile; it does nothing when there is no application instance. Each call shows its own
	 * dialog, and mDeleteDialog keeps only the newest one.
	 */
	private void doDeleteMessage(Message message) {

		if (DialerApplication.getInstance() != null) {
			final ProgressDialog dialog = mDeleteDialog = ProgressDialog.show(this, "",
					getResources().getText(R.string.delete_message_in_progress), true);

			new AsyncTask<Void, Void, Void>() {
				private boolean exceptionOccured = false;

				protected void onPreExecute() {
					super.onPreExecute();
				}

				protected void onCancelled() {
				};

				protected void onPostExecute(Void param) {
					dialog.dismiss();
					// A screen destroyed meanwhile has no window for an alert, and its new
					// instance rebuilds the list itself.
					if (mDestroyed) {
						return;
					}
					if (exceptionOccured) {
						AppUtils.getAlertDialog(
								MessagesActivity.this, R.string.alert,
								R.drawable.icon_alert,
								getString(R.string.delete_message_error)).show();
					} else {
						// ok deleting was ok
						AppLog.d(TAG,
								"All ok with deleting chat message.");
						
						// On success the rows reload from local storage, where
						// onActionModeDoneClick has already removed the message.
						mFragmentList.setMyListAdapter();
						
					}

				};

				protected Void doInBackground(Void... arg0) {
					try {

						// Same URL shape as the update: base, username, "/" and the message id.
						URL deleteMessageURL = new URL(
								DialerApplication.getInstance().getMessageURL()
										+ AppUtils.getUsernameFromPrefs()
										+ "/" + message.getMessageId());
						AppLog.d(TAG, "###### URL DELETE = " + deleteMessageURL);

						RESTfullClient.getClient().DELETE(
								deleteMessageURL, com.zalvino.phone.integration.Message.class);
					} catch (Exception e) {
						exceptionOccured = true;
						AppLog.e(TAG, "", e);
					}

					// The task has no result, so success or failure is carried by exceptionOccured
					// alone.
					return null;
				}
			}.execute();
		}
	}
}
