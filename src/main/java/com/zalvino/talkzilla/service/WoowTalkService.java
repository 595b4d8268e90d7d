/*
 * Runs the long-lived background service that owns the phone engine (IPhone), logs a user in and
 * tracks the connection state in mStatus. onCreate builds the Phone and registers this object as
 * its event listener, and onStartCommand moves the service to the foreground with an ongoing
 * notification. doLogin fetches the account from a REST endpoint to get SIP credentials and then
 * calls mPhone.login; the engine reports the outcome through OnLoginCompleted or OnLoginFailed,
 * and a dropped session goes through receivedCommFailed, which starts this object's run method on
 * a thread that waits and logs in again. Worker threads copy balance, points, invites and PIN into
 * currentBalance and currentUser, and PTimer holds a proximity wake lock for a limited time.
 */
package com.zalvino.talkzilla.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zalvino.phone.integration.Account;
import com.zalvino.phone.integration.Balance;
import com.zalvino.phone.integration.CallingCard;
import com.zalvino.phone.integration.PointsBalance;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.controller.EventController;
import com.zalvino.talkzilla.controller.IPhone;
import com.zalvino.talkzilla.controller.LoginController;
import com.zalvino.talkzilla.controller.Phone;
import com.zalvino.talkzilla.database.preferences.DatabaseBasedSharedPreferences;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Constants;
import com.zalvino.talkzilla.utils.SoundHandler;
import com.zalvino.talkzilla.utils.Utility;
import com.zalvino.talkzilla.views.Dashboard;
import com.zalvino.talkzilla.views.SignupTabsPager;
import com.velvevel.talk.api.IAddressBook;
import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IAvatarMetadata;
import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IContactInfoList;
import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IConversationList;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFileShareSession;
import com.velvevel.talk.api.IGroupsOrder;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IOnlineItem;
import com.velvevel.talk.api.IPrivacyList;
import com.velvevel.talk.api.IRoster;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.datatypes.WOOW_TALK_ERROR_CODE;
import com.velvevel.talk.api.listeners.IFileSharingP2PListener;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Besides the engine listener interfaces, this class implements Runnable: run() is the reconnect
 * body, so any Thread built with this object as its target does one delayed re-login attempt.
 */
public class WoowTalkService extends Service implements IWoowTalkListener, IFileSharingP2PListener, Runnable {

    // //////////////////////////////////////////////////////////////////////
    // Inner classes
    // //////////////////////////////////////////////////////////////////////
    public class WoowServiceBinder extends Binder implements IWoowServiceBinder{
        /**
         * Bound clients get the live service object itself and call its public methods directly.
         */
        @Override
        public WoowTalkService getService() {
            return WoowTalkService.this;
        }
    }

    /**
     * A countdown that holds the proximity wake lock while it runs. fire restarts it cleanly, and
     * both a natural finish and a screen-on tick release the lock under the headset rule in
     * turnProximityToolServiceOff.
     */
    public class PTimer extends CountDownTimer{
        /**
         * Tells fire whether a countdown is active so it can cancel that one first. Only fire,
         * stop and onFinish change it.
         */
        private boolean running = false;

        public PTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);
        }

        /**
         * Any running countdown is cancelled before a new one starts, so two countdowns never
         * overlap. The wake lock is acquired before start, and the started timer is returned.
         */
        public CountDownTimer fire(){
            if (running)
                stop();
            running = true;
            turnProximityToolServiceOn();
            return start();
        }

        public void stop(){
            this.cancel();
            running = false;
        }

        @Override
        public void onFinish(){
            running = false;
            // check=true keeps the lock while a headset is plugged in, so a timeout during a
            // headset call leaves the lock in place.
            turnProximityToolServiceOff(true);
        }

        @Override
        public void onTick(long millisUntilFinished){
            // The screen being on at any tick ends the countdown early and releases the lock under
            // the same headset rule.
            if (pm.isScreenOn()){
                stop();
                turnProximityToolServiceOff(true);
            }                  
        }
    }

    // ////////////////////////////////////////////////////////////////////// 
    // DECLARATIONS
    // //////////////////////////////////////////////////////////////////////
    
    private String TAG = "WoowTalkService";

    // Enum	
    public enum Status
    {
	/**
	 * CONNECTED_OFFLINE is set only by doLoginOffline. doLogin returns early from CONNECTING,
	 * RECONNECTING and CONNECTED, but it proceeds from NOT_CONNECTED or CONNECTED_OFFLINE.
	 */
	NOT_CONNECTED, CONNECTING, RECONNECTING, CONNECTED, CONNECTED_OFFLINE
    }
    // static members
    private static IPhone mPhone;
    public static String countryCode;
    public static boolean isRoaming;
    /**
     * Assigned near the end of onCreate and set back to null in onDestroy, so GetService returns
     * null before the service is created and after it is destroyed.
     */
    public static WoowTalkService instance_service = null;

    private final IWoowServiceBinder mBinder = new WoowServiceBinder();

    // pTimer declaration
    private PTimer pTimer;

    // other declarations
    private NotificationManager mNM;
    private Notification notification;
    private boolean wiredHeadSet = false;
    private PowerManager pm;
    private KeyguardManager km;
    private AudioManager am;
    private PowerManager.WakeLock wl;
    /**
     * Passed as the level flags to PowerManager.newWakeLock in setupProximityTool.
     */
    public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;

    private DatabaseBasedSharedPreferences preferences;

    /**
     * Volatile because the balance polling thread reads it in its loop condition. OnLoginCompleted
     * sets it true, while connection loss, logout and onDestroy set it false, which ends that loop
     * after its current sleep.
     */
    private volatile boolean loggedIn;
    /**
     * Read by the reconnect thread both before and after its wait, so calling cancelLogin during
     * the 10-second delay prevents the re-login and any further retry.
     */
    private volatile boolean loginCanceled;
    /**
     * The SIP fields are filled by doLogin from currentUser after the account fetch succeeds.
     * run() reuses them, so every reconnect uses the credentials from the last doLogin.
     */
    private String mUsername, mUserpass, mProduct, mSipUsername, mSipPass, mSipDomain;

    // user declaration
    private User currentUser;

    // balance declaration
    private Balance currentBalance;

    /**
     * These strings serve as broadcast Intent action names. OnLoginCompleted sends
     * MSG_LOGIN_SUCCESS.
     */
    public static final String MSG_CALL_CREATE = "IMediaEngineListener.MSG_CALL_CREATE";
    public static final String MSG_CALL_DESTROY = "IMediaEngineListener.MSG_CALL_DESTROY";
    public static final String MSG_MESSAGE_RECEIVED = "IWoowTalkListener.MSG_MESSAGE_RECEIVED";
    public static final String MSG_ROSTER_CHANGED = "IWoowTalkListener.MSG_ROSTER_CHANGED";
    public static final String MSG_CONNECTION_FAILED = "IWoowTalkListener.MSG_CONNECTION_FAILED";
    public static final String MSG_LOGIN_SUCCESS = "IWoowTalkListener.MSG_LOGIN_SUCCESS";
    public static final String MSG_LOGIN_FAILED = "IWoowTalkListener.MSG_LOGIN_FAILED";
    public static final String MSG_FILE_SHARING_STATUS_CHANGED = "IMediaEngineListener.MSG_FILE_SHARING_STATUS_CHANGED";
    /**
     * The delay, in milliseconds, that run() sleeps before each reconnect attempt.
     */
    private static final long RECONNECT_DELAY = 10000L; 

    /**
     * Holds the thread currently doing a reconnect. run() clears it when that attempt ends.
     */
    private Thread reconnectThread;

    // //////////////////////////////////////////////////////////////////////
    // METHODS
    // //////////////////////////////////////////////////////////////////////

    /**
     * Returns a reference to the org.woow.talk service if it exists, or else null. Unless you specifically know that the service is
     * already running, you should check that the return result is non-null before using it.
     * 
     * @return A reference to the currently running org.woow.talk service, or else null.
     * */
    public static WoowTalkService GetService()
    {
	return instance_service;
    }

    /**
     * Returns true only when this call issued startService. It returns false when a service with
     * this class name already appears among the running services.
     */
    public static boolean StartService(Context c)
    {
	if (!IsWoowTalkServiceRunning(c))
	{
	    Intent intent = new Intent(c, WoowTalkService.class);
	    c.startService(intent); 
	    return true;
	}
	else
	    return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppLog.d(TAG, "***WoowTalkService::onStartCommand***");

	// started stays true until onDestroy clears it. START_STICKY asks the system to recreate the
	// service if its process is killed.
	started = true;
	handleCommand(intent);
	return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        AppLog.d(TAG, "***WoowTalkService::onCreate***");

	super.onCreate();
	try
	{
	    // create instance of phone.
	    mPhone = new Phone();

	    // init plugin (create toolkit).
	    mPhone.initPlugin(this);
            AppLog.d(TAG, "after init plugin");

	    // add listener to be informed when events occur.
	    mPhone.addListener(this);
            AppLog.d(TAG, "after onCreate service");
	    // add CallController to know the media state and act!
	    mPhone.addMediaListener(CallController.getInstance());

	}
	catch (Exception ex)
	{
	    // stopSelf only requests a shutdown. The rest of onCreate still runs, so instance_service,
	    // the notification manager, the preferences and the wake lock are still set up.
	    Logger.getLogger(WoowTalkService.class.getName()).log(Level.SEVERE, null, ex);
	    stopSelf();
	}

	// Published only after the phone engine is created, so code using GetService sees an object
	// whose engine has at least been constructed.
	instance_service = this;

	mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	// A database-backed store. doLogin and OnLoginCompleted write the default product, username,
	// password and user id to it.
	preferences = new DatabaseBasedSharedPreferences(this);

	// Must run before any PTimer use or isHeadSetPluggedIn call, because those use pm, am and wl
	// created here.
	setupProximityTool();
	
	AppUtils.updateNetworkInfo(this);
         AppLog.d(TAG, "after onCreate service");
    }

    @Override
    public void onDestroy()
    {
         AppLog.d(TAG, "***WoowTalkService::onDestroy***");
        
	super.onDestroy();

	// Detaches this object and CallController from the engine before logging out, so no more
	// callbacks reach a service that is being torn down. It logs out only if the engine reports a
	// live session.
	mPhone.removeListener(this);
	mPhone.removeMediaListener(CallController.getInstance());
	if (mPhone.isLoggedIn()) {
		mPhone.logout();
	}
	instance_service = null;
	started = false;
	AppLog.d(TAG, "####### onDestroy() service, started = "+ started);

	// Cancel the notification
	mNM.cancel(R.string.call_notification_label);
	loggedIn = false;

	// Stop logging in file
	AppLog.stopLoggingInFile();

	// unregisterReceiver throws if the receiver was never registered, for example when
	// onStartCommand never ran, so the call is guarded. The field is then set to null so this step
	// runs at most once.
	if (receiver != null) {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		receiver = null;
	}

	SoundHandler.getInstance().release();
	// Releases the wake lock whether or not a headset is plugged in, because it passes
	// check=false.
	cleanupProximityTool();

	// Removes the foreground notification posted in handleCommand.
	this.stopForeground(true);

	mStatus = Status.NOT_CONNECTED;

	// Tell the user we stopped.
	AppLog.d(TAG, "Dialer service stopped");
	super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
	return mBinder;
    }

    // //////////////////////////////////////////////////////////////////////
    // StartService checks if the package is running
    // //////////////////////////////////////////////////////////////////////
    private static boolean IsWoowTalkServiceRunning(Context c)
    {
	ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	// Integer.MAX_VALUE asks for every running service. A match is by fully qualified class name
	// only.
	for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	    if (WoowTalkService.class.getName().equals(service.service.getClassName()))
	    {
		System.out.println(WoowTalkService.class.getName() + " is running");
		return true;
	    }
	return false;
    }

    // //////////////////////////////////////////////////////////////////////
    // returns current user (getter).
    // //////////////////////////////////////////////////////////////////////
    public User getCurrentUser()
    {
	return currentUser;
    }

    // //////////////////////////////////////////////////////////////////////
    // returns current balance (getter).
    // //////////////////////////////////////////////////////////////////////
    public Balance getCurrentBalance()
    {
	return currentBalance;
    }

    // //////////////////////////////////////////////////////////////////////
    // Command handler
    // //////////////////////////////////////////////////////////////////////
    private BroadcastReceiver receiver = new BroadcastReceiver() {

	// Stops file logging when media is ejected or unmounted. For the only other registered action,
	// a mount, it restarts file logging if an SD card is present. Any exception is logged and not
	// rethrown.
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.d(TAG, "######### received unmount? " + intent.getAction());
		try {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				AppLog.stopLoggingInFile();
			} else {
				if (AppUtils.isSDCardPresent())
					AppLog.initialize(WoowTalkService.this);
			}
		} catch (Exception e) {
			AppLog.e(TAG, null, e);
		}
	}
    };

    void handleCommand(Intent intent)
    {
    	AppLog.d(TAG, "this is handleCommand()");

		// Media broadcasts carry a file URI, so the filter needs the "file" scheme and a wildcard
		// authority. Without them none of the three actions would match.
		IntentFilter intentFilter = new IntentFilter(); intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED); intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); intentFilter.addAction(Intent.ACTION_MEDIA_EJECT); intentFilter.addDataScheme("file"); intentFilter.addDataAuthority("*", null);
		registerReceiver(receiver, intentFilter);
		
		// Cancel the persistent notification.
		mNM.cancel(R.string.call_notification_label);

		// Display a notification about us starting. We put an icon in the
		// status bar.
		CharSequence text = getText(R.string.dialer_service_label);
		// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user while the
		// service runs.
		notification = new Notification(R.drawable.ic_launcher, text, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		// make sure the Dashboard activity is not started twice!
		Intent nIntent = new Intent(this, Dashboard.class);
		// CLEAR_TOP reuses an existing Dashboard in the task and drops the activities above it,
		// instead of stacking a second copy.
		nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, nIntent, 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getText(R.string.dialer_service_label), getText(R.string.dialer_service_notification_message), contentIntent);

		// Send the notification.
		startForeground(R.string.dialer_service_label, notification);
    }

    // //////////////////////////////////////////////////////////////////////
    // Get Notification manager
    // //////////////////////////////////////////////////////////////////////
    public NotificationManager getNotificationManager()
    {
	return mNM;
    }

    // //////////////////////////////////////////////////////////////////
    // Proximity sensor event receivers
    // //////////////////////////////////////////////////////////////////
    public boolean isWiredHeadSetOn()
    {
	return wiredHeadSet;
    }

    private void setupProximityTool()
    {
	pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	// The lock is created once. The isHeld checks in turnProximityToolServiceOn and
	// turnProximityToolServiceOff keep at most one acquire outstanding, so a single release frees
	// it.
	wl = pm.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
    }

    public boolean isHeadSetPluggedIn()
    {
	// A headset counts as plugged in if the wired flag is set or audio is routed over Bluetooth
	// A2DP.
	return isWiredHeadSetOn() || am.isBluetoothA2dpOn();
    }

    /**
     * Synchronous up to the engine login. It loads the local user, seeds the state machine,
     * fetches the account over REST, stores SIP credentials and then calls mPhone.login. Failures
     * leave mStatus NOT_CONNECTED and surface as AppException.
     */
    public void doLogin(String username, String userpass, String product) throws AppException
    {
        AppLog.d(TAG, "#### login step 1");
	// Repeated taps, or a call during a reconnect, return without error, which leaves the login
	// already in progress untouched.
	if( mStatus == Status.CONNECTING || mStatus == Status.RECONNECTING || mStatus == Status.CONNECTED ) {
	    AppLog.d(TAG, "service is already in state "+mStatus+" . Skipping this call to login..." );
	    return;
	}
	mUsername = username;
	mUserpass = userpass;
	mProduct = product;

	currentUser = Utility.getUserByUsernameAndProduct(getApplicationContext(), username, product);
	StateMachine statemachine = StateMachine.getInstance();
	if (currentUser != null) {
		// The starting stage is the last known stage when it is 0 or more, and otherwise the
		// points level. For example, lastKnownStage -1 with tzLevel 2 gives init(2), and a user
		// not in the local database gives init(-1).
		statemachine.init(currentUser.getLastKnownStage() >= 0 ? currentUser.getLastKnownStage() : currentUser.getTzLevel());
		AppLog.d(TAG, "##### statemachine state: " + statemachine.getCurrent().getName() + ", last known stage: " + currentUser.getLastKnownStage());
	}
	else {
		statemachine.init(-1);
		AppLog.d(TAG, "##### currentUser is null - statemachine state: " + statemachine.getCurrent().getName());
	}

	try {

		DialerApplication.getInstance().setProduct(product);

		// mStatus is set to CONNECTING before any network work, so a second doLogin arriving
		// during the fetch returns early at the guard.
		mStatus = Status.CONNECTING;
		loginCanceled = false;

		// ask Account Manager for .properties
		Object phone_account;
		try {
			// get the latest app version from the server
			// before hitting the login button
			DialerApplication.getInstance().doGetAppVersion();

			DialerApplication.getInstance();
			String registrationId = DialerApplication.getGcmRegistrationId(this);

			// The username is appended to the login URL with a trailing slash, so user1 becomes
			// <loginURL>user1/. Any failure in this block, including the app-version check,
			// becomes connection_error with NOT_CONNECTED.
			URL url = new URL(DialerApplication.getInstance().getLoginURL() + username + "/");
			AppLog.d(TAG, url.toString());

			phone_account = RESTfullClient.getClient().GET(url, mUsername, mUserpass, registrationId, Account.class);

		} catch (Exception e) {
			e.printStackTrace();
			mStatus = Status.NOT_CONNECTED;
			throw new AppException(getString(R.string.connection_error));
		}

		// A null or non-Account response sets NOT_CONNECTED and returns without an exception, so
		// callers see no error in that case.
		if (phone_account != null && phone_account instanceof Account) {
			Account currentAccount = (Account) phone_account;

			// Server-side field errors or an error message are reported as user-not-found. The
			// outer catch then resets mStatus and rethrows the AppException.
			if (currentAccount.getFieldErrors() != null || currentAccount.getErrorMessage() != null) {
				throw new AppException(getResources().getString(R.string.login_user_not_found));
			} else {
				// The defaults are saved as soon as the account is accepted, before the SIP login
				// finishes. OnLoginCompleted writes them again.
				preferences.putString("com.zalvino.phone.android.default_product", product);
				preferences.putString("com.zalvino.phone.android.default_username", username);
				preferences.putString("com.zalvino.phone.android.default_password", userpass);

				// A first login on this device creates the user with default minimum balance and
				// recharge amount and stores the new row id. A known user only has its SIP
				// credentials refreshed and saved.
				if (currentUser == null) {
					currentUser = new User();
					currentUser.setUsername(username);
					currentUser.setProduct(product);
					currentUser.setSipDomain(currentAccount.getSipDomain());
					currentUser.setSipUser(currentAccount.getSipUser());
					currentUser.setSipPass(currentAccount.getSipPassword());
					currentUser.setMinimumBalance(Constants.DEFAULT_MINIMUM_BALANCE);
					currentUser.setRechargeAmount(Constants.DEFAULT_RECHARGE_AMOUNT);
					long id = Utility.insertUser(getApplicationContext(), currentUser);
					currentUser.setId((int) id);
				} else {
					AppLog.d(TAG, " user from db = " + currentUser.toString());
					currentUser.setSipDomain(currentAccount.getSipDomain());
					currentUser.setSipUser(currentAccount.getSipUser());
					currentUser.setSipPass(currentAccount.getSipPassword());
					Utility.updateUser(this, currentUser);
				}

				preferences.putLong("com.zalvino.phone.android.default_userid", currentUser.getId().intValue());

				mSipUsername = currentUser.getSipUser();
				mSipPass = currentUser.getSipPass();
				mSipDomain = currentUser.getSipDomain();

				LoginController.getInstance().updateObservers();

				AppLog.d(TAG, mSipUsername + "@" + mSipDomain);
				
				// mStatus stays CONNECTING here. OnLoginCompleted sets it to CONNECTED, and
				// OnLoginFailed or receivedCommFailed decide the failure path.
				mPhone.login(mSipUsername, mSipPass, mSipDomain);
	            AppLog.d(TAG, "#### login step 2");
			}
		} else {
			mStatus = Status.NOT_CONNECTED;
		}

	} catch (AppException apex) {
		AppLog.e(TAG, "", apex);
		mStatus = Status.NOT_CONNECTED;
		throw apex;
	} catch (Exception e) {
		AppLog.e(TAG, "", e);
		mStatus = Status.NOT_CONNECTED;
		throw new AppException(getString(R.string.connection_error));
	}
    }

    /**
     * Reconnects only when a session was established or a reconnect was already under way, and no
     * cancel is pending. A failure during a first login, while still CONNECTING, stops the service
     * and broadcasts EVENT_LOGIN_NOT_SUCCESSFUL. Because a failed reconnect lands here while
     * RECONNECTING, attempts repeat every 10 seconds until one succeeds or the login is cancelled.
     */
    private void receivedCommFailed()
    {
	loggedIn = false;

	if (!loginCanceled && (mStatus==Status.RECONNECTING || mStatus==Status.CONNECTED)) {
	    // we are walking thru a session and the connection has
	    // been suddenly terminated.. re-establish this connection
	    // Status.RECONNECTING is used to let the rest of the UI be
	    // notified of the network error.
		 mStatus = Status.RECONNECTING;
		 Intent i = new Intent(this, SignupTabsPager.class);
		 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 // Passing this object as the Runnable makes the new thread execute run() below.
		 reconnectThread = new Thread(this,"Reconnect Thread");
		 reconnectThread.start();
	    } else {
		mStatus = Status.NOT_CONNECTED;
		// stopService leads to onDestroy, which logs out, releases the wake lock and clears
		// instance_service.
		stopService(new Intent(this, WoowTalkService.class));
	
		Intent it = new Intent("com.zalvino.talkzilla.utils.EVENT_LOGIN_NOT_SUCCESSFUL");
		sendBroadcast(it);
	    }
    }

    /**
     * Needs no network and has no status guard. It loads the user from the local database and
     * broadcasts login success before the state machine is seeded, using the same stage rule as
     * doLogin.
     */
    public void doLoginOffline(String username, String userpass, String product) throws AppException {
	mUsername = username;
	mUserpass = userpass;
	mProduct = product;
	try {

		mStatus = Status.CONNECTED_OFFLINE;
		
		DialerApplication.getInstance().setProduct(product);

		currentUser = Utility.getUserByUsernameAndProduct(getApplicationContext(), username, product);
		LoginController.getInstance().updateObservers();
		
		// indicate to the system that the login has been executed successfully and the main screen can be loaded
		Intent it = new Intent("com.zalvino.talkzilla.utils.EVENT_LOGIN_SUCCESS");
		sendBroadcast(it);

		StateMachine statemachine = StateMachine.getInstance();
		if (currentUser != null) {
			AppLog.d(TAG, " user from db = " + currentUser.toString());
			statemachine.init(currentUser.getLastKnownStage() >= 0 ? currentUser.getLastKnownStage() : currentUser.getTzLevel());
			AppLog.d(TAG, "##### statemachine state: " + statemachine.getCurrent().getName() + ", last known stage: " + currentUser.getLastKnownStage());
		}
		else {
			AppLog.d(TAG, "user not found");
			statemachine.init(-1);
			AppLog.d(TAG, "##### currentUser is null - statemachine state: " + statemachine.getCurrent().getName());
		}
	} catch (Exception e) {
		AppLog.e(TAG, "", e);
		mStatus = Status.NOT_CONNECTED;
		throw new AppException(getString(R.string.connection_error));
	}
    }


    // cancels a login that is in progress
    public void cancelLogin()
    {
	// Only sets flags and does not touch the engine. The reconnect thread and receivedCommFailed
	// read loginCanceled and stop retrying.
	loginCanceled = true;
	mStatus = Status.NOT_CONNECTED;
    }

    // boolean to know if we are still logged in
    public boolean isLoggedIn()
    {
    	Log.d(TAG,"####### TalkzillaService loggedIn ? "+loggedIn);
	return loggedIn;
    }

    public boolean isLoginCanceled()
    {
	return loginCanceled;
    }

    /**
     * True from the first onStartCommand until onDestroy.
     */
    private boolean started;

    public boolean isStarted()
    {
    	Log.d(TAG,"####### TalkzillaService isStarted ? "+started);
	return started;
    }

    public boolean isConnectedOffline(){
    	return mStatus == Status.CONNECTED_OFFLINE;
    }

    /**
     * Written from UI calls such as doLogin and cancelLogin, from engine callbacks and from the
     * reconnect thread.
     */
    private Status mStatus = Status.NOT_CONNECTED;

    /**
     * The contacts-synchronized flag is always cleared. The rest runs only if the engine reports a
     * session, and an IllegalStateException from the engine logout is ignored because local state
     * has already been reset.
     */
    public void logout()
    {
    	AppLog.d(TAG, "do logout");
	// mark the contacts as not synchronized
	AppUtils.setBooleanToPrefs(this, "com.zalvino.phone.android.talkzilla_contacts_synchronized", false);

	// check if it is really logged in first if yes then stop the service
	if (mPhone.isLoggedIn()) 
	{	
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onEndSession(this);		
		FlurryAgent.logEvent("LogoutSuccess");	
	    AppLog.d(TAG, "logout the talk instance");
	    // Setting loggedIn false ends the balance polling loop. cancelLogin also sets
	    // loginCanceled, so a connection-lost callback after logout does not start a reconnect.
	    loggedIn = false;
	    mStatus = Status.NOT_CONNECTED;
	    cancelLogin();
	    try {
	    mPhone.logout();
	    } 
	    catch (IllegalStateException ie) { } 
	}
    }

    public void turnProximityToolServiceOn()
    {
	if (!wl.isHeld())
	    wl.acquire();
    }

    public void turnProximityToolServiceOff(boolean check)
    {
	// With check=false the lock is released whenever it is held. With check=true it is kept while
	// a headset is plugged in; for example, Bluetooth A2DP being on keeps it held.
	if ((!check || !isHeadSetPluggedIn()) && wl.isHeld())
	{
	    wl.release();
	}
    }

    private void cleanupProximityTool()
    {
	turnProximityToolServiceOff(false);
    }

    // //////////////////////////////////////////////////////////////////////
    // ProximitySensor ENDS HERE
    // //////////////////////////////////////////////////////////////////////

    // /////////////////////////////////////////////////////////////////
    // GETTING REAL TIME BALANCE
    // /////////////////////////////////////////////////////////////////
    public void getRealTimeBalance(){
	// The network call runs on a worker thread. Only a non-null result replaces currentBalance,
	// and the observers are notified from that worker thread.
	new Thread() {
	    @Override
	    public void run() {
		
		Balance balance_realtime = EventController.getInstance().getBalance(DialerApplication.getInstance().getRealTimeBalanceURL());
		if (balance_realtime != null) {
		    currentBalance = balance_realtime;
		    EventController.getInstance().updateObservers();
		}
	    }
	}.start();
    }

    // //////////////////////////////////////////////////////////////////////////////
    // GETTING POINTS BALANCE
    // //////////////////////////////////////////////////////////////////////////////

    // WRAP IT IN THREAD TO AVOID BLOCKING CALLS
    public void getPointsBalanceInThread(){
	new Thread() {
	    @Override
	    public void run() {
		getPointsBalance();
	    }
	}.start();
    }

    /**
     * Blocking. OnLoginCompleted calls it directly on the callback thread, and other callers go
     * through getPointsBalanceInThread. It copies level, current balance, points earned and points
     * used into currentUser and persists them; if points or currentUser is null, stored values
     * stay as they were.
     */
    public void getPointsBalance(){
	PointsBalance points = EventController.getInstance().getPointsBalance();
	if (points != null) {
	    AppLog.d(TAG, "######### points balance get");
	    if (currentUser != null) {
            AppLog.d(TAG, "######### currentUser is not null");
		currentUser.setTzLevel(points.getLevel());
		currentUser.setTzCurrentBalance(points.getCurrentBalance());
		currentUser.setTzPointsEarned(points.getTotalPointsEarned());
		currentUser.setTzPointsUsed(points.getTotalPointsUsed());
		Utility.updateUser(this, currentUser);
	    } else {
            AppLog.d(TAG, "######### currentUser is null");
	    }
	} else {
	    AppLog.d(TAG, "######### points balance not getted");
	}
    }

    // //////////////////////////////////////////////////////////////////////////////
    // GETTING AVAILABLE INVITES
    // //////////////////////////////////////////////////////////////////////////////
    public void getInvites(){
	new Thread(){
	    @Override
	    public void run(){
		com.zalvino.phone.integration.common.Number numberOfInvites = EventController.getInstance().getAvailableInvites();
		if (numberOfInvites != null){
		    if (currentUser != null) {
			// The count is cast to int before it is stored on the user.
			currentUser.setTzInvites((int)numberOfInvites.getNumber());
			Utility.updateUser(WoowTalkService.this, currentUser);
		    } else {
			AppLog.d(TAG, "######### currentUser is null");
		    }
		} else { 
		    AppLog.d(TAG, "######### available invites not getted");
		}
	    }
	}.start();
    }
    
    // //////////////////////////////////////////////////////////////////////////////
    // GETTING DEFAULT PIN
    // //////////////////////////////////////////////////////////////////////////////
    public void getDefaultPin(){
	new Thread(){
	    @Override
	    public void run(){
		try{
		    // The URL is the default PIN base followed by the username stored in preferences and a
		    // trailing slash.
		    URL url = new URL(DialerApplication.getInstance().
			    getDefaultPinURL() + AppUtils.getUsernameFromPrefs() + "/");
                    AppLog.d(TAG, "###### URL = " + url);
		    
		    Object response = RESTfullClient.getClient().
			    GET(url, CallingCard.class);
		    
		    // The PIN is stored only when the response is a CallingCard and a current user exists.
		    // Any failure is printed and leaves the stored PIN as it was.
		    if (response != null && response instanceof CallingCard){
			CallingCard card = (CallingCard)response;
			if (card != null && currentUser != null){
			    AppLog.d(TAG, "#### this is the default pin: " + card.getNumber());
			    currentUser.setPin(card.getNumber());
			    Utility.updateUser(getApplicationContext(), currentUser);
			}
		    }
		} catch (Exception e){
		    e.printStackTrace();
		}
	    }
	}.start();
    }

    // ///////////////////////////////////////////////////////////////////
    // LISTENER CHANGES STARTS HERE
    // ///////////////////////////////////////////////////////////////////
    @Override
    public void OnAddressBookReceived(IAddressBook addressBook)
    {

    }

    @Override
    public void OnAvatarMetadataArrived(IJid from, IAvatarMetadata metadata1)
    {

    }

    @Override
    public void OnConnectionLost(WOOW_DISCONNECT_REASON conn_code)
    {
	AppLog.d(TAG,"OnConnectionLost:"+conn_code.getValue());
	// The disconnect reason is only logged. Every loss goes through the same reconnect decision.
	receivedCommFailed(); // reason is ignored
    }

    @Override
    public void OnConversationChanged(IConversation conversationChange)
    {

    }

    @Override
    public void OnConversationParticipantsChanged(
	    IConversation conversationParticipantsChangeNotification)
    {

    }

    @Override
    public void OnGroupOrderReceived(IGroupsOrder groupsOrder)
    {

    }

    public IPhone getPhone()
    {
	return mPhone;
    }

    @Override
    public void OnLoginCompleted(IJid jid)
    {
        AppLog.d(TAG, "before checking is logged in");
        AppLog.d(TAG, "#### is logged in ? = " + mPhone.isLoggedIn());
	// loggedIn is set before the polling thread below starts, otherwise its loop would exit at
	// once.
	loggedIn = true; 
	// Points are refreshed first so that the tzPointsUsed test below uses the values from the
	// server.
	getPointsBalance();
	StateMachine statemachine = StateMachine.getInstance();
	// The else binds to the inner if. A user who is not TzBorn and has used 0 points starts at
	// stage -1; everyone else gets the lastKnownStage-or-tzLevel rule used by doLogin.
	if (statemachine != null && currentUser != null) 
	    if (!currentUser.isTzBorn() && currentUser.getTzPointsUsed() == 0)
		statemachine.init(-1);
	    else
		statemachine.init(currentUser.getLastKnownStage() >= 0 ? currentUser.getLastKnownStage() : currentUser.getTzLevel());
		
	AppUtils.setBooleanToPrefs(this, "com.zalvino.phone.android.logged_out_on_purpose", false);
	
	Intent it = new Intent(MSG_LOGIN_SUCCESS);
	sendBroadcast(it);
	
	mStatus = Status.CONNECTED;

	// at this point we could mark the current state/user/pass as the new
	// defaults.
	preferences.putString("com.zalvino.phone.android.default_product", mProduct);
	preferences.putString("com.zalvino.phone.android.default_username", mUsername);
	preferences.putString("com.zalvino.phone.android.default_password", mUserpass);
	// Relies on currentUser having been set by doLogin before the engine login.
	preferences.putLong("com.zalvino.phone.android.default_userid", currentUser.getId().intValue());
	
	// This second broadcast uses the same action doLoginOffline sends, so listeners for that
	// action treat online and offline logins alike.
	Intent intent = new Intent("com.zalvino.talkzilla.utils.EVENT_LOGIN_SUCCESS");
	sendBroadcast(intent);
	
	// check if there are any rates in DB
	if (DialerApplication.getInstance() != null && Utility.getRatesCount(this) == 0) {
		AppLog.d(TAG, "there are no rates in DB");
		
		// fetch from server
		DialerApplication.getInstance().getRates();
	}
	
	// LOOP TO GET USER BALANCE PERIODICALLY WHILE LOGGED IN
	new Thread() {
	    @Override
	    public void run() {
		try {
		    while (loggedIn) {
			Balance balance = EventController.getInstance().getBalance(DialerApplication.getInstance().getBalanceURL());
			if (balance != null) {
			    currentBalance = balance;
			    EventController.getInstance().updateObservers();
			}
			sleep(Constants.GET_BALANCE_TIME_INTERVAL);
		    }
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}.start();
	
	// Invites and the default PIN are fetched on their own threads, so this callback returns
	// without waiting for them.
	getInvites();
	getDefaultPin();
    }

    @Override
    // logon fail on TalkServer
	// reconnect if connection failed, or disconnect if other error.
    public void OnLoginFailed(WOOW_TALK_ERROR_CODE errorCode)
    {
	AppLog.d(TAG,"OnLoginFailed: " + errorCode.getValue());
	
	// Only a connection failure goes through the reconnect decision. Any other error code is
	// final: status NOT_CONNECTED, a not-successful broadcast, and the service stops.
	switch (errorCode) {
    	case WOOW_TALK_CONNECTION_FAILED:
    	    receivedCommFailed();
    	    break;
    	default:
    	    mStatus = Status.NOT_CONNECTED;
    	    Intent it = new Intent("com.zalvino.talkzilla.utils.EVENT_LOGIN_NOT_SUCCESSFUL");
    	    sendBroadcast(it);
    	    stopService(new Intent(this, WoowTalkService.class));
	}
    }

    @Override
    public void OnLogoutCompleted()
    {

    }

    @Override
    public void OnOnlineItemArrived(IOnlineItem onlineItem)
    {

    }

    @Override
    public void OnPresenceChange(IStatus Status)
    {

    }

    @Override
    public void OnPrivacyListArrived(IPrivacyList privacyList)
    {

    }

    @Override
    public void OnPrivacyListUpdated(IPrivacyList privacyList)
    {

    }

    @Override
    public void OnReadNotification(IDateTime readNotification)
    {

    }

    @Override
    public void OnRosterArrived(IRoster roster)
    {

    }

    @Override
    public void OnRosterItemChanged(IRosterItem RosterItem)
    {

    }

    @Override
    public void OnRosterGroupChanged(String name, String new_name)
    {

    }

    @Override
    public void OnSubscriptionReceived(ISubscription xiSubscription)
    {

    }

    @Override
    public void OnSystemMessageArrived(IMessage systemMessage)
    {

    }

    @Override
    public void OnWoowNotificationReceived(String senderAccount)
    {

    }

    @Override
    public void OnWoowXMLNotificationReceived(String xmlNotification)
    {

    }

    @Override
    public void OnFileSharingSessionCreate(IFileShareSession session){

    }

    @Override
    public void OnFileSharingSessionDestroy(IFileShareSession session){

    }

    @Override
    public void OnAddressBookItemUpdated(IAddressBookItem abItem)
    {

    }

    @Override
    public void OnContactInfoUpdated(IContactInfo contactInfo)
    {

    }

    @Override
    public void OnConversationInfoReceived(IConversation conversation)
    {

    }

    @Override
    public void OnConversationListReceived(IConversationList conversationList,
	    IDateTime endTimestamp)
    {

    }

    @Override
    public void OnContactInfoListReceived(IContactInfoList contactInfoList)
    {

    }

    @Override
    public void OnConversationListChanged(IConversation conversation, boolean changed,
	    IJid jid)
    {

    }

    @Override
    public void OnConversationListFetchingFailed()
    {

    }

    @Override
    public void OnConversationParticipantsChangeError(
	    IConversationParticipantsChangeNotification convParticipantsChangeNotification)
    {

    }

    @Override
    public void OnHistoryItemArrived(IHistoryItem historyItem)
    {

    }

    @Override
    public void OnHistoryPageFetchingComplete(IJid jid, long count,
	    IDateTime dateTime)
    {

    }

    @Override
    public void OnHistoryPageFetchingFailed(IJid jid)
    {

    }

    @Override
    public void OnSnoozeSettingReceived(IDateTime dateTime)
    {

    }

    @Override
    public void OnSnoozeSettingUpdated(IDateTime dateTime)
    {

    }

    @Override
    public void OnSeenSettingReceived(boolean success)
    {

    }

    @Override
    public void OnSeenSettingUpdated(boolean success)
    {

    }

    @Override
    public void OnLastEditHideTimestampReceived(IJid conversation, IDateTime timestamp)
    {

    }

    // reconnect thread: waits and then logs in again
    @Override
    public void run()
    {
	// Sleeps RECONNECT_DELAY, then logs in again unless cancelled. A normal return from login
	// means the outcome will come through the engine callbacks. Any exception, including an
	// interrupt during the sleep, counts as a failure and goes back to receivedCommFailed unless
	// cancelled, which schedules the next attempt while the status is still RECONNECTING.
	AppLog.d(TAG,"Reconnect thread is starting.");
	AppLog.d(TAG,"Trying to connect. Waiting "+RECONNECT_DELAY+" ms ...");
	boolean failed = false;
	try {
	    Thread.sleep(RECONNECT_DELAY);
	    if (!loginCanceled)
		mPhone.login(mSipUsername, mSipPass, mSipDomain);
	} catch (Exception e) {
	    AppLog.e(TAG, "", e);
	    failed = true;
	}
	// Cleared before the failure handling, because receivedCommFailed may assign a new thread to
	// this field.
	reconnectThread = null;
	if (failed && !loginCanceled)
	    receivedCommFailed();
	AppLog.d(TAG,"Reconnect thread is closing.");
    }

}
