package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.ChatController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.State;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.trace.ExceptionHandler;
import com.zalvino.talkzilla.trace.G;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Home screen. It observes ChatController to keep the unread badge current, and it finishes on the
 * logout broadcast.
 */
public class Dashboard extends Activity implements View.OnClickListener, Observer
{
    private static final String TAG = "Talkzilla: Dashboard";  
    
    private Button mContacts;
    private Button mDialpad;
    private Button mCheckRates;
    private Button mHistory;
    private Button mSettings;
    private Button mTalkzilla;
    private BroadcastReceiver mLogoutReceiver;

    private final Handler handler = new Handler();

    private TextView mBadge;
    
    /**
     * Uses the singular label for one message and the plural otherwise. At zero the badge is
     * hidden but keeps its layout space.
     */
    private void updateBadge()
    {
        AppLog.d(TAG, "##### in updateBadge()");
        
        if (DialerApplication.getInstance() != null)
        {
            int news = DialerApplication.getInstance().getNewMessages(); 
            
            if (news > 0) 
            {
                if ( news == 1 )
                {
                	mBadge.setText(
                			new StringBuilder(String.valueOf(news)).append(" ")
                			.append(getString(R.string.badge1_label)).toString()
                			);
                }
                else
                {
                	mBadge.setText(
                			new StringBuilder(String.valueOf(news)).append(" ")
                			.append(getString(R.string.badge2_label)).toString()
                			);
                }
                mBadge.setVisibility(View.VISIBLE);
            }
            else
            {
                mBadge.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Does nothing while the service is connected offline. Otherwise, a deliberate logout or empty
     * username sends the user to signup. Otherwise it logs in when the service is missing, not
     * started or not logged in. Runs from both onCreate and onResume.
     */
    private void delegateWorkIfNeeded()
    {
        boolean isLoggedOutOnPurpose =
            AppUtils.getBooleanFromPrefs(this,
                "com.zalvino.phone.android.logged_out_on_purpose", false);
        String username = AppUtils.getUsernameFromPrefs();
        // nothing to do while the client is connected offline
        if (WoowTalkService.GetService() == null ||
                !WoowTalkService.GetService().isConnectedOffline())
        {
            if (isLoggedOutOnPurpose || TextUtils.isEmpty(username))
            {
                Intent accountActivity =
                    new Intent(this, SignupTabsPager.class);
                startActivity(accountActivity);
                // Finishing keeps Back from returning to the dashboard.
                finish();
            }
            else
            {
                if ( WoowTalkService.GetService() == null 
                		|| !WoowTalkService.GetService().isStarted() 
                		|| !WoowTalkService.GetService().isLoggedIn()
                		)
                {
                    AppLog.d(TAG, "calling login from Dashboard");
                    DialerApplication.getInstance().login();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // finish() does not stop onCreate, so the rest still runs after a redirect to signup.
        delegateWorkIfNeeded();

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
        mLogoutReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                AppLog.d(TAG, "Logout in progress");
                finish();
            }
        };
        // Any sender of this action closes the dashboard. The receiver is unregistered in
        // onDestroy.
        registerReceiver(mLogoutReceiver, filter2);

        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dashboard);

        // Register click listener
        mContacts = (Button) findViewById(R.id.btn_contacts);
        mContacts.setOnClickListener(this);
        mDialpad = (Button) findViewById(R.id.btn_dialpad);
        mDialpad.setOnClickListener(this);
        mCheckRates = (Button) findViewById(R.id.btn_check_rates);
        mCheckRates.setOnClickListener(this);
        mHistory = (Button) findViewById(R.id.btn_history);
        mHistory.setOnClickListener(this);
        mSettings = (Button) findViewById(R.id.btn_settings);
        mSettings.setOnClickListener(this);
        mTalkzilla = (Button) findViewById(R.id.btn_talkzilla);
        mTalkzilla.setOnClickListener(this);
        
        mBadge = (TextView)findViewById(R.id.badge);
        // Paired with deleteObserver in onDestroy. Without it, the singleton would keep notifying
        // a destroyed activity.
        ChatController.getInstance().addObserver(this);
        
        if (DialerApplication.getInstance() != null)
        {
            // These background jobs start once per creation, not on every resume.
            DialerApplication.getInstance().doDownloadLatestMessages();
            DialerApplication.getInstance().doDownloadAchievements();
            DialerApplication.getInstance().synchContactsFullTask();
            DialerApplication.getInstance().doGetRankingOptInFlag();
        }
        
        ExceptionHandler.register(this, handler);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.app_id));
        
        AppLog.d(TAG, "check for version in onResume()");
        
        String alreadyShown = "com.zalvino.phone.android.new_version_already_shown"; 
        // The prompt repeats on every resume until the user taps the button. Only that button sets
        // the flag.
        if ( !AppUtils.getBooleanFromPrefs(
                this,
                alreadyShown,
                false
                ) 
            )
        {
            AppLog.d(TAG, "All ok with getting app version. Now compare " 
                + G.APP_VERSION
                + " with this: "
                + DialerApplication.appVersionFromWebservice
                );

            // This is a plain string comparison, so "1.10" sorts before "1.9". The webservice
            // value must be non-null or compareTo throws.
            if (G.APP_VERSION.compareTo(DialerApplication.appVersionFromWebservice) < 0) 
            {   
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Dashboard.this);
                    
                    // The second setMessage replaces the first.
                    builder.setMessage(R.string.menu_history_clear_all)
                    
                    .setMessage(R.string.new_version_available_text)
                            
                    .setPositiveButton(R.string.new_version_available_btn, 
                        new DialogInterface.OnClickListener() 
                        {
                            public void onClick(
                                DialogInterface dialog, int whichButton ) 
                            {
                                AppUtils.setBooleanToPrefs(Dashboard.this, 
                                    "com.zalvino.phone.android.new_version_already_shown", 
                                    true);
                                
                                // go to Google play
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(
                                        Uri.parse("market://details?id=com.zalvino.talkzilla")
                                    );
                                startActivity(marketIntent);
                            }
                        });
                    
                    android.app.AlertDialog popup = builder.create();                
                    
                    // swallow all keys so the dialog cannot be dismissed
                    popup.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        public boolean onKey(DialogInterface dialog, final int keyCode,
                                final KeyEvent event) 
                        {
                            return true;
                        }
                    });
                    
                    popup.setCancelable(false);
                    
                    popup.show();
            } 
        } 
        
        // Refreshes the badge and retries login each time the screen returns to the front.
        updateBadge();
        delegateWorkIfNeeded();
    }

    @Override
    public void onDestroy()
    {
        ChatController.getInstance().deleteObserver(this);
        
        // Null only if onCreate ended before registration.
        if (mLogoutReceiver != null)
        {
            unregisterReceiver(mLogoutReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_contacts:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
            case R.id.btn_dialpad:
                startActivity(new Intent(this, DialpadActivity.class));
                break;
            case R.id.btn_check_rates:
                startActivity(new Intent(this, ViewRatesActivity.class));
                break;
            case R.id.btn_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btn_talkzilla:
            {
            	State current = StateMachine.getInstance().getCurrent();
            	
            	// The state machine may not be initialized yet.
            	if ( current == null )
            	{
            		AppLog.d(TAG, "##### current statemachine state is null");
            		
            		Toast.makeText(this, getString(R.string.talkzilla_not_initialized), Toast.LENGTH_LONG).show();
            		
            		break;
            	}
            	
                // Any state whose name contains "EGG" opens the born screen instead.
                if ( current.getName().contains("EGG") )
                {
                    startActivity(new Intent(this, TalkzillaBornActivity.class));
                }
                else
                {
                    startActivity(new Intent(this, TalkzillaActivity.class));
                }
                break;
            }
        }        
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Any ChatController change refreshes the badge.
        updateBadge();
    }
}
