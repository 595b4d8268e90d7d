/*
 * Decides at launch whether to open the main screen or the sign-up flow, and starts push
 * registration on the way. onCreate tries registerToGCM first, logging and ignoring any failure so
 * navigation still happens. If the deliberate-logout flag is unset and a username is stored, a
 * delayed check opens Dashboard, either at once when the service reports it is logged in, or after
 * triggering login and polling in the background. Otherwise it opens SignupTabsPager and finishes.
 * onDestroy undoes the receiver registration made in registerToGCM.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.ConcurrentAsyncTask;
import com.zalvino.talkzilla.utils.SoundHandler;

public class DiallerSplashScreen extends Activity {
	private static final String TAG = "Talkzilla: DiallerSplashScreen";
	
	public static final int SHOW_DIALOG = 0;
	public static final int SAVE_AND_NAVIGATE = 1;
	public static final int FETCH_AND_NAVIGATE = 2;
	public static final int NAVIGATE = 3;
	private AsyncTask<Void, Void, Void> mRegisterTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before any setContentView call, or Android throws, so it is the
		// first step after super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        try {
            registerToGCM();
        } catch (Exception e) {
            AppLog.d(TAG, "GCM registration unavailable: " + e);
        }
        boolean wasLoggedOutOnPurpose = AppUtils.getBooleanFromPrefs(this, "com.zalvino.phone.android.logged_out_on_purpose", false);
		String username = AppUtils.getUsernameFromPrefs();
		AppLog.d(TAG, "wasLoggedOutOnPurpose = " + wasLoggedOutOnPurpose + ", username = " + username);
		// TextUtils.isEmpty treats both a null and an empty username as missing, which sends the
		// user to sign-up.
		if(!wasLoggedOutOnPurpose && !TextUtils.isEmpty(username)){
			setContentView(R.layout.splash);
			// The runnable is queued on the main thread and runs 100 ms later, after onCreate has
			// returned and the splash layout is set.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (WoowTalkService.GetService() != null && WoowTalkService.GetService().isStarted()&& WoowTalkService.GetService().isLoggedIn()) {
						startActivity(new Intent(DiallerSplashScreen.this, Dashboard.class));
					} else {
						AppLog.d(TAG, "calling login from DiallerSplashScreen");
						DialerApplication.getInstance().login();
						
						// onPostExecute runs on the UI thread, so Dashboard opens there once the
						// polling loop ends, whether or not login succeeded.
						ConcurrentAsyncTask.execute(new AsyncTask<Void, Void, Void>(){
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								startActivity(new Intent(DiallerSplashScreen.this, Dashboard.class));
							}
							@Override
							protected Void doInBackground(Void... params) {
								// count rises only after a completed sleep, so the loop sleeps at
								// most 11 times, roughly 22 seconds; an interrupted sleep adds an
								// extra pass without counting.
								int count = 0;
								// Wait for the login to finish, polling every 2 seconds
								while(count <= 10){
									try {
										Thread.sleep(2000);
										count++;
									} catch (InterruptedException e) {
									}
									if(WoowTalkService.GetService() != null && WoowTalkService.GetService().isLoggedIn())
										break;
								}
								// The sound is played only when the state machine has a current
								// state.
								if(StateMachine.getInstance().getCurrent() != null)
									SoundHandler.getInstance().playSound(Integer.valueOf(-1), true);
								return null;
							}
						});
					}						
				}
			}, 100);
		}else{
			// finish removes the splash from the back stack on this path only.
			startActivity(new Intent(DiallerSplashScreen.this, SignupTabsPager.class));
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		if(mRegisterTask != null)
			mRegisterTask.cancel(true);
		// If registerToGCM threw before registerReceiver, the receiver was never registered and
		// unregistering throws, so the exception is swallowed.
		try{
			unregisterReceiver(mHandleMessageReceiver);
		}catch(Exception e){}
		try {
			GCMRegistrar.onDestroy(this);
		}catch (Exception e) {
			
		}
		super.onDestroy();
	}
	
	/**
	 * Throws a NullPointerException whose message is the error_config string formatted with the
	 * given name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(
					getString(R.string.error_config, name));
		}
	}

	private void registerToGCM() {
		checkNotNull("http://push.example:8080/Server", "SERVER_URL");
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		// These throw if the device or manifest cannot use GCM; onCreate catches that and continues.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar.getRegistrationId(this);
		// This method saves the id to preferences only when getRegistrationId already returns one;
		// an empty id just starts registration.
		if (TextUtils.isEmpty(regId)) {
			// Automatically registers application on startup.
			AppLog.d(TAG, "######### regId = " + regId);
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			AppLog.d(TAG, "######### save regId = " + regId );
			DialerApplication.getInstance().setStringToPrefs(
					"com.zalvino.phone.android.gcm_regid", regId);
		}
	}
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver reads the "alert" extra and only logs it.
			String newMessage = intent.getExtras().getString("alert");
			AppLog.d(TAG, newMessage);
		}
	};	
	
}
