/*
 * Shows the help screen: a version label and four buttons that dial customer service, open the FAQ
 * or the bundled terms page in MyBrowser, or start the tutorial, all dispatched through one
 * onClick switch on the view id. onCreate registers a receiver for the logout broadcast so the
 * screen closes when logout happens, and onDestroy unregisters it, so the two must stay paired. It
 * also reads the current user from WoowTalkService when the service is running and builds the two
 * call-option entries for internet and local access calling.
 */
package com.zalvino.talkzilla.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.trace.G;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.MySherlockActivity;

/**
 * Display a help screen.
 */
public class HelpActivity extends MySherlockActivity implements View.OnClickListener {
    /**
     * Log tag passed to AppLog, including from the logout receiver.
     */
    protected static final String TAG = "HelpActivity";

    private TextView mVersionLabel;
    private Button mCallCustServBtn, mFAQBtn, mTakeTourBtn, mTermsCondBtn;
    private BroadcastReceiver mLogoutReceiver;
    /**
     * Filled by loadCallOptions: index 0 is internet calling with val 0, index 1 is local access
     * with val 1.
     */
    private InviteFriendActivity.InviteOption[] callOptions;
    /**
     * Stays null when WoowTalkService has no instance at the time onCreate runs.
     */
    private User mCurrentUser;    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Register Broadcast receivers
		final IntentFilter filter = new IntentFilter();
		// Only broadcasts carrying exactly this action string reach the receiver below.
		filter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
	
		// Finishes the activity when the logout broadcast arrives, so the help screen does not
		// stay open after the user logs out.
		mLogoutReceiver = new BroadcastReceiver() {
			@Override
	 		public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		// Registered before the layout is set; onDestroy unregisters it, and leaving it registered
		// would leak the receiver when the activity is destroyed.
		registerReceiver(mLogoutReceiver, filter);
		
		setContentView(R.layout.help);
		
        // Below API 14 the action bar and split bar get explicit background colors; on newer
        // versions the theme's backgrounds are kept.
        if(Build.VERSION.SDK_INT < 14) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0099cb));
            getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xff007297));
        }		
        // The back-arrow icon plus an enabled home button turns the app icon into a back control,
        // handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle(R.string.help_title);
	
		mCallCustServBtn = (Button) findViewById(R.id.call_customer_service_button);
		mCallCustServBtn.setOnClickListener(this);
		
		mFAQBtn = (Button) findViewById(R.id.faq_button);
		mFAQBtn.setOnClickListener(this);
		
		mTakeTourBtn = (Button) findViewById(R.id.take_a_tour_button);
		mTakeTourBtn.setOnClickListener(this);
		
		mTermsCondBtn = (Button) findViewById(R.id.terms_conditions_button);
		mTermsCondBtn.setOnClickListener(this);
		
		mVersionLabel = (TextView) findViewById(R.id.version_label);
		mVersionLabel.setText("Version: " + G.APP_VERSION);
		
		// The null check covers the service not having started yet, in which case mCurrentUser
		// keeps its null default.
		if (WoowTalkService.GetService()!=null){
			mCurrentUser = WoowTalkService.GetService().getCurrentUser();
		}
		loadCallOptions();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){			
		// The home icon works as back and simply finishes this activity.
		case android.R.id.home:
			finish();
			break;
		default:				
			super.onOptionsItemSelected(item);
			break;
		}
		// Returns true for every item, including those passed to super, so any selection is
		// reported as handled.
		return true;
	}
	
	@Override
	public void onDestroy() {
		// The null check keeps onDestroy from calling unregisterReceiver when no receiver was
		// created.
		if (mLogoutReceiver != null) {
			unregisterReceiver(mLogoutReceiver);
		}

		super.onDestroy();		
	}

    private void loadCallOptions() {

        // Builds the same two entries in the same order as
        // HistoryLoaderListFragment.loadCallOptions, where the val field (0 or 1) selects the call
        // route.
        callOptions = new InviteFriendActivity.InviteOption[2];
        //Internet call
        callOptions[0] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_internet_option_title), getString(R.string.call_through_internet_option_subtitle),
                0, getResources().getDrawable(R.drawable.ic_wifi));
        //Local access call
        callOptions[1] = new InviteFriendActivity.InviteOption(getString(R.string.call_through_local_access_option_title), getString(R.string.call_through_local_access_option_subtitle),
                1, getResources().getDrawable(R.drawable.ic_access_number));
    }	
    
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.call_customer_service_button:
			String custServicePhone = "15555550100";
			// ACTION_CALL places the call directly instead of opening the dialer, which requires
			// the CALL_PHONE permission.
			Intent callIntent = new Intent (Intent.ACTION_CALL, Uri.parse("tel:" + custServicePhone));
			startActivity (callIntent);
			break;
		case R.id.faq_button:
			Intent newIntent = new Intent(HelpActivity.this, MyBrowser.class);
			// The FAQ address is read from DialerApplication at click time and passed under "LINK"
			// with the page title under "TITLE", the same extras used for the terms page.
			newIntent.putExtra("LINK", DialerApplication.getInstance().getFaqURL());
			newIntent.putExtra("TITLE", getString(R.string.help_faq));
			startActivity(newIntent);
			break;
		case R.id.take_a_tour_button:
			Intent tourIntent = new Intent(HelpActivity.this, TalkzillaTutorialActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the tutorial is already in the task, the activities
			// above it are closed and it is brought forward instead of a second copy being
			// stacked.
			tourIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(tourIntent);
			break;
		case R.id.terms_conditions_button:
			Intent i = new Intent(HelpActivity.this, MyBrowser.class);
			// The terms page is loaded from the app's assets folder, so it opens without a network
			// connection.
			i.putExtra("LINK", "file:///android_asset/eula.html");
			i.putExtra("TITLE", getString(R.string.terms_and_conditions_title));
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
