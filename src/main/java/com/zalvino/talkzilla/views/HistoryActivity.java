/*
 * Lists the call history and starts outgoing calls from it. The activity hosts
 * HistoryLoaderListFragment in R.id.history_view and shows a delete-all button in the action bar
 * only when events exist; confirming the deletion clears storage through Utility and has the
 * fragment rebuild its adapter. The fragment reloads Utility.getAllEvents on every resume, wraps
 * each Event in a map that MyListAdapter binds, and MyListAdapter fills in contact names, saving
 * looked-up names back to history. Tapping or long-pressing a row builds a CallActivity intent and
 * passes it to displayCallOptionsIfNeeded, which may ask whether to call over the internet or by
 * local access.
 */
package com.zalvino.talkzilla.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Event;
import com.zalvino.talkzilla.beans.Favorite;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.MySherlockListFragment;
import com.zalvino.talkzilla.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends SherlockFragmentActivity implements View.OnClickListener{
	public final static String TAG = "HistoryActivity";
	
	/**
	 * Row map keys: CHILD_OBJECT_KEY holds the Event itself, CHILD_DESCRIPTION_KEY holds its
	 * number.
	 */
	public final static String CHILD_OBJECT_KEY = "CHILD_OBJECT_KEY";
	public final static String CHILD_DESCRIPTION_KEY = "CHILD_DESCRIPTION_KEY";
	public final static String CHILD_ID_KEY = "CHILD_ID_KEY";
	
	private HistoryLoaderListFragment mFragmentList;
	private View mCustomView;
    private ImageButton mDeleteHistoryBtn;        
	/**
	 * Static so the static nested fragment can read it; it is set in onCreate, keeps the last
	 * value across activity instances, and stays null if the service was not running.
	 */
	private static User mCurrentUser; 
	private static ActionMode mMode;
    
	@Override
	protected void onCreate (Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history);
		
        // Below API 14 the action bar and split bar get explicit backgrounds; newer versions keep
        // the theme's.
        if(Build.VERSION.SDK_INT < 14) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
            getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
        }
        getSupportActionBar().setDisplayShowHomeEnabled(false);		
	    // The delete button is added only when history has events at creation time; the delete
	    // confirmation hides it again after clearing.
	    if (Utility.getAllEvents(this).size() > 0) {
			mCustomView = getLayoutInflater().inflate(R.layout.history_title_bar, null);
			mDeleteHistoryBtn = (ImageButton) mCustomView.findViewById(R.id.delete_history_button);
			mDeleteHistoryBtn.setOnClickListener(this);
			getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		}
				
		setTitle(R.string.history_title);
		
		// Below API 14 the fragment state is not saved (onSaveInstanceState), so the list is added
		// again; otherwise the restored one is reused.
		if (savedInstanceState == null || Build.VERSION.SDK_INT < 14) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.findFragmentById(android.R.id.content) == null) {
				mFragmentList = new HistoryLoaderListFragment();
				fm.beginTransaction().add(R.id.history_view, mFragmentList).commit();
			}
		} else {
			// After a restore on API 14 or later the framework has already re-added the fragment,
			// so it is looked up rather than created, keeping mFragmentList usable by the delete
			// handler.
			mFragmentList = (HistoryLoaderListFragment) getSupportFragmentManager().findFragmentById(R.id.history_view);
		}
		
		if (WoowTalkService.GetService()!=null){
			mCurrentUser = WoowTalkService.GetService().getCurrentUser();			
		}
	}
		
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Removing the saved fragment state below API 14 is why onCreate adds a fresh fragment on
        // those versions even when a saved state exists.
        if (Build.VERSION.SDK_INT < 14) {
           outState.remove("android:support:fragments");
        }
	}
		
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each session opened here is closed in onStop, so together they bracket the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();		
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);		
	}	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.delete_history_button:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_history_clear_all)					
				.setMessage(R.string.history_delete_all_history)
			   	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			   		public void onClick(DialogInterface dialog, int whichButton) {						
			   			// Events are deleted before the adapter is rebuilt, so setMyListAdapter
			   			// reads an empty store and sets a null adapter; then the delete button is
			   			// hidden.
			   			Utility.deleteAllEvents(HistoryActivity.this);
			   			mFragmentList.setMyListAdapter();
						getSupportActionBar().setDisplayShowCustomEnabled(false);
			   		}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			   		public void onClick(DialogInterface dialog, int whichButton) {
			   			//cancel				
	        		}
	        	});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Restores the plain title bar with the delete button as its custom view; the event is
			// consumed and the activity stays open.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));			
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Static so the framework can recreate it from saved state without an outer activity instance.
	 */
	public static class HistoryLoaderListFragment extends MySherlockListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
		/**
		 * Replaced by a new list on each setMyListAdapter call; getChildData returns null before
		 * the first load.
		 */
		private List<Map<String, Object>> mChildData;
		private SimpleAdapter adapter;
		private ListView mListView;
        /**
         * Same two entries as in HelpActivity: val 0 for internet and val 1 for local access; the
         * dialog maps the picked index to its val.
         */
        InviteFriendActivity.InviteOption[] callOptions;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Log.d(TAG, "onActivityCreated() was called");
		}
		
		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.history_list, container, false); 
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// Enables the options menu so this fragment's onOptionsItemSelected is called.
			setHasOptionsMenu(true);
			mListView = getListView();
			mListView.setOnItemClickListener(this);
			
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
					//Display call menu
					Event event = (Event) ((Map<String, Object>) HistoryLoaderListFragment.this.getListAdapter().getItem(pos)).get(CHILD_OBJECT_KEY);
					//call activity
					Intent intent = new Intent(HistoryLoaderListFragment.this.getActivity(), CallActivity.class);
					// Builds the same outgoing call intent as onItemClick, with an empty contact
					// name for the dialog title.
					intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
					intent.putExtra("NUMBER_KEY", event.getNumber());
					displayCallOptionsIfNeeded(intent, "");
					// Returning true consumes the long press, so onItemClick does not also fire
					// for it.
					return true;
				}
				
			});
			// Runs after the view exists, when the fragment is attached and getString and
			// getResources can be used.
			loadCallOptions();
        }
		
		
		@Override
		public void onResume() {
			// Reloading on every resume picks up calls logged while this screen was hidden; it
			// runs before super.onResume.
			setMyListAdapter();
			super.onResume();	
		}
		    
		@Override
		public boolean onOptionsItemSelected (MenuItem item) {
			super.onOptionsItemSelected(item);
			
			// Always reports the item as handled, whatever super returned.
			return true;
		}
		
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// Each adapter item is the map built in setMyListAdapter; the Event is stored under
			// CHILD_OBJECT_KEY.
			Event event = (Event) ((Map<String, Object>) getListAdapter().getItem(position)).get(CHILD_OBJECT_KEY);
			AppLog.d(TAG, "item clicked: " + event.getNumber());
			Intent intent = new Intent(getActivity(), CallActivity.class);
			intent.putExtra("CALL_TYPE_KEY", CallController.CallType.OUTGOING);
			intent.putExtra("NUMBER_KEY", event.getNumber());
            displayCallOptionsIfNeeded(intent, "");
		}

		/**
		 * Chooses the call route: with no current user or local phone calls turned off, the intent
		 * starts unchanged with no CALL_THROUGH_KEY; with local calls on and no network it goes
		 * straight to LOCAL_ACCESS; with network, a dialog lists callOptions and the chosen
		 * entry's val picks WIFI (0) or LOCAL_ACCESS (1). contactNamme fills the dialog title.
		 */
		final void displayCallOptionsIfNeeded(final Intent intent, String contactNamme) {
			if(mCurrentUser != null && mCurrentUser.isLocalPhoneCalls()) {
                if(!Utility.networkAvailable(getActivity())) {                    	
					intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
					startActivity(intent);
				} else {
                    ListAdapter adapter = new InviteFriendActivity.InviteOptionAdapter(getActivity(), R.layout.call_through_option_row, callOptions);
                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                    ad.setTitle(getString(R.string.call_through_options_popup_title, contactNamme));
                    // A checked item of -1 means no option is preselected.
                    ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switches on the entry's val rather than the index, so the mapping
                            // survives reordering as long as the vals stay 0 and 1; any other val
                            // starts no call.
                            final int selectedVal = callOptions[which].val;
                            switch (selectedVal) {
                                case 0:
                                    intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.WIFI);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent.putExtra("CALL_THROUGH_KEY", CallController.CallThrough.LOCAL_ACCESS);
                                    startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                            // The dialog is dismissed after any pick, including values that start
                            // no call.
                            dialog.dismiss();
                        }
                    });
                    ad.show();
                }
			} else {
				startActivity(intent);
			}
		}
	    private void loadCallOptions() {

	        callOptions = new InviteFriendActivity.InviteOption[2];
	        //Internet call
	        callOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_internet_option_title), getString(R.string.call_through_internet_option_subtitle),
	                0, getResources().getDrawable(R.drawable.ic_wifi));
	        //Local access call
	        callOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_local_access_option_title), getString(R.string.call_through_local_access_option_subtitle),
	                1, getResources().getDrawable(R.drawable.ic_access_number));
	    }	

		
		public void setMyListAdapter() {
			// A new list is built on every call, so rows removed from storage disappear on the
			// next reload.
			mChildData = new ArrayList<Map<String, Object>>();	
					
			List<Event> events = Utility.getAllEvents(getActivity());
			// With no events the adapter is set to null, so no rows stay on screen after a
			// delete-all.
			if (!events.isEmpty()) {
				Calendar now  = GregorianCalendar.getInstance();
				
				now.set(Calendar.HOUR, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MILLISECOND, 0);
				now.set(Calendar.AM_PM, 0);
				
				for (Event e : events) {
					HashMap<String, Object> curChildMap = new HashMap<String, Object>();
					curChildMap.put(CHILD_OBJECT_KEY, e);
					curChildMap.put(CHILD_DESCRIPTION_KEY, e.getNumber());					
					mChildData.add(curChildMap);
				}

				// Only CHILD_DESCRIPTION_KEY is given as a source, but MyListAdapter overrides
				// getView and binds every row from the Event instead.
				adapter = new MyListAdapter(getActivity(), (List<? extends Map<String, ?>>) mChildData, R.layout.event_history_row, new String[] { CHILD_DESCRIPTION_KEY }, new int[] {R.id.text1, R.id.text2});	    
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
		}
	    
        
	    /**
	     * Replaces SimpleAdapter's key-to-view binding: getView reuses rows through ViewHolder and
	     * bindView fills them from the Event.
	     */
	    public class MyListAdapter extends SimpleAdapter {	        
	        private int[] mChildTo;
	        private String[] mChildFrom;
	        private LayoutInflater mInflater;
	        private int mChildLayout;
	        /**
	         * The same list passed to super; getCount, getItem and getView all read from it.
	         */
	        List<? extends Map<String, ?>> mChildData;
	        
	        public MyListAdapter(Context context, List<? extends Map<String, ?>> childData, int childLayout, String[] childFrom, int[] childTo) {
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
	        	// The position is used as the id, so ids are not stable across reloads.
	        	return position;
	        }
	        
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            
	            // A new row is inflated only when no recycled view is given; its child views are
	            // cached in the tag, so recycled rows skip findViewById.
	            if (convertView == null) {
	            	convertView = mInflater.inflate(mChildLayout, null);

	                holder = new ViewHolder();
	                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
	                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
	                holder.text2 = (TextView) convertView.findViewById(R.id.text2);
	                holder.text3 = (TextView) convertView.findViewById(R.id.time_info);
	                
	                convertView.setTag(holder);
	                
	            } else {
	                holder = (ViewHolder) convertView.getTag();	               
	            }
	            
	            bindView(holder, (Map<String, Object>) mChildData.get(position), mChildFrom, mChildTo, position);
	            return convertView;        
	        }
	        
	        
	        /**
	         * Chooses the name in order: the favorite's name when its first name is non-empty,
	         * then the event's stored contact, then a contacts lookup by number, and finally the
	         * unknown-contact string. For example, an event with no favorite, an empty contact and
	         * a number found in the contacts shows that contact's name and saves it.
	         */
	        private void bindView(ViewHolder holder, Map<String, ?> data, String[] from, int[] to, final int childPosition) {
				Event event = (Event) data.get(CHILD_OBJECT_KEY);
				Favorite favoriteContact = event.getFavorite();
				Long timeInfo = event.getDate().getTime();
				
				holder.text2.setText(event.getNumber());
				
				if(favoriteContact != null && !TextUtils.isEmpty(favoriteContact.getFirstName())){
					holder.text1.setText(favoriteContact.getName());
				} else if(!TextUtils.isEmpty(event.getContact())) {
					holder.text1.setText(event.getContact());
				} else {
					String contactId = null;
					String contactName = null;
					contactId = Utility.getContactIdByPhoneNumber(getActivity(), event.getNumber());
					AppLog.d(TAG, "######## contactId = " + contactId + ", for phone = " + event.getNumber());
					if (!TextUtils.isEmpty(contactId)) {
						contactName  = Utility.getContactNameByContactId(getActivity(), contactId);
						AppLog.d(TAG, "######## contactName = " + contactName);
					}
					if (!TextUtils.isEmpty(contactName)) {
						event.setContact(contactName);
						// Saving the name means later binds take the getContact branch and skip
						// both contact queries; this runs on the UI thread inside getView.
						Utility.updateHistory(getActivity(), event);
						holder.text1.setText(contactName);
					} else{
						holder.text1.setText(R.string.history_unknown_contact_name);
					}
				}
				int flags = 0;
				flags |= DateUtils.FORMAT_ABBREV_RELATIVE;
				// With minute resolution the time is shown in whole minutes at the smallest, so an
				// event 90 seconds old shows as one minute ago.
				holder.text3.setText(DateUtils.getRelativeTimeSpanString(timeInfo, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, flags));
			}
	        
	    }
	    
	    /**
	     * Holds a row's child views in the convertView tag so bindView can reach them without
	     * repeated lookups.
	     */
	    static class ViewHolder {
            ImageView avatar;
            TextView text1;
            TextView text2;
            TextView text3;
	    }
	    	    
	}

}
