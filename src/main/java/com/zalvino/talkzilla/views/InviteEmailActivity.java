/*
 * Shows a form holding one email address, optionally prefilled from the EMAIL_ADDRESS_KEY extra,
 * and sends an invitation to it when the send button is pressed. doSendInvite checks the address
 * and the network on the UI thread, then shows a progress dialog and runs an AsyncTask. The task
 * builds an EmailInvite for that single recipient and PUTs it to a URL ending in the stored
 * username. A returned EmailInvite that carries field errors or an error message counts as a
 * failure, just like any exception. A logout broadcast closes the screen, and the back key reports
 * a failed referral to the StateMachine.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zalvino.phone.integration.EmailInvite;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.Utility;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InviteEmailActivity extends MySherlockActivity implements View.OnClickListener {
	protected static final String TAG="InviteEmailActivity";
	private TextView mEmailAddress;
	private Button mSendBtn;
	public static final String EMAIL_ADDRESS_KEY="EMAIL_ADDRESS_KEY";
	/**
	 * Holds the raw extra only to prefill the text field; the address actually sent is always
	 * re-read from the field.
	 */
	private String mEmailAddresss;

	private BroadcastReceiver mLogoutReceiver;
	/**
	 * Kept so onDestroy can dismiss the dialog if the activity dies while the task is still
	 * running.
	 */
	private ProgressDialog mInviteDialog;
	/**
	 * Set in onDestroy so the task's completion skips showing an alert, which needs a live
	 * activity window.
	 */
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");
        // Finishes this screen whenever the logout action is broadcast; onDestroy unregisters it.
        mLogoutReceiver= new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				InviteEmailActivity.this.finish();
			}
        };
        registerReceiver(mLogoutReceiver, filters);
        setContentView(R.layout.invite_email);
        // Only below Ice Cream Sandwich are the action bar and split bar colours set here.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
            getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
        }
        getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.invite_email_title);
        mEmailAddress = (TextView) findViewById(R.id.email_address);
        mSendBtn = (Button) findViewById(R.id.send_invite);
        mSendBtn.setOnClickListener(this);
        // Extras can be absent, for example when InviteFriendActivity opens this screen with a
        // bare intent; the field then starts empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mEmailAddresss = extras.getString(EMAIL_ADDRESS_KEY);
        	mEmailAddress.setText(mEmailAddresss);
        }
	}
	
	@Override
	public void onDestroy() {
		mDestroyed = true;
		if (mInviteDialog != null)
			mInviteDialog.dismiss();
		if (mLogoutReceiver != null)
			unregisterReceiver(mLogoutReceiver);
		super.onDestroy();
	}

	/**
	 * Returns true for every item after the superclass has handled it, so no selection is passed
	 * further along.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return true;
	}
	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key first marks the referral as failed, then falls through to the default
    	// handling, so the event is not consumed here.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		failReferal();
        } 
    	return super.onKeyDown(keyCode, event);
    }
    private void failReferal() {
        if (StateMachine.getInstance() != null) {
        	StateMachine.getInstance().doFailReferal();
        }
    }
    
    /**
     * The checks run in order and only the first one that fails shows an alert, e.g. an empty
     * field never reaches the pattern check. If DialerApplication has no instance, nothing happens
     * and no dialog appears.
     */
    private void doSendInvite() {
    	final String email = mEmailAddress.getText().toString();
    	if(TextUtils.isEmpty(email)){
    		AppUtils.getAlertDialog(InviteEmailActivity.this, R.string.alert,  R.drawable.icon_alert, R.string.invalid_email_address).show();
    		
    	} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
    		AppUtils.getAlertDialog(InviteEmailActivity.this, R.string.alert,  R.drawable.icon_alert, R.string.invite_email_invalid).show();
    	} else if(!Utility.networkAvailable(this)){
    		AppUtils.getAlertDialog(InviteEmailActivity.this, R.string.no_network_title, 0, R.string.invitation_no_net).show();
    	}
    	else if(DialerApplication.getInstance() != null){
	    	// The dialog is held both in a final local, for the task's callback, and in the field,
	    	// for onDestroy.
	    	final ProgressDialog  dialog = mInviteDialog = ProgressDialog.show(InviteEmailActivity.this, "", getResources().getText(R.string.invite_email_in_progress), true);
	        new AsyncTask<Void, Void, Void>(){
	        	
	        	private boolean exceptionOccured;
	        	
	            @Override
	            protected void onPreExecute() {                
	                super.onPreExecute();            
	            }
	             
	            @Override
	            protected void onPostExecute(Void param) {
	            	// Dismissed on both outcomes, before the result is looked at.
	            	dialog.dismiss();
	            	if(exceptionOccured){
	            		if(!mDestroyed)
	            			AppUtils.getAlertDialog(InviteEmailActivity.this, R.string.alert, R.drawable.icon_alert, getString(R.string.invite_email_error)).show();
	            	}else{
	            		AppLog.d(TAG, "All ok with sending invite.");
	            		Toast.makeText(InviteEmailActivity.this, R.string.invitation_successfully_sent, Toast.LENGTH_LONG).show();
	            		// Only success closes the screen; after an error the user stays on the
	            		// form and can try again.
	            		finish();  
	            	}
	            	
	            }
	 
	            @Override
	            protected void onCancelled() {
	            }
	             
	            @Override
	            protected Void doInBackground(Void... params) {
	                try {
	                	// The username is appended directly after the base URL with no separator;
	                	// a malformed result throws and is caught below.
	                	URL sendInviteURL = new URL(DialerApplication.getInstance().getEmailInviteURL() + AppUtils.getUsernameFromPrefs());
	            		AppLog.d(TAG, "###### URL PUT = " + sendInviteURL);
		            	EmailInvite invite = new EmailInvite();
		            	List<String> emails = new ArrayList<String>();
		            	emails.add(email);
		            	invite.setToEmails(emails);
		            	// The sender address and display name are both built from the username
		            	// stored in preferences.
		            	invite.setFromEmail(AppUtils.getUsernameFromPrefs() + "@talkzilla.com");
		            	invite.setFullName("Talkzilla " + AppUtils.getUsernameFromPrefs());
		            	// A null response or a response of another type is not checked and counts
		            	// as success.
		            	Object response = RESTfullClient.getClient().PUT(invite,  sendInviteURL, EmailInvite.class);
		                if(response!=null && response instanceof EmailInvite){
		                    invite = (EmailInvite)response;	                    
		                    if((invite.getFieldErrors()!=null || invite.getErrorMessage()!=null)){
		                    	// Thrown only so that the catch below records the failure; its
		                    	// message is never shown.
		                    	throw new AppException(getResources().getString(R.string.invite_email_error));
		                    }
		                }
	
	                    
	                } catch(Exception e) {
	                	// The flag is written here on the worker thread and read in onPostExecute
	                	// on the UI thread.
	                	exceptionOccured=true;
	                    AppLog.e(TAG, "", e);               
	                }
	                 
	                return null;
	            }
	        }.execute();
    	}
    	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send_invite:
			doSendInvite();
			break;
		}
		
	}
}
