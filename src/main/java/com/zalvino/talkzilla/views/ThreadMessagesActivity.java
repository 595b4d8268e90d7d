/*
 * Shows the user's message threads as a list with one row per thread, built from each thread's
 * first message as stored on the device, and lets the user open a thread, send a new message, or
 * select threads and delete them. The activity owns the title bar, the logout receiver and the
 * delete action mode. The nested list fragment builds the rows and sends messages. Selection lives
 * on each Message object: row checkboxes write it, and the end of the action mode reads it. The
 * static mMode tells the fragment and the adapter whether selection is active. The fragment
 * rebuilds its rows on resume, on every ChatController notification and after each successful
 * delete.
 */
package com.zalvino.talkzilla.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Message;
import com.zalvino.talkzilla.controller.ChatController;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The <code>ThreadMessagesActivity</code> loads all thread messages.
 * 
 */
public class ThreadMessagesActivity extends SherlockFragmentActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Also used for logging by the nested fragment, which can reach it because it is static.
	 */
	public static final String TAG = "ThreadMessagesActivity";
	private View mCustomView;
	private TextView mActivityTitle;
	private ImageButton mCloseBtn;
	private ImageButton mDeleteMessageBtn;

	/**
	 * Non-null only while the delete selection mode is open. It is static so the static nested
	 * fragment and its adapter can read it without a reference to the activity. It is set in
	 * onClick and cleared in onDestroyActionMode.
	 */
	private static ActionMode mMode;
	private MessagesLoaderListFragment mFragmentList;

	private boolean mCustomTitlePressed;

	/**
	 * Intent extra that carries the thread id to MessagesActivity.
	 */
	public final static String THREAD_ID_KEY = "THREAD_ID_KEY";
	public final static String CHILD_ID_KEY = "CHILD_ID_KEY";
	/**
	 * Row-map key for the Message object itself; onItemClick, bindView, the checkbox listeners and
	 * onActionModeDoneClick all read it back.
	 */
	public final static String CHILD_OBJECT_KEY = "CHILD_OBJECT_KEY";
	/**
	 * Row-map key for the message text; it is the only key given to the adapter's from array.
	 */
	public final static String CHILD_DESCRIPTION_KEY = "CHILD_DESCRIPTION_KEY";

	private BroadcastReceiver mLogoutReceiver;
	private ProgressDialog mDeleteDialog;
	/**
	 * Set in onDestroy and read by a delete task that is still running, so that the task touches
	 * no UI after the screen is gone.
	 */
	private boolean mDestroyed;

	/**
	 * True from onCreateActionMode to onDestroyActionMode; dispatchKeyEvent uses it to tell
	 * whether a back key belongs to the action mode.
	 */
	boolean mActionModeIsActive = false;
	/**
	 * When true at onDestroyActionMode, the mode was left by back or cancel and nothing is
	 * deleted. Any other way of ending the mode counts as done and deletes the selected threads.
	 */
	boolean mBackOrCancelWasPressedInActionMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread_messages);

		// filter for certain actions we will act on...
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");

		// Closes this screen when a logout broadcast arrives. The registration here is paired with
		// unregisterReceiver in onDestroy.
		mLogoutReceiver = new BroadcastReceiver() {
			// receiving additional intents here.
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};

		registerReceiver(mLogoutReceiver, intentFilter);

		// Before API 14 the action bar and the split action bar get fixed background colours.
		if (android.os.Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(
					new ColorDrawable(0xFF007297));
		}

		mCustomView = getLayoutInflater().inflate(
				R.layout.thread_messages_title_bar, null);

		mActivityTitle = (TextView) mCustomView
				.findViewById(R.id.activity_title);
		mActivityTitle.setText(R.string.thread_messages_title);

		mCloseBtn = (ImageButton) mCustomView.findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);
		mDeleteMessageBtn = (ImageButton) mCustomView
				.findViewById(R.id.delete_message_button);
		mDeleteMessageBtn.setOnClickListener(this);

		// The custom title view fills the whole action bar and replaces the home icon, which is
		// hidden below.
		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setDisplayShowHomeEnabled(false);

		// A touch that reaches the title view itself closes the screen; see onTouch.
		mCustomView.setOnTouchListener(this);

		// Opening the list clears the status bar notification whose id is
		// R.drawable.ic_status_bar, provided the service and its notification manager both exist.
		if (WoowTalkService.GetService() != null) {
			if (WoowTalkService.GetService().getNotificationManager() != null) {
				WoowTalkService.GetService().getNotificationManager()
						.cancel(R.drawable.ic_status_bar);
			}
		}

			// The list restored with the screen is reused. It is added on first creation, and
			// again on older devices, which do not restore it.
			FragmentManager fm = getSupportFragmentManager();
			mFragmentList = (MessagesLoaderListFragment) fm
					.findFragmentById(R.id.contacts_view);
			if (mFragmentList == null) {
				mFragmentList = new MessagesLoaderListFragment();
				fm.beginTransaction().add(R.id.contacts_view, mFragmentList)
						.commit();
			}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// do not save the fragments on older devices
		if (android.os.Build.VERSION.SDK_INT < 14) {
			// Dropping this support-library key keeps FragmentManager from restoring the list on
			// these devices, so onCreate adds a new one.
			outState.remove("android:support:fragments");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The analytics session opened here is closed in onStop, so the two calls stay paired per
		// visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		// Set before anything else so a delete task that finishes during teardown sees it and
		// returns early.
		mDestroyed = true;
		// The dialog is dismissed here so it does not outlive the activity window it was shown in.
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
		}

		if (mLogoutReceiver != null) {
			unregisterReceiver(mLogoutReceiver);
		}

		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Recomputed on every key event, so it is true only when back arrives while the action
		// mode is open. Back then closes the mode, and onDestroyActionMode skips the deletion. A
		// later key of any other kind resets it to false.
		mBackOrCancelWasPressedInActionMode = mActionModeIsActive
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK;

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close_button: {
			finish();
			// The transition call follows finish so the screen leaves with the slide-down
			// animation.
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			break;
		}
		case R.id.delete_message_button: {
			// mMode must be assigned before setMyListAdapter, because bindView reads mMode to
			// decide whether the row checkboxes are shown.
			mMode = startActionMode(new ActionModeDelete());
			mMode.setTitle(R.string.remove);
			mFragmentList.setMyListAdapter();
			break;
		}
		}
	}

	/**
	 * Sends an HTTP DELETE for one message on a background task while a modal progress dialog is
	 * shown, then reloads the list on success or alerts on failure. It does nothing when
	 * DialerApplication has no instance. It is called once per selected message, and each call
	 * replaces mDeleteDialog with its own dialog.
	 */
	private void doDeleteThreadMessage(final Message threadMessage) {

		if (DialerApplication.getInstance() != null) {

			// The local final lets each task dismiss its own dialog even after a later call has
			// replaced mDeleteDialog.
			final ProgressDialog dialog = mDeleteDialog = ProgressDialog
					.show(ThreadMessagesActivity.this,
							"",
							getResources().getText(
									R.string.delete_thread_message_in_progress),
							true);

			AsyncTask<Void, Void, Void> deleteTask = new AsyncTask<Void, Void, Void>() {

				// Written in doInBackground and read in onPostExecute; AsyncTask makes the
				// background write visible on the UI thread.
				private boolean exceptionOccured;

				protected void onPreExecute() {
					super.onPreExecute();
				};

				protected void onPostExecute(Void param) {

					dialog.dismiss();
					// A screen destroyed meanwhile has no window for an alert, and its new
					// instance rebuilds the list itself.
					if (mDestroyed) {
						return;
					}

					// The thread has already been removed from the device by
					// onActionModeDoneClick, so only the server side depends on this result.
					if (exceptionOccured) {
						AppUtils.getAlertDialog(ThreadMessagesActivity.this,
								R.string.alert, R.drawable.icon_alert,
								getString(R.string.delete_thread_message_error))
								.show();
					} else {
						AppLog.d(TAG,
								"All ok with deleting thread message. ");
						// After server delete, reload setMyAdapter
						mFragmentList.setMyListAdapter();
					}
				};

				protected void onCancelled() {

				};

				@Override
				protected Void doInBackground(Void... params) {

					try {

						// The URL is the message base URL, then the username, then "/", the
						// message id and a thread query. For example, with a base ending in "/",
						// the user "user1", message 42 and thread 7 this gives base +
						// "user1/42?thread=7".
						URL deleteThreadMessageURL = new URL(
								DialerApplication.getInstance()
										.getMessageURL()
										+ AppUtils.getUsernameFromPrefs()
										+ "/"
										+ threadMessage.getMessageId()
										+ "?thread="
										+ threadMessage.getThreadId());

						AppLog.d(TAG, "###### URL DELETE = "
								+ deleteThreadMessageURL);

						// The response is not read. Any exception, from building the URL or from
						// the request, sets exceptionOccured and lands in the failure alert.
						RESTfullClient
								.getClient()
								.DELETE(deleteThreadMessageURL,
										com.zalvino.phone.integration.Message.class);

					} catch (Exception e) {
						exceptionOccured = true;
						AppLog.e(TAG, "", e);
					}

					return null;
				}
			};

			deleteTask.execute();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		AppLog.d(TAG, "##### onTouch");

		// Only ACTION_DOWN acts, and only for the title view while mCustomTitlePressed is false.
		// Returning false leaves the event unconsumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v == mCustomView && !mCustomTitlePressed) {

				AppLog.d(TAG, "##### custom title pressed");

				AppLog.d(TAG, "##### finish activity");
				finish();
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
			}
			break;

		}
		return false;
	}

	/**
	 * Drives the delete selection mode. Ending the mode without back or cancel deletes every
	 * message whose selected flag is set.
	 */
	private final class ActionModeDelete implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			mActionModeIsActive = true;

			// Shown permanently with its text; onActionItemClicked recognises it by this title.
			menu.add(R.string.cancel).setTitle(R.string.cancel)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			AppLog.d(TAG,
					"onActionItemClicked() pressed: " + item.getTitle().toString());

			// The cancel item is matched by its title, ignoring case. Any other item simply
			// finishes the mode, which then counts as done.
			if (getString(R.string.cancel).equalsIgnoreCase(
					item.getTitle().toString())) {
				mBackOrCancelWasPressedInActionMode = true;
			}

			// Finishing the mode leads to onDestroyActionMode, where the delete-or-not decision is
			// made.
			mode.finish();

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// The cancel flag is checked before it is reset, and mMode is cleared before the list
			// is rebuilt, so the new rows hide their checkboxes. Swapping these steps would leave
			// checkboxes visible or carry a stale cancel into the next mode.
			mActionModeIsActive = false;

			if (!mBackOrCancelWasPressedInActionMode) {
				// click done
				onActionModeDoneClick();
			}

			mBackOrCancelWasPressedInActionMode = false;

			mMode = null;

			mFragmentList.setMyListAdapter();
		}

		/**
		 * Walks the fragment's current rows. For each Message marked selected, it starts the
		 * server delete and, right after starting it, deletes the thread from the device by thread
		 * id. The local delete therefore does not wait for the server's answer.
		 */
		public void onActionModeDoneClick() {

			List<Map<String, Object>> list = mFragmentList.getChildData();

			for (Map<String, Object> map : list) {
				Message message = (Message) map.get(CHILD_OBJECT_KEY);

				if (message.isSelected()) {
					doDeleteThreadMessage(message);
					// delete thread from device
					Utility.deleteThreadMessage(getApplicationContext(),
							message.getThreadId());
				}
			}
		}
	};

	/**
	 * The list fragment is static, so FragmentManager can create it again on its own. It reads the
	 * activity's static mMode to know whether selection is active.
	 */
	public static class MessagesLoaderListFragment extends
			MySherlockListFragment implements AdapterView.OnItemClickListener,
			Observer, View.OnClickListener {

		private SimpleAdapter adapter;
		/**
		 * Replaced on each setMyListAdapter call with one map per thread. The activity reads it
		 * through getChildData to find the selected messages.
		 */
		private List<Map<String, Object>> mChildData;

		private ListView mListView;

		TextView mMessage;
		private ImageButton mSendBtn;
		private ProgressDialog mSendDialog;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Log.d(TAG, "onActivityCreated() was called");
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.thread_messages_list,
					container, false);

			mSendBtn = (ImageButton) view.findViewById(R.id.send_message);
			mSendBtn.setOnClickListener(this);

			mMessage = (TextView) view.findViewById(R.id.message_text);

			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			setHasOptionsMenu(true);

			mListView = getListView();
			mListView.setOnItemClickListener(this);

			// Multiple choice lets the list track checked positions. The long-click listener
			// returns true, so a long press is consumed and does nothing else.
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> av,
								View v, int pos, long id) {

							return true;
						}

					});

			// Registered here and removed in onDestroy; the two calls must stay paired, or a
			// destroyed fragment would keep being notified.
			ChatController.getInstance().addObserver(this);
		}

		@Override
		public void onResume() {
			// Rebuilds the rows each time the fragment resumes, so counts and badges are fresh
			// after returning from a thread.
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
		public boolean onOptionsItemSelected(MenuItem item) {
			AppLog.d(TAG, "######## pressed something");

			switch (item.getItemId()) {
			}

			super.onOptionsItemSelected(item);
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The row is the map from mChildData, returned by MyListAdapter.getItem.
			Map<String, Object> row = (Map<String, Object>) getListAdapter()
					.getItem(position);

			// Outside selection mode a tap opens MessagesActivity for the row's thread.
			if (mMode == null) {

				Integer childID = (Integer) row.get(CHILD_ID_KEY);
				Message message = (Message) row.get(CHILD_OBJECT_KEY);

				AppLog.d(TAG, "Thread message clicked: "
						+ message.getThreadId());

				Intent intent = new Intent(getActivity(),
						MessagesActivity.class);
				intent.putExtra(THREAD_ID_KEY, message.getThreadId());
				startActivity(intent);

			} else {
				SparseBooleanArray checked = mListView
						.getCheckedItemPositions();

				boolean hasCheckedElement = false;
				for (int i = 0; i < checked.size() && !hasCheckedElement; i++) {
					hasCheckedElement = checked.valueAt(i);
				}

			}

		}

		/**
		 * Reads the first message of each thread from the device and builds a new row map for
		 * each, holding the Message and its text. It then installs a new adapter rather than
		 * refreshing the old one, so every row is bound again against the current mMode. With no
		 * messages the adapter is removed and mChildData is left empty, so getChildData does not
		 * return stale rows.
		 */
		public void setMyListAdapter() {

			mChildData = new ArrayList<Map<String, Object>>();

			List<Message> messages = Utility.getThreadsFirstMessage(getActivity());
			AppLog.d(TAG,
					"##### messages size =" + messages.size());

			if (!messages.isEmpty()) {

				for (Message message : messages) {

					AppLog.d(TAG,
							"##### message: " + message);

					Map<String, Object> curChildMap = new HashMap<String, Object>();
					mChildData.add(curChildMap);

					curChildMap.put(CHILD_OBJECT_KEY, message);
					curChildMap
							.put(CHILD_DESCRIPTION_KEY, message.getMessage());
				}

				// bindView fills the row from the Message object, not from these from/to arrays.
				adapter = new MyListAdapter(getActivity(), mChildData,
						R.layout.thread_message_entry, new String[] {
								CHILD_DESCRIPTION_KEY }, new int[] {
								R.id.text1, R.id.text2 });

				setListAdapter(adapter);

			} else {
				setListAdapter(null);
			}
		}

		public List<Map<String, Object>> getChildData() {
			return mChildData;
		}

		/**
		 * Recycles row views through a ViewHolder. Count and items come straight from the list
		 * passed in, and each row is bound from its Message.
		 */
		public class MyListAdapter extends SimpleAdapter {

			private LayoutInflater mInflater;
			List<? extends Map<String, ?>> mChildData;
			private int mChildLayout;
			private String[] mChildFrom;
			private int[] mChildTo;

			public MyListAdapter(Context context,
					List<? extends Map<String, ?>> childData, int childLayout,
					String[] childFrom, int[] childTo) {

				super(context, childData, childLayout, childFrom, childTo);

				mChildData = childData;
				mChildFrom = childFrom;
				mChildTo = childTo;
				mChildLayout = childLayout;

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
				// The row position doubles as the item id.
				return position;
			}

			public View getView(final int position, View convertView,
					ViewGroup parent) {

				final ViewHolder holder;

				// A new row view is inflated, its child views are looked up once, and the holder
				// is cached in the view's tag for reuse.
				if (convertView == null) {
					convertView = mInflater.inflate(mChildLayout, null);

					holder = new ViewHolder();
					holder.text1 = (TextView) convertView
							.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView
							.findViewById(R.id.text2);
					holder.badge = (TextView) convertView
							.findViewById(R.id.badge);
					holder.checkBox = ((CheckBox) convertView
							.findViewById(R.id.checkbox_selected));
					convertView.setTag(holder);

					// The tag holds the row position, so the listener looks up the right Message
					// even after this view is recycled for another row.
					holder.checkBox.setTag(position);
					holder.checkBox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {

									Integer pos = (Integer) buttonView.getTag();

									Message message = (Message) mChildData.get(
											pos).get(CHILD_OBJECT_KEY);

									// This flag is what onActionModeDoneClick checks to decide
									// which threads to delete.
									message.setSelected(isChecked);
								}
							});

					bindView(holder, mChildData.get(position), mChildFrom,
							mChildTo, position);
				} else {
					holder = (ViewHolder) convertView.getTag();

					// The tag and the listener are updated before bindView calls setChecked.
					// Otherwise the listener would still point at the old position and write the
					// new row's checked state into the previous row's Message.
					holder.checkBox.setTag(position);
					holder.checkBox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {

									Integer pos = (Integer) buttonView.getTag();

									Message message = (Message) mChildData.get(
											pos).get(CHILD_OBJECT_KEY);

									message.setSelected(isChecked);
								}
							});

					bindView(holder, mChildData.get(position), mChildFrom,
							mChildTo, position);
				}

				return convertView;
			}

			private void bindView(ViewHolder holder, Map<String, ?> data,
					String[] from, int[] to, final int childPosition) {

				Message message = (Message) data.get(CHILD_OBJECT_KEY);

				// Checkboxes appear only while the delete mode is open; otherwise they take no
				// space.
				if (mMode != null) {
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}

				holder.checkBox.setChecked(message.isSelected());
				holder.text1.setText(message.getMessage());

				// The count shown is getReplies() minus one, or 0 when it is null. For example, 3
				// shows "2" with the plural label, 2 shows "1" with the singular label, and null
				// shows "0" with the plural label.
				int replies = 0;
				if (message.getReplies() != null) {
					replies = message.getReplies() - 1;
				}

				if (replies == 1) {
					holder.text2.setText(AppUtils.messageDateFormatDDMMYYYY
							.format(message.getDate())
							+ " - "
							+ replies
							+ " " + MessagesLoaderListFragment.this.getString(R.string.reply));
				} else {
					holder.text2.setText(AppUtils.messageDateFormatDDMMYYYY
							.format(message.getDate())
							+ " - "
							+ replies
							+ " "
							+ MessagesLoaderListFragment.this.getString(R.string.replies));
				}

				// One new message uses badge1_label and more use badge2_label. Zero or less hides
				// the badge but keeps its space, so the row layout does not shift.
				int news = message.getNews();
				if (news > 0) {
					if (news == 1) {
						holder.badge.setText(news + " "
								+ MessagesLoaderListFragment.this.getString(R.string.badge1_label));
					} else {
						holder.badge.setText(news + " "
								+ MessagesLoaderListFragment.this.getString(R.string.badge2_label));
					}
					holder.badge.setVisibility(View.VISIBLE);
				} else {
					holder.badge.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Caches the four child views of a row so getView does not look them up again on reuse.
		 */
		static class ViewHolder {

			TextView text1;
			TextView text2;
			TextView badge;
			CheckBox checkBox;
		}

		@Override
		public void update(Observable observable, Object data) {
			// Each ChatController notification rebuilds the rows from the device.
			setMyListAdapter();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_message: {
				doSendMessage();
			}
				break;
			default:
				break;
			}

		}

		/**
		 * An empty text only shows an alert. Otherwise, when DialerApplication exists, the text is
		 * sent with HTTP PUT on a background task under a progress dialog. On success the field is
		 * cleared and the application is asked to download the latest messages.
		 */
		private void doSendMessage() {

			final String messageTxt = mMessage.getText().toString();

			if (TextUtils.isEmpty(messageTxt)) {
				AppUtils.getAlertDialog(this.getActivity(), R.string.alert,
						R.drawable.icon_alert, R.string.empty_message).show();
			} else if (DialerApplication.getInstance() != null) {

				// The local final lets the task dismiss exactly the dialog it was started with.
				final ProgressDialog dialog = mSendDialog = ProgressDialog.show(
						MessagesLoaderListFragment.this.getActivity(), "",
						getResources().getText(
								R.string.message_send_in_progress), true);

				AsyncTask<Void, Void, com.zalvino.phone.integration.Message> conversationTask = new AsyncTask<Void, Void, com.zalvino.phone.integration.Message>() {

					private boolean exceptionOccured;

					protected void onPreExecute() {
						super.onPreExecute();
					};

					protected void onPostExecute(
							com.zalvino.phone.integration.Message message) {
						dialog.dismiss();

						if (exceptionOccured) {
							// The alert is shown only while the fragment is still attached to an
							// activity.
							if (isAdded()) {
								AppUtils.getAlertDialog(getActivity(),
										R.string.alert, R.drawable.icon_alert,
										getString(R.string.message_send_error))
										.show();
							}
						} else {
							AppLog.d(TAG,
									"All ok with sending chat message. "
											+ message);
							mMessage.setText("");

							// force messages download
							if (DialerApplication.getInstance() != null) {
								DialerApplication.getInstance()
										.doDownloadLatestMessages();
							}
						}
					};

					protected void onCancelled() {

					};

					@Override
					protected com.zalvino.phone.integration.Message doInBackground(
							Void... params) {

						com.zalvino.phone.integration.Message message = null;

						try {

							// The URL is the message base URL followed by the username; only the
							// text is set on the outgoing object.
							URL sendMessageURL = new URL(
									DialerApplication.getInstance()
											.getMessageURL()
											+ AppUtils.getUsernameFromPrefs());

							AppLog.d(TAG,
									"###### URL PUT = " + sendMessageURL);

							message = new com.zalvino.phone.integration.Message();
							message.setMessage(messageTxt);

							Object response = RESTfullClient
									.getClient()
									.PUT(message,
											sendMessageURL,
											com.zalvino.phone.integration.Message.class);

							// A reply that carries field errors or an error message is turned into
							// an AppException, so it takes the same failure path as a network
							// error. A null reply, or one of another type, leaves the outgoing
							// object as the result and counts as success.
							if (response != null
									&& response instanceof com.zalvino.phone.integration.Message) {
								message = (com.zalvino.phone.integration.Message) response;

								if (message.getFieldErrors() != null
										|| message.getErrorMessage() != null) {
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

						return message;
					}
				};

				conversationTask.execute();
			}
		}
	}

}
