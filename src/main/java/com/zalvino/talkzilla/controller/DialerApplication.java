/*
 * Application singleton for the dialer. On process start it loads the endpoint properties from a
 * raw resource and configures HTTPS. It also starts sound loading, watches contacts, and ensures a
 * generated key exists on disk, keeping it in REG_ID. Other components reach it through
 * getInstance() to start and log into WoowTalkService, to run background REST downloads that
 * replace local tables through Utility, and to push phone numbers for contact synchronization.
 * Every endpoint URL joins a product-specific domain from props with a path property, so onCreate
 * must load props before any getter is used.
 */
package com.zalvino.talkzilla.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.zalvino.phone.integration.Achievement;
import com.zalvino.phone.integration.CallingCardRate;
import com.zalvino.phone.integration.common.BooleanIO;
import com.zalvino.phone.integration.common.StringList;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.animation.AnimatedSprite;
import com.zalvino.talkzilla.beans.PhoneNumber;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.database.preferences.DatabaseBasedSharedPreferences;
import com.zalvino.talkzilla.http.HttpUtils;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.http.RESTfullException;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppException;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.ConcurrentAsyncTask;
import com.zalvino.talkzilla.utils.SimpleKG;
import com.zalvino.talkzilla.utils.SoundHandler;
import com.zalvino.talkzilla.utils.Utility;
import com.zalvino.talkzilla.views.SignupTabsPager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Application class
 */
public class DialerApplication extends Application {

    /**
     * Holds the key that onCreate reads through getKG or newly generates; it stays null until
     * onCreate has finished.
     */
    public static String REG_ID;
    private static final String INSTALLATION_FILE = "startup";
    /**
     * Preference key for setup mode
     */
    public static final String SETUP_MODE_KEY = "SETUP_MODE_KEY";
    private static final String TAG = "DialerApplication";
    /**
     * Assigned in onCreate, so getInstance returns null before the application is created; several
     * download methods check for that before starting.
     */
    private static DialerApplication s_instance;
    private static String sID = null;
    /**
     * Contact observer used to detect if content in contacts is changed
     */
    private NativeContactsObserver mContactsObserver;
    /**
     * Used to check for available memory
     */
    private ActivityManager mActivityManager;
    private TabActivity mainActivity;
    private String numberToCopy;
    private Collection<GraphUser> selectedUsers;
    /**
     * Product used to pick the domain keys in props; when it is null, getWebserviceDomain falls
     * back to the product stored in preferences.
     */
    private String product;
    /**
     * Loaded from R.raw.phone in onCreate and read by every URL getter; if loading fails it stays
     * empty and the getters find no properties.
     */
    private Properties props;
    /**
     * Variable to hold number of new messages
     */
    private int mNewMessages;

    /**
     * Message handler for displaying toasts from different threads
     */
    final Handler messagesHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // Toast text comes from the key "text" and the duration from the key "time", so
            // senders must fill both in the bundle. A Handler built without a Looper binds to the
            // creating thread's looper, which lets background tasks show toasts through it.
            Toast.makeText(DialerApplication.this.getBaseContext(), m.getData().getString("text"), m.getData().getInt("time")).show();
        }
    };
    /**
     * Preferences to save and retrieve data from shared preferences
     */
    private DatabaseBasedSharedPreferences preferences;
    /**
     * Ap version from webservice. Used to check if new version available.
     */
    public static String appVersionFromWebservice = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first because the preference getters below, and the helpers that may use them,
        // depend on it.
        preferences = new DatabaseBasedSharedPreferences(this);

        // Set before getKG and saveKG run, because both call getInstance() to reach getFilesDir.
        s_instance = this;

        try {
            // A failure here only logs the error and shows a toast; startup continues with the
            // rest of onCreate.
            HttpUtils.setupHttpsURLConnection();
        } catch (IOException e) {
            AppLog.e(TAG, "", e);
            Toast.makeText(this, R.string.connection_error, Toast.LENGTH_LONG).show();
        }

        props = new Properties();
        InputStream rawResource = getResources().openRawResource(R.raw.phone);
        try {
            // Properties.load reads key=value lines; every URL getter later looks up keys such as
            // "<product>.webservice.domain" and "webservice.login" in this set.
            props.load(rawResource);
            AppLog.d(TAG, "The properties are now loaded");
            AppLog.d(TAG, "properties: " + props);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reset on every process start, so the new-version notice flag is cleared each time the
        // app launches.
        AppUtils.setBooleanToPrefs(this, "com.zalvino.phone.android.new_version_already_shown", false);

        loadInitialSounds();

        mContactsObserver = new NativeContactsObserver(new Handler());
        // Observes the contacts vCard URI with notifyForDescendants set to false, so only changes
        // reported for that exact URI reach NativeContactsObserver; the Handler delivers callbacks
        // on the main thread.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_VCARD_URI, false, mContactsObserver);

        // Kept for getAvailableMemory, which asks it for system memory info.
        mActivityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

        AppLog.d(TAG, "### getAppDir " + AppUtils.getAppDir(this));

        // getKG returns null when no stored file exists or reading fails; the empty check below
        // treats null and an empty file alike.
        String k = getKG();

        if (TextUtils.isEmpty(k)) {
            // A new key is generated and persisted only when none was found, so on later launches
            // the same stored value is reused.
            k = SimpleKG.generateKey();
            saveKG(k);
            AppLog.d(TAG, "generated k");
        }

        // REG_ID gets the in-memory key even when saveKG failed to write the file.
        REG_ID = k;
    }

    private void loadInitialSounds() {

		// Sound loading runs off the main thread so that onCreate is not blocked by it.
		ConcurrentAsyncTask.execute(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				AnimatedSprite.loadGenericSounds();
				AnimatedSprite.loadEggSounds();
				return null;
			}
		});
    }

    public static DialerApplication getInstance() {
        return s_instance;
    }

    /**
     * Initialize application
     */
    public void initialize() {
        // Starts the service asynchronously; WoowTalkService.GetService() may still return null
        // right after this call, which is why the login tasks poll for it.
        WoowTalkService.StartService(this);
        SoundHandler.getInstance();
    }

    /**
     * Login user
     */
    public void login() {

        // Credentials and product come from stored preferences; the network check below only picks
        // between the online and offline login paths.
        String username = AppUtils.getUsernameFromPrefs();
        String password = AppUtils.getPasswordFromPrefs();
        String product = AppUtils.getProductFromPrefs();

        if (Utility.networkAvailable(this)) {
            AppLog.d(TAG, "#### login in background");
            initializeAndLoginInBackground(username, password, product);
        } else {
            AppLog.d(TAG, "#### login offline");
            initializeAndLoginOffline(username, password, product);

        }
    }

    /**
     * Initialize and login in background thread
     *
     * @param username
     *            username
     * @param password
     *            password
     * @param desiredProduct
     *            product
     */
    public void initializeAndLoginInBackground(String username, String password, String desiredProduct) {

        // Must come before the task starts, since the task waits for the service that initialize()
        // launches.
        initialize();

        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {

                // Polls every 500 ms until the service instance exists; an interrupt only ends the
                // current sleep, and polling goes on.
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    if (null != WoowTalkService.GetService()) {
                        break;
                    }
                }

                try {
                    AppLog.d(TAG, "#### do login task");
                    // params[0..2] are username, password and product, in the order passed to
                    // execute below.
                    WoowTalkService.GetService().doLogin(params[0], params[1], params[2]);
                } catch (AppException e1) {
                    e1.printStackTrace();
                    // doInBackground runs on a worker thread, so the toast is posted through
                    // messagesHandler rather than shown directly.
                    Message msg = messagesHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("text", getString(R.string.login_user_not_found));
                    b.putInt("time", Toast.LENGTH_LONG);
                    msg.setData(b);
                    messagesHandler.sendMessage(msg);
                    Intent intent = new Intent(DialerApplication.this, SignupTabsPager.class);
                    // CLEAR_TOP with NEW_TASK is needed because the activity is started from the
                    // application context; it also clears any activities above an existing signup
                    // screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return null;
            }

        }.execute(new String[]{username, password, desiredProduct});
    }

    /**
     * Initialize and login in background thread when offline
     *
     * @param username
     *            username
     * @param password
     *            password
     * @param desiredProduct
     *            product
     */
    public void initializeAndLoginOffline(String username, String password, String desiredProduct) {

        initialize();

        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {

                // Same 500 ms polling as the online path; offline login needs the running service
                // instance too.
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    if (null != WoowTalkService.GetService()) {
                        break;
                    }
                }

                try {
                    AppLog.d(TAG, "#### do login offline task");
                    // On failure the exception is only printed; unlike the online path, there is
                    // no toast and no redirect to signup.
                    WoowTalkService.GetService().doLoginOffline(params[0], params[1], params[2]);
                } catch (AppException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

        }.execute(new String[]{username, password, desiredProduct});
    }

    /**
     * Downloads latest rates
     */
    public void getRates() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                try {

                    // The request URL is the calling card rate endpoint with the stored username
                    // appended.
                    URL getRatesUrl = new URL(getCallingCardRateURL() + AppUtils.getUsernameFromPrefs());
                    AppLog.d(TAG, "###### URL GET = " + getRatesUrl);
                    Object object = RESTfullClient.getClient().GET(getRatesUrl, CallingCardRate[].class);

                    // Local rates are replaced only when the response really is a CallingCardRate
                    // array; any other result or exception leaves the stored rates untouched.
                    if (object != null && object instanceof CallingCardRate[]) {

                        CallingCardRate[] ratesArray = (CallingCardRate[]) object;
                        // Deleting before saving makes the saved table match the server's list
                        // exactly instead of merging with old rows.
                        Utility.deleteAllRates(DialerApplication.this);
                        Utility.saveRates(ratesArray, DialerApplication.this);
                    }
                } catch (Exception ex) {
                    AppLog.e(TAG, "", ex);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Downloads latest messages
     */
    public void doDownloadLatestMessages() {

        new AsyncTask<Void, Void, Void>() {
            // Set on the worker thread in doInBackground and read in onPostExecute; AsyncTask
            // orders the two calls, so no extra synchronization is used.
            private boolean exceptionOccured;

            @Override
            protected void onPostExecute(Void result) {
                if (exceptionOccured) {
                    // On failure the unread count is forced to 0 and chat observers are not
                    // notified.
                    mNewMessages = 0;
                } else {

                    AppLog.d(TAG, "All ok with getting latest chat messages. ");

                    if (DialerApplication.getInstance() != null) {

                        // The count is recomputed from the local store after saving, not from the
                        // size of the download.
                        final List<com.zalvino.talkzilla.beans.Message> list = Utility.getNewMessages(DialerApplication.this);

                        if (list != null) {
                            mNewMessages = list.size();
                            AppLog.d(TAG, "##### new messages = " + mNewMessages);
                        } else {
                            mNewMessages = 0;
                        }
                    }

                    // Notifies chat observers on the UI thread once the new count is set.
                    ChatController.getInstance().updateObservers();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    com.zalvino.talkzilla.beans.Message message = Utility.getLastMessage(DialerApplication.this);
                    // With no local message the timestamp stays 0, so the since parameter is the
                    // epoch and the server is asked for everything.
                    long timestamp = 0l;
                    if (message != null) {
                        timestamp = message.getDate().getTime();
                    }

                    // Built as message URL + current username + "?since=" + the escaped formatted
                    // timestamp. For example, a last stored message at time T asks only for
                    // messages from T on.
                    URL getMessageURL = new URL(DialerApplication.getInstance().getMessageURL() + AppUtils.getUsernameFromCurrentUser() + "?since=" + HttpUtils.escapeStringForURL(AppUtils.messageDateFormatForRequest.format(new Date(timestamp))));
                    AppLog.d(TAG, "###### URL GET = " + getMessageURL);
                    Object object = RESTfullClient.getClient().GET(getMessageURL, com.zalvino.phone.integration.Message[].class);

                    if (object != null && object instanceof com.zalvino.phone.integration.Message[]) {

                        com.zalvino.phone.integration.Message[] messages = (com.zalvino.phone.integration.Message[]) object;

                        // Stored messages after the same timestamp are removed before saving, so
                        // messages the server sends again replace local copies instead of being
                        // duplicated.
                        Utility.deleteMessageAfterDate(DialerApplication.this, timestamp);
                        Utility.saveMessages(messages, DialerApplication.this);

                    } else {
                        // Any response that is not a message array is turned into an exception,
                        // which marks the task as failed for onPostExecute.
                        throw new AppException(getResources().getString(R.string.get_latest_chat_messages_error));
                    }
                } catch (Exception ex) {
                    exceptionOccured = true;
                    AppLog.e(TAG, "", ex);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Downloads latest achievements
     */
    public void doDownloadAchievements() {

        // Does nothing when the application instance is not yet set.
        if (getInstance() != null) {
            new AsyncTask<Void, Void, Void>() {
                private boolean exceptionOccured;

                @Override
                protected void onPostExecute(Void result) {
                    // Observers are notified only after a successful download and save.
                    if (!exceptionOccured) {
                        AppLog.d(TAG, "All ok with getting achievements. ");

                        AchievementController.getInstance().updateObservers();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {

                    try {

                        URL getAchievementURL = new URL(DialerApplication.getInstance().getAchievementURL() + AppUtils.getUsernameFromCurrentUser());
                        AppLog.d(TAG, "###### URL GET = " + getAchievementURL);
                        Object object = RESTfullClient.getClient().GET(getAchievementURL, Achievement[].class);

                        if (object != null && object instanceof Achievement[]) {

                            Achievement[] achievements = (Achievement[]) object;

                            // As with rates, the table is cleared and then refilled so it mirrors
                            // the server response.
                            Utility.deleteAchievements(DialerApplication.this);
                            Utility.saveAchievements(achievements, DialerApplication.this);

                        } else {
                            // A response of the wrong type counts as a failure, so observers are
                            // not notified.
                            throw new AppException(getResources().getString(R.string.get_achievements_error));
                        }
                    } catch (Exception ex) {
                        exceptionOccured = true;
                        AppLog.e(TAG, "", ex);
                    }
                    return null;
                }

            }.execute();
        }

    }

    /**
     * Returns if user agreed to participate in rankings
     */
    public void doGetRankingOptInFlag() {

        if (getInstance() != null) {
            new AsyncTask<Void, Void, BooleanIO>() {

                private boolean exceptionOccured;

                @Override
                protected void onPostExecute(BooleanIO result) {

                    // If the response carried errors, the exception below sets exceptionOccured
                    // while retValue is still non-null, so this check, not the null test, is what
                    // skips the update.
                    if (!exceptionOccured && result != null) {

                        AppLog.d(TAG, "All ok with getting ranking optin flag.");

                        // The flag can only be applied when the service is running and has a
                        // current user; otherwise the result is dropped.
                        if (WoowTalkService.GetService() != null) {
                            User currentUser = WoowTalkService.GetService().getCurrentUser();
                            if (currentUser != null) {
                                currentUser.setAgreedTalkzillaRank(result.getValue());
                                // Persists the updated user so the flag survives beyond this
                                // service instance.
                                Utility.updateUser(getApplicationContext(), currentUser);
                            }
                        }
                    }
                }

                @Override
                protected BooleanIO doInBackground(Void... params) {

                    BooleanIO retValue = null;
                    try {

                        // Unlike the other endpoints, this URL ends with a trailing slash after
                        // the username.
                        URL getRankingOptInFlagURL = new URL(DialerApplication.getInstance().getRankingOptInFlagURL() + AppUtils.getUsernameFromCurrentUser() + "/");
                        AppLog.d(TAG, "###### URL GET = " + getRankingOptInFlagURL);
                        Object object = RESTfullClient.getClient().GET(getRankingOptInFlagURL, BooleanIO.class);

                        if (object != null && object instanceof BooleanIO) {

                            retValue = (BooleanIO) object;

                            // A response that parsed but reports field errors or an error message
                            // is treated as a failure.
                            if (retValue.getFieldErrors() != null || retValue.getErrorMessage() != null) {
                                throw new AppException(getResources().getString(R.string.get_ranking_opt_in_flag_error));
                            }
                        }
                    } catch (Exception ex) {
                        exceptionOccured = true;
                        AppLog.e(TAG, "", ex);
                    }

                    return retValue;
                }
            }.execute();
        }
    }

    /**
     * Returns app current version from webservice
     */
    public void doGetAppVersion() {

        if (getInstance() != null) {
            new AsyncTask<Void, Void, com.zalvino.phone.integration.common.String>() {

                private boolean exceptionOccured;

                @Override
                protected void onPostExecute(com.zalvino.phone.integration.common.String result) {

                    if (!exceptionOccured && result != null) {

                        // Stored in the static field; it stays "" until a fetch succeeds, so
                        // callers comparing versions must handle the empty value.
                        appVersionFromWebservice = result.getString();
                    }
                }

                @Override
                protected com.zalvino.phone.integration.common.String doInBackground(Void... params) {

                    com.zalvino.phone.integration.common.String retValue = null;
                    try {

                        // The platform segment "android/" is appended to the version endpoint.
                        URL getAppVersionURL = new URL(DialerApplication.getInstance().getAppVersionURL() + "android/");
                        AppLog.d(TAG, "###### URL GET = " + getAppVersionURL);
                        Object object = RESTfullClient.getClient().GET(getAppVersionURL, com.zalvino.phone.integration.common.String.class);

                        if (object != null && object instanceof com.zalvino.phone.integration.common.String) {

                            retValue = (com.zalvino.phone.integration.common.String) object;

                            // Errors reported in the response body count as failures, so
                            // appVersionFromWebservice keeps its previous value.
                            if (retValue.getFieldErrors() != null || retValue.getErrorMessage() != null) {
                                throw new AppException(getResources().getString(R.string.get_app_version_error));
                            }
                        }
                    } catch (Exception ex) {
                        exceptionOccured = true;
                        AppLog.e(TAG, "", ex);
                    }

                    return retValue;
                }
            }.execute();
        }

    }

    /**
     * Synchronizes contacts in task
     */
    public void synchContactsFullTask() {

        new AsyncTask<Void, Void, Void>() {

            private boolean exceptionOccured;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Runs the full synchronization on a worker thread; any exception is only
                    // logged.
                    synchContactsFull();
                } catch (Exception ex) {
                    exceptionOccured = true;
                    AppLog.e(TAG, "", ex);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Detects current modified contacts and synch them with webservice
     *
     * @throws IOException
     *             io exception when for example webservice isn't available
     * @throws RESTfullException
     *             exception thrown if for example parsing from json fails or invalid response from webservice
     * @throws AppException
     *             application exception
     */
    public void synchContacts() throws IOException, RESTfullException, Resources.NotFoundException, AppException {

        AppLog.d(TAG, "### synch contact start - " + System.currentTimeMillis());

        List<PhoneNumber> mTalkzillaContacts = new ArrayList<PhoneNumber>();

        // Incremental sync goes to the synchronize endpoint plus the username; the full variant
        // appends "/full".
        URL synchURL = new URL(getSynchronizeContactsURL() + AppUtils.getUsernameFromPrefs());
        AppLog.d(TAG, "###### URL PUT = " + synchURL);

        // get all modified and non synched numbers from database
        List<PhoneNumber> phonesList = Utility.getAllModifiedNativeNumbers(this);

        // When nothing changed, no request is sent and no table or flag is touched.
        if (phonesList.size() != 0) {
            List<String> strList = new ArrayList<String>();

            for (PhoneNumber currentPhoneNumber : phonesList) {
                strList.add(currentPhoneNumber.getPhoneNumber());
            }

            StringList list = new StringList();
            list.setStrings(strList);
            // Sends every modified number; the server answers with the subset of numbers it knows
            // as Talkzilla users.
            Object object = RESTfullClient.getClient().PUT(list, synchURL, StringList.class);

            if (object != null && object instanceof StringList) {
                list = (StringList) object;
                // Server-reported errors abort before anything is saved, so local tables and the
                // synchronized flag stay as they were.
                if (list.getFieldErrors() != null || list.getErrorMessage() != null) {
                    throw new AppException(getResources().getString(R.string.contacts_synch_error));
                }

                List<String> talkzillaContacts = list.getStrings();

                // Each returned number is matched against each local entry, so all local entries
                // with that number are kept. For example, local [A, B, C] with reply [B] saves
                // talkzilla contacts [B].
                for (String num : talkzillaContacts) {
                    for (PhoneNumber currentPhoneNumber : phonesList) {
                        if (currentPhoneNumber.getPhoneNumber().equals(num)) {
                            mTalkzillaContacts.add(currentPhoneNumber);
                        }
                    }
                }

                // Saves on top of the existing rows without clearing first, because only the
                // modified numbers were sent.
                Utility.saveTalkzillaContacts(mTalkzillaContacts, this);
                Utility.saveNativeContacts(phonesList, this);
                // Set only after a valid StringList reply; a reply of another type leaves the flag
                // unchanged without an exception.
                AppUtils.setBooleanToPrefs(this, "com.zalvino.phone.android.talkzilla_contacts_synchronized", true);

                AppLog.d(TAG, "##### PREF_TALKZILLA_CONTACTS_SYNCHRONIZED = " + AppUtils.getBooleanFromPrefs(this, "com.zalvino.phone.android.talkzilla_contacts_synchronized", false));
            }

            AppLog.d(TAG, "### synch contact end - " + System.currentTimeMillis());
        } else {
            AppLog.d(TAG, "##### native contacts not changed. Skip synch");
        }
    }

    /**
     * Detects all contacts and synch them with webservice
     *
     * @throws IOException
     *             io exception when for example webservice isn't available
     * @throws RESTfullException
     *             exception thrown if for example parsing from json fails or invalid response from webservice
     * @throws AppException
     *             application exception
     */
    public void synchContactsFull() throws IOException, RESTfullException, Resources.NotFoundException, AppException {

        AppLog.d(TAG, "### synch contact start - " + System.currentTimeMillis());

        List<PhoneNumber> mTalkzillaContacts = new ArrayList<PhoneNumber>();

        URL synchURL = new URL(getSynchronizeContactsURL() + AppUtils.getUsernameFromPrefs() + "/full");
        AppLog.d(TAG, "###### URL PUT = " + synchURL);

        // get all native numbers from database
        List<PhoneNumber> phonesList = Utility.getAllNativeNumbers(this);

        if (phonesList.size() != 0) {
            List<String> strList = new ArrayList<String>();

            for (PhoneNumber currentPhoneNumber : phonesList) {
                strList.add(currentPhoneNumber.getPhoneNumber());
            }

            StringList list = new StringList();
            list.setStrings(strList);
            Object object = RESTfullClient.getClient().PUT(list, synchURL, StringList.class);

            if (object != null && object instanceof StringList) {
                list = (StringList) object;
                if (list.getFieldErrors() != null || list.getErrorMessage() != null) {
                    // Errors abort before the delete below, so a failed full sync keeps the
                    // previous tables.
                    throw new AppException(getResources().getString(R.string.contacts_synch_error));
                }

                List<String> talkzillaContacts = list.getStrings();

                for (String num : talkzillaContacts) {
                    for (PhoneNumber currentPhoneNumber : phonesList) {
                        if (currentPhoneNumber.getPhoneNumber().equals(num)) {
                            mTalkzillaContacts.add(currentPhoneNumber);
                        }
                    }
                }

                // Both tables are cleared before saving because this reply covers every number;
                // stale rows would otherwise remain.
                Utility.deleteAllTalkzillaContacts(this);
                Utility.deleteAllNativeContacts(this);
                Utility.saveTalkzillaContacts(mTalkzillaContacts, this);
                Utility.saveNativeContacts(phonesList, this);
                AppUtils.setBooleanToPrefs(this, "com.zalvino.phone.android.talkzilla_contacts_synchronized", true);

                AppLog.d(TAG, "##### PREF_TALKZILLA_CONTACTS_SYNCHRONIZED = " + AppUtils.getBooleanFromPrefs(this, "com.zalvino.phone.android.talkzilla_contacts_synchronized", false));
            }

            AppLog.d(TAG, "### synch contact end - " + System.currentTimeMillis());
        } else {
            AppLog.d(TAG, "##### no native contacts. Skip synch");
        }
    }

    /**
     * Stops the service
     */
    public void stopService() {
        AppLog.d(TAG, "do stop service");
        // Stops WoowTalkService through an explicit intent; WoowTalkService.GetService() may keep
        // returning an instance until the service is actually destroyed.
        stopService(new Intent(this, WoowTalkService.class));
    }

    /**
     * Stops the service and finish activity
     *
     * @param activity
     *            activity to finish
     */
    public void stopService(Activity activity) {
        stopService();
        // A null activity is allowed; in that case only the service is stopped.
        if (activity != null) {
            activity.finish();
        }
    }

    public void setMainActivity(TabActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public TabActivity getMainActivity() {
        return mainActivity;
    }

    public String getNumberToCopy() {
        return numberToCopy;
    }

    public void setNumberToCopy(String numberToCopy) {
        this.numberToCopy = numberToCopy;
    }

    public Properties getProps() {
        return props;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getNewMessages() {
        return mNewMessages;
    }

    public void setNewMessages(int newMessages) {
        this.mNewMessages = newMessages;
    }

    public String getWebSiteDomain() {
        // Uses only the product field, with no fallback to preferences, so the product must be set
        // before the website URLs are built.
        String domain = props.getProperty(this.product + ".website.domain", null);
        return domain;
    }

    public String getCreditHistoryPageURL() {
        // Missing properties turn into the text "null" through string concatenation, so every URL
        // getter depends on both keys being present in props.
        return getWebSiteDomain() + props.getProperty("page.creditHistory", null);
    }

    public String getCallHistoryPageURL() {
        return getWebSiteDomain() + props.getProperty("page.callHistory", null);
    }

    public String getAddCreditPageURL() {
        return getWebSiteDomain() + props.getProperty("page.addCredit", null);
    }

    public String getRechargePageURL() {
        return getWebSiteDomain() + props.getProperty("page.recharge", null);
    }

    public String getMyAccountPageURL() {
        return getWebSiteDomain() + props.getProperty("page.myAccount", null);
    }

    public String getLogoutPageURL() {
        return getWebSiteDomain() + props.getProperty("page.logout", null);
    }

    public String getFaqURL() {
        return getWebSiteDomain() + props.getProperty("page.faq", null);
    }

    public String getWebserviceDomain() {
        // Falls back to the stored product when the field is unset. For example, a product "x"
        // reads the key "x.webservice.domain".
        String domain = props.getProperty((product != null ? product : getProductFromPrefs()) + ".webservice.domain", null);
        return domain;
    }

    public String getForgotPasswordURL(String product) {
        // These overloads take the product as an argument instead of using the field or
        // preferences.
        return props.getProperty(product + ".webservice.domain", null) + props.getProperty("webservice.forgotPassword", null);
    }

    public String getResendPasswordURL(String product) {
        return props.getProperty(product + ".webservice.domain", null) + props.getProperty("webservice.resetAndForgotPassword", null);
    }

    public String getSignupURL(String product) {
        return props.getProperty(product + ".webservice.domain", null) + props.getProperty("webservice.signup", null);
    }

    public String getLoginURL(String product) {
        return props.getProperty(product + ".webservice.domain", null) + props.getProperty("webservice.login", null);
    }

    public String getLoginURL() {
        return getWebserviceDomain() + props.getProperty("webservice.login", null);
    }

    public String getPinURL() {
        return getWebserviceDomain() + props.getProperty("webservice.pin", null);
    }

    public String getDefaultPinURL() {
        return getWebserviceDomain() + props.getProperty("webservice.defaultPin", null);
    }

    public String getAniURL() {
        return getWebserviceDomain() + props.getProperty("webservice.ani", null);
    }

    public String getAccessNumberUSURL() {
        return getWebserviceDomain() + props.getProperty("webservice.accesNumberUS", null);
    }

    public String getAccessNumberWorldURL() {
        return getWebserviceDomain() + props.getProperty("webservice.accesNumberWorld", null);
    }

    public String getCallbackURL() {
        return getWebserviceDomain() + props.getProperty("webservice.callback", null);
    }

    public String getHotDialURL() {
        return getWebserviceDomain() + props.getProperty("webservice.hotDial", null);
    }

    public String getAutorechargeURL() {
        return getWebserviceDomain() + props.getProperty("webservice.autorecharge", null);
    }

    // balance url
    public String getBalanceURL() {
        return getWebserviceDomain() + props.getProperty("webservice.balance", null);
    }

    public String getRealTimeBalanceURL() {
        return getWebserviceDomain() + props.getProperty("webservice.realTimeBalance", null);
    }

    public String getOrderItemURL() {
        return getWebserviceDomain() + props.getProperty("webservice.orderItem", null);
    }

    public String getCallingCardRateURL() {
        return getWebserviceDomain() + props.getProperty("webservice.callingCardRate", null);
    }

    public String getRateCallRecordURL() {
        return getWebserviceDomain() + props.getProperty("webservice.rateCallRecord", null);
    }

    public String getSmsInviteURL() {
        return getWebserviceDomain() + props.getProperty("webservice.smsInvite", null);
    }

    public String getEmailInviteURL() {
        return getWebserviceDomain() + props.getProperty("webservice.emailInvite", null);
    }

    public String getFacebookInviteURL() {
        return getWebserviceDomain() + props.getProperty("webservice.facebookInvite", null);
    }

    public String getSynchronizeContactsURL() {
        return getWebserviceDomain() + props.getProperty("webservice.synchronizeContacts", null);
    }

    public String getMessageURL() {
        return getWebserviceDomain() + props.getProperty("webservice.message", null);
    }

    public String getPointsBalanceURL() {
        return getWebserviceDomain() + props.getProperty("webservice.pointsBalance", null);
    }

    public String getUsePointsURL() {
        return getWebserviceDomain() + props.getProperty("webservice.usePoints", null);
    }

    public String getAvailableInvitesURL() {
        return getWebserviceDomain() + props.getProperty("webservice.availableInvite", null);
    }

    public String getAchievementURL() {
        return getWebserviceDomain() + props.getProperty("webservice.achievement", null);
    }

    public String getContactsRankingURL() {
        return getWebserviceDomain() + props.getProperty("webservice.contactsRanking", null);
    }

    public String getRankingOptInFlagURL() {
        return getWebserviceDomain() + props.getProperty("webservice.rankingParticipant", null);
    }

    public String getAppVersionURL() {
        return getWebserviceDomain() + props.getProperty("webservice.version", null);
    }

    public String getBugReportURL() {
        return getWebserviceDomain() + props.getProperty("webservice.bugReport", null);
    }

    public String getAnimationsDownloadURL() {
        // Returned as a full URL from props, without any domain prefix.
        return props.getProperty("download.animations", null);
    }

    public String getUsernameFromPrefs() {
        // Missing values give "" for strings and 0 for the user id, so callers must treat these as
        // "not stored".
        return preferences.getString("com.zalvino.phone.android.default_username", "");
    }

    public String getPasswordFromPrefs() {
        return preferences.getString("com.zalvino.phone.android.default_password", "");
    }

    public String getProductFromPrefs() {
        return preferences.getString("com.zalvino.phone.android.default_product", "");
    }

    public long getUserIdFromPrefs() {
        return preferences.getLong("com.zalvino.phone.android.default_userid", 0l);
    }

    public String getStringFromPrefs(String name, String value) {
        return preferences.getString(name, value);
    }

    public long getLongFromPrefs(String name, long value) {
        return preferences.getLong(name, value);
    }

    public boolean getBooleanFromPrefs(String name, boolean value) {
        return preferences.getBoolean(name, value);
    }

    public void setStringToPrefs(String name, String value) {
        preferences.putString(name, value);
    }

    public void setLongToPrefs(String name, long value) {
        preferences.putLong(name, value);
    }

    public void setBooleanToPrefs(String name, boolean value) {
        preferences.putBoolean(name, value);
    }

    public String getOperatingSystem() {
        // Yields "android" followed by the release string, e.g. "android4.4", escaped for use in a
        // URL.
        return HttpUtils.escapeStringForURL("android" + Build.VERSION.RELEASE);
    }

    public synchronized static String getGcmRegistrationId(Context context) {
        // Reads through the singleton, so this only works after onCreate has run; otherwise
        // getInstance() is null.
        return DialerApplication.getInstance().getStringFromPrefs("com.zalvino.phone.android.gcm_regid", "");
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The buffer is sized from the file length, so the whole file is read in one call and
        // decoded with the default charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // Each call writes a new random UUID, replacing any earlier content of the file.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    public Collection<GraphUser> getSelectedUsers() {
        return selectedUsers;
    }

    public void setSelectedUsers(Collection<GraphUser> selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    // /////////////////////////////////////////////////
    // Methods for monitor total memory used by application and available memory
    // /////////////////////////////////////////////////

    /**
     * Method for getting memory available to be consumed by Android device ( #Out Of Memory problem)
     *
     * @return Value of memory available to be used by application
     */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Fills mi with system-wide memory data; the returned availMem describes the whole device,
        // not this process.
        mActivityManager.getMemoryInfo(mi);

        AppLog.d(TAG, "##### threshold = " + mi.threshold + ", is low on memory? " + mi.lowMemory);

        // Byte counts are divided by 1024*1024 to log megabytes. For example, 3,145,728 bytes
        // becomes 3.00 with the two-decimal format below.
        Double nativeHeapAllocated = new Double(Debug.getNativeHeapAllocatedSize()) / (1024.0 * 1024.0);
        Double nativeHeapSize = new Double(Debug.getNativeHeapSize()) / (1024.0 * 1024.0);
        Double nativeHeapFreeSize = new Double(Debug.getNativeHeapFreeSize()) / (1024.0 * 1024.0);

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        AppLog.d("tag", "debug. =================================");
        AppLog.d("tag", "debug.heap native: allocated " + df.format(nativeHeapAllocated) + "MB of " + df.format(nativeHeapSize) + "MB (" + df.format(nativeHeapFreeSize) + "MB free)");
        AppLog.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");

        return mi.availMem;
    }

    /**
     * Method for getting free memory
     *
     * @return Value of memory available to be consumed by this application
     */
    public long getFreeMemory() {
        // Heap the process can still use: the room left to grow (max - total) plus what is free in
        // the current heap. For example, max 64 MB, total 40 MB and free 10 MB give 34 MB.
        return Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
    }

    /**
     * This method checks if enough memory is available for using app features
     *
     * @return true if there is enough available memory, false if not
     */
    public boolean isEnoughMemoryAvailable() {
        long freeMemory = getFreeMemory();

        // log
        if (freeMemory < 20 * 1000 * 1000) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            AppLog.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
            AppLog.d(TAG, "##### free mem = " + freeMemory);
        }

        // The threshold is 20,000,000 bytes in decimal units and the test is strict, so exactly
        // 20,000,000 free bytes counts as not enough.
        return freeMemory > 20 * 1000 * 1000; // 20 mb
    }

    /**
     * Getting UI handler
     *
     * @return {@link Handler}
     */
    public Handler getUIHandler() {
        // Lets other components post toasts from any thread, using the same "text" and "time"
        // bundle keys.
        return messagesHandler;
    }

    private void saveKG(String k) {

        File extStore;

        try {
            // Falls back to the internal files directory only when this call throws; if that also
            // fails, the key is not written at all.
            extStore = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            try {
                extStore = getInstance().getFilesDir();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }

        try {

            AppLog.d(TAG, "file destination = " + extStore.getAbsolutePath() + "/Android/data/.google_config_");
            InputStream in = new ByteArrayInputStream(k.getBytes());
            // The target is the relative path /Android/data/.google_config_ under the chosen
            // directory; FileOutputStream replaces any existing file.
            OutputStream out = new FileOutputStream(extStore.getAbsolutePath() + "/Android/data/.google_config_");

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies the key bytes in chunks of up to 1024 bytes until the input reports -1.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            // Write errors are only printed; onCreate still keeps the key in REG_ID for this run.
            e.printStackTrace();
        }
    }

    private String getKG() {

        File file = null;
        String result = null;

        try {

            // Checks the external storage location first, then the same relative path under
            // getFilesDir, mirroring where saveKG may have written.
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/.google_config_");

            if (!file.exists()) {
                file = new File(getInstance().getFilesDir() + "/Android/data/.google_config_");
            }

            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined without separators, so any line breaks in the file are dropped
                // from the result.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();

                result = stringBuilder.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLog.d(TAG, "result KG " + (result != null ? "found" : "not found") + (file != null ? " in file " + file.getAbsolutePath() : ""));
        // Returns null when neither file exists or reading fails, which makes onCreate generate
        // and save a new key.
        return result;
    }
}
