/*
 * Runs one call screen, either attaching to a VoIP call or handing a dial string to the system
 * dialer. onCreate reads the contact, number and call type from the starting intent or its data
 * URI, checks the number and picks a path. The local-access path builds a dial string from an
 * access number, the user's PIN and the target, then hands it to the system dialer after any
 * roaming prompts. The VoIP path first makes sure the service is logged in, through a background
 * task and a login broadcast receiver, then checks roaming and places or attaches to a call while
 * observing CallController for status ids. Status text, the duration ticker and DTMF entry go
 * through the main-thread handler, and when the call ends autoClose saves the call event and a
 * two-second timer moves to the next screen.
 */
package com.zalvino.talkzilla.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Event;
import com.zalvino.talkzilla.beans.InternetStrength;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.controller.EventController;
import com.zalvino.talkzilla.misc.CallWrapper;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.Utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class CallActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SensorEventListener, Observer {
    private static final int TONE_RELATIVE_VOLUME = 80;
    /**
     * Static, so the contact fields outlive this instance. They are cleared at the start of
     * onCreate and set again when the starting intent carries extras.
     */
    public static String mContactId;
    public static String mContactName;
    /**
     * Static like the contact fields above; 0 and null both mean no photo was given, and onCreate
     * looks up a photo only in that case.
     */
    private static Long mPhotoId;
    /**
     * Normalized through AppUtils.getDigits in onCreate, then used for validation, display,
     * logging and the call itself.
     */
    public String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added, so this has to stay ahead
        // of setContentView further down.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Saved before onResume can switch a normal ringer to vibrate, so onDestroy can put the
        // user's mode back.
        mOldRingMode = am.getRingerMode();

        // Cleared first so a contact from a previous call does not carry over when this intent has
        // no extras.
        mContactId = null;
        mContactName = null;
        mPhotoId = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mContactId = extras.getString("CONTACT_ID_KEY");
            mContactName = extras.getString("CONTACT_NAME_KEY");
            mPhoneNumber = extras.getString("NUMBER_KEY");
            // Defaults to 0 when the extra is missing, so after this branch mPhotoId is 0 rather
            // than null.
            mPhotoId = extras.getLong("CONTACT_PHOTO_ID_KEY", 0);

            // Stays null if the extra is absent; proceedToCall then matches none of its call-type
            // branches except the speaker step.
            mCallType = (CallController.CallType) extras.getSerializable("CALL_TYPE_KEY");

            CallController.CallThrough option = (CallController.CallThrough) extras.getSerializable("CALL_THROUGH_KEY");
            // Only LOCAL_ACCESS selects the native dial path; any other value, or a missing extra,
            // gives false.
            if (CallController.CallThrough.LOCAL_ACCESS.equals(option)) {
                callThroughGSMCondition = true;
            } else {
                callThroughGSMCondition = false;
            }
        }
        String tmpStrNum = getIntent().getDataString();
        AppLog.d(TAG, "##### getIntent().getDataString() = " + tmpStrNum);
        // Handles launch through a data URI when the extras gave no number: indexOf > 0 requires a
        // scheme before the colon, so "tel:+40123" yields "+40123" and the call type is forced to
        // OUTGOING. A number from the extras always wins over the URI.
        if (TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(tmpStrNum) && tmpStrNum.indexOf(":") > 0) {
            mPhoneNumber = tmpStrNum.substring(tmpStrNum.indexOf(":") + 1);
            mCallType = CallController.CallType.OUTGOING;
        }

        mPhoneNumber = AppUtils.getDigits(mPhoneNumber);

        AppLog.d(TAG, "######## " + mCallType + " call -> " + mPhoneNumber);

        // The name and photo are looked up by number only when the intent supplied no name, and
        // the photo is fetched only if none was given (null or 0).
        if (TextUtils.isEmpty(mContactName)) {
            String contactId = Utility.getContactIdByPhoneNumber(this, mPhoneNumber);
            if (!TextUtils.isEmpty(contactId)) {
                mContactName = Utility.getContactNameByContactId(this, contactId);
                if (mPhotoId == null || mPhotoId == 0) {
                    mPhotoId = Utility.getContactAvatarByContactId(this, contactId);
                }
            }
        }

        AppLog.d(TAG, "##### mPhotoId = " + mPhotoId);

        // An empty number skips validation and goes on. A non-empty invalid one sends the user
        // back to the dialpad with the number filled in, and this activity finishes without
        // building the call screen.
        if (!TextUtils.isEmpty(mPhoneNumber) && !Country.isValidPhoneNumber(mPhoneNumber)) {
            Intent intent = new Intent(this, DialpadActivity.class);
            intent.putExtra("NUMBER_KEY", mPhoneNumber);
            Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_LONG).show();
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.call_activity);

            // Starts an asynchronous latency probe. Its onPostExecute runs on the main thread
            // after onCreate returns, so mInternetQuality is bound below by the time the result
            // arrives.
            updateInternetQuality();

            mDialpadLayout = findViewById(R.id.dialpad_layout);
            mCallStatusLayout = findViewById(R.id.call_status_layout);
            mAvatarLayout = findViewById(R.id.avatar_layout);
            mEndCallBtn = (Button) findViewById(R.id.end_call_button);
            mEndCallBtn.setOnClickListener(this);

            mCallSpeakerBtn = (ToggleButton) findViewById(R.id.call_speaker);
            mCallSpeakerBtn.setOnCheckedChangeListener(this);

            mCallDialpadBtn = (ToggleButton) findViewById(R.id.call_dialpad);
            mCallDialpadBtn.setOnCheckedChangeListener(this);

            mCallMuteBtn = (ToggleButton) findViewById(R.id.call_mute);
            mCallMuteBtn.setOnCheckedChangeListener(this);

            mOnCallHoldBtn = (ToggleButton) findViewById(R.id.call_on_hold);
            mOnCallHoldBtn.setOnCheckedChangeListener(this);

            mAvatar = (ImageView) findViewById(R.id.avatar);

            mDtmfStringView = (TextView) findViewById(R.id.dtmf_string);
            mContactNameView = (TextView) findViewById(R.id.contact_name);
            mContactNameView.setText(mContactName);
            mPhoneNumberView = (TextView) findViewById(R.id.phone_number);
            mPhoneNumberView.setText(mPhoneNumber);
            mCallStatusView = (TextView) findViewById(R.id.call_status);
            mInternetQuality = (TextView)findViewById(R.id.internet_connection_strenght);
            mCallDurationView = (TextView) findViewById(R.id.call_duration);

            setupKeypad();

            // The photo is scaled to the intrinsic size of the avatar_big drawable, so a photo of
            // any size fills the same frame.
            Bitmap avatar = AppUtils.getPhotoBitmap(this, mPhotoId != null ? mPhotoId.toString() : null);
            if (avatar != null) {
                int width = getResources().getDrawable(R.drawable.avatar_big).getIntrinsicWidth();
                int height = getResources().getDrawable(R.drawable.avatar_big).getIntrinsicHeight();
                mAvatar.setImageBitmap(Bitmap.createScaledBitmap(avatar, width, height, true));
            }

            // Kept so onDestroy can put back the window flags that the lines below and
            // onSensorChanged change.
            mInitialFlags = getWindow().getAttributes().flags;
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // The same lock is disabled and re-enabled by onSensorChanged and re-enabled again in
            // onPause.
            keyguardLock = km.newKeyguardLock("keyguard");

            // get an instance of the SensorManager
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // get an instance of the Proximity Sensor.
            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            // These flags let the call screen show over the lock screen, wake the display and keep
            // it on for as long as the window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // If the service does not exist yet, currentUser stays null, which rules out the
            // local-access path and leads to the login branch below.
            if (WoowTalkService.GetService() != null) {
                currentUser = WoowTalkService.GetService().getCurrentUser();
            }

            if (currentUser != null && callThroughGSMCondition) {
                // The country is read from the first column of the row matched to the user's
                // username; an access number is chosen only for the two countries tested here.
                String[] row = Country.getCountryRowByPhoneNumber(currentUser.getUsername());
                if (Country.US_NAME.equals(row[0])) {
                    finalNumber = "18005550100";
                } else if ("Romania".equalsIgnoreCase(row[0])) {
                    finalNumber = "0310000000";
                }
                // The resulting layout is access number, comma, PIN, three commas, target; for PIN
                // 1234 and target N that is "<access>,1234,,,N".
                finalNumber += ",";
                finalNumber += currentUser.getPin();
                finalNumber += ",,,";
                finalNumber += mPhoneNumber;

                AppLog.d("Talkzilla: CallActivity", "##### finalNumber built for " + mPhoneNumber);

                // When roaming with Wi-Fi, the user is asked first: yes opens CallTypesActivity,
                // while no or cancel leads to the roaming confirmation. Roaming without Wi-Fi goes
                // straight to that confirmation, and no roaming dials at once.
                if (WoowTalkService.isRoaming) {
                    if (Utility.wifiAvailable(this)) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.alert)
                                .setMessage(R.string.in_roaming_but_wifi_available)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        checkAndPlaceTheNativeCall();
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        checkAndPlaceTheNativeCall();
                                    }
                                })
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Intent intent = new Intent(CallActivity.this, CallTypesActivity.class);
                                        startActivity(intent);
                                    }
                                }).create().show();
                    } else {
                        checkAndPlaceTheNativeCall();
                    }
                } else {
                    placeTheNativeCall();
                }
            } else {
                // Login is skipped only when the service exists, is started and is logged in.
                // Otherwise the login-success broadcast later resumes the flow at
                // checkForRoamingAndCall.
                if (WoowTalkService.GetService() != null && WoowTalkService.GetService().isStarted() && WoowTalkService.GetService().isLoggedIn()) {
                    checkForRoamingAndCall();
                } else {
                    login();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The analytics session is opened here and closed in onStop, so it spans exactly the
        // visible period.
        FlurryAgent.onStartSession(this, FLURRY_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // call is set only by proceedToCall or update. When resuming mid-call, the ticker restarts
        // and the volume keys control the voice-call stream; otherwise they control the ring
        // stream.
        if (call != null && call.InProgress()) {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            handler.removeCallbacks(mUpdateTimeTask);
            handler.postDelayed(mUpdateTimeTask, 100);
        } else {
            setVolumeControlStream(AudioManager.STREAM_RING);
        }

        // Registered only while resumed and paired with unregisterListener in onPause, so the
        // screen blanking is active only in the foreground.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

        // A normal ringer is switched to vibrate while this screen is in front, and silent or
        // vibrate are left alone; onDestroy restores mOldRingMode only if the mode is still
        // vibrate.
        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
        case AudioManager.RINGER_MODE_VIBRATE:
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            Log.i(TAG, "NORMAL mode");
            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            break;
        }
        // Called on every resume; the null check inside stops double registration, and onPause
        // unhooks the receiver, so login broadcasts are acted on only while the screen is visible.
        registerReciever();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSensorManager.unregisterListener(this);
        // Undoes any disableKeyguard done by onSensorChanged, so the lock screen is not left off
        // after leaving this screen.
        keyguardLock.reenableKeyguard();
        unHookReceiver();
    }

    @Override
    protected void onDestroy() {
        AppLog.d(TAG, "Call activity destroyed");

        // Stops CallController notifications, since update would otherwise keep touching views and
        // the handler of a destroyed activity.
        CallController.getInstance().deleteObserver(this);

        // Stops the duration ticker, which would otherwise repost itself every second.
        handler.removeCallbacks(mUpdateTimeTask);

        if (dialogLogin != null) {
            dialogLogin.dismiss();
        }

        // Writes the flags saved in onCreate back into the window's attribute object.
        getWindow().getAttributes().flags = mInitialFlags;

        // The ringer is restored only if it is still in vibrate, the mode onResume may have set;
        // if the user has since chosen silent or normal, that choice is kept.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
        case AudioManager.RINGER_MODE_NORMAL:
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            Log.i(TAG, "Vibe mode");
            am.setRingerMode(mOldRingMode);
            break;
        }

        super.onDestroy();
    }

    /**
     * All twelve keys route to onClick, which maps each view id to a tone index and a key code.
     */
    private void setupKeypad() {
        View view = findViewById(R.id.one);
        view.setOnClickListener(this);

        findViewById(R.id.two).setOnClickListener(this);
        findViewById(R.id.three).setOnClickListener(this);
        findViewById(R.id.four).setOnClickListener(this);
        findViewById(R.id.five).setOnClickListener(this);
        findViewById(R.id.six).setOnClickListener(this);
        findViewById(R.id.seven).setOnClickListener(this);
        findViewById(R.id.eight).setOnClickListener(this);
        findViewById(R.id.nine).setOnClickListener(this);
        findViewById(R.id.star).setOnClickListener(this);
        findViewById(R.id.zero).setOnClickListener(this);
        findViewById(R.id.pound).setOnClickListener(this);
    }

    void playTone(int tone) {
    }

    /**
     * DTMF is sent and recorded only while CallController reports an active call. mDisplayMap
     * turns key codes into values 0–9, 10 for star and 11 for pound, and 10 and 11 are shown as
     * "*" and "#". Pressing 5 then pound shows "5#".
     */
    private void keyPressed(int keyCode) {
        new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        CallWrapper call = CallController.getInstance().getActiveCall();
        if (call != null) {
            Integer dtmfVal = mDisplayMap.get(keyCode);
            WoowTalkService.GetService().getPhone().sendDTMF(dtmfVal);
            if (dtmfVal != null && dtmfVal == 11) {
                mDTMFString += "#";
            } else if (dtmfVal != null && dtmfVal == 10) {
                mDTMFString += "*";
            } else {
                mDTMFString += dtmfVal;
            }
        }

        // A non-empty DTMF string takes the avatar's place on screen; while it is empty, the
        // avatar stays visible.
        if (!TextUtils.isEmpty(mDTMFString)) {
            mDtmfStringView.setVisibility(View.VISIBLE);
            mDtmfStringView.setText(mDTMFString);

            mAvatarLayout.setVisibility(View.INVISIBLE);
        } else {
            mDtmfStringView.setVisibility(View.INVISIBLE);
            mDtmfStringView.setText(mDTMFString);

            mAvatarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One receiver handles both login outcomes. A failure shows an alert and drops the progress
     * dialog. A success counts only if the user did not cancel, and then it stores the user and
     * continues the call flow. Any broadcast that arrives after a cancel logs out and stops the
     * service.
     */
    private void registerReciever() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppLog.d(TAG, "#### received " + intent.getAction());
                    if ("com.zalvino.talkzilla.utils.EVENT_LOGIN_NOT_SUCCESSFUL".equals(intent.getAction())) {
                        AppUtils.getAlertDialog(CallActivity.this, R.string.can_not_sign_in_title, R.drawable.icon_alert,
                                R.string.can_not_sign_in_message).show();

                        if (dialogLogin != null) {
                            dialogLogin.dismiss();
                        }
                    } else if ("com.zalvino.talkzilla.utils.EVENT_LOGIN_SUCCESS".equals(intent.getAction()) && WoowTalkService.GetService() != null
                            && !WoowTalkService.GetService().isLoginCanceled()) {

                        if (dialogLogin != null) {
                            dialogLogin.dismiss();
                        }

                        currentUser = WoowTalkService.GetService().getCurrentUser();

                        checkForRoamingAndCall();
                    } else if (WoowTalkService.GetService() != null && WoowTalkService.GetService().isLoginCanceled()) {
                        WoowTalkService.GetService().logout();

                        DialerApplication.getInstance().stopService(CallActivity.this);
                    }
                }
            };
            // Both filters are registered on one receiver object, so the single unregisterReceiver
            // call in unHookReceiver removes both.
            registerReceiver(receiver, new IntentFilter("com.zalvino.talkzilla.utils.EVENT_LOGIN_SUCCESS"));
            registerReceiver(receiver, new IntentFilter("com.zalvino.talkzilla.utils.EVENT_LOGIN_NOT_SUCCESSFUL"));
        }
    }

    private void unHookReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Errors from hangup are swallowed so the screen still closes. The button is disabled
        // against repeated taps, and autoClose saves the event and schedules the exit. A later
        // "finished" status can enter autoClose again, which is why it is synchronized and checks
        // isSaved.
        case R.id.end_call_button:
            try {
                WoowTalkService.GetService().getPhone().hangupActiveCall();
            } catch (Exception e) {
            }
            mEndCallBtn.setEnabled(false);

            autoClose();

            break;
        // Each playTone index matches the key's DTMF value, so star uses 10 and pound uses 11, as
        // in mDisplayMap.
        case R.id.one:
            playTone(1);
            keyPressed(KeyEvent.KEYCODE_1);
            break;
        case R.id.two:
            playTone(2);
            keyPressed(KeyEvent.KEYCODE_2);
            break;
        case R.id.three:
            playTone(3);
            keyPressed(KeyEvent.KEYCODE_3);
            break;
        case R.id.four:
            playTone(4);
            keyPressed(KeyEvent.KEYCODE_4);
            break;
        case R.id.five:
            playTone(5);
            keyPressed(KeyEvent.KEYCODE_5);
            break;
        case R.id.six:
            playTone(6);
            keyPressed(KeyEvent.KEYCODE_6);
            break;
        case R.id.seven:
            playTone(7);
            keyPressed(KeyEvent.KEYCODE_7);
            break;
        case R.id.eight:
            playTone(8);
            keyPressed(KeyEvent.KEYCODE_8);
            break;
        case R.id.nine:
            playTone(9);
            keyPressed(KeyEvent.KEYCODE_9);
            break;
        case R.id.star:
            playTone(10);
            keyPressed(KeyEvent.KEYCODE_STAR);
            break;
        case R.id.zero:
            playTone(0);
            keyPressed(KeyEvent.KEYCODE_0);
            break;
        case R.id.pound:
            playTone(11);
            keyPressed(KeyEvent.KEYCODE_POUND);
            break;
        case R.id.delete_button:
            keyPressed(KeyEvent.KEYCODE_DEL);
            break;
        default:
            break;
        }
    }

    /**
     * With no network, an alert finishes the activity on OK or cancel. Otherwise a progress dialog
     * is shown, and a background task initializes the application, waits for the service and
     * starts the login. Its outcome comes back through the broadcast receiver, not through the
     * task.
     */
    private void login() {
        if (DialerApplication.getInstance() != null && !Utility.networkAvailable(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.no_network_title)
                    .setMessage(R.string.call_internet_unavailable)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }

                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).create().show();
        } else {
            // Stored in a field so the receiver, the background failure path and onDestroy can all
            // dismiss it.
            dialogLogin = ProgressDialog.show(this, "", getResources().getText(R.string.login_in_progress), true);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The back key cancels the dialog, and returning false leaves the key to its
                    // default handling as well.
                    dialogLogin.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (dialogLogin != null)
                                    dialogLogin.cancel();
                            }
                            return false;
                        }

                    });
                    // Cancelling tells the service to stop logging in and cancels the task with
                    // interruption, which ends the polling sleep below.
                    dialogLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AppLog.d(TAG, "Login cancelled");
                            if (WoowTalkService.GetService() != null) {
                                WoowTalkService.GetService().cancelLogin();
                            }
                            cancel(true);
                        }
                    });
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    DialerApplication.getInstance().initialize();

                    // wait until service started
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            return null;
                        }
                    } while (WoowTalkService.GetService() == null);

                    try {
                        AppLog.d(TAG, "calling login from CallActivity");
                        // Success is reported by the login broadcast, so nothing here touches the
                        // UI on the success path.
                        DialerApplication.getInstance().login();
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (dialogLogin != null) {
                            dialogLogin.dismiss();
                        }

                        // A Toast has to be shown from the main thread, so the message goes
                        // through loginHandler. The value 1 is the same as Toast.LENGTH_LONG.
                        Message msg = loginHandler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("text", e.getMessage());
                        b.putInt("time", 1);
                        msg.setData(b);
                        loginHandler.sendMessage(msg);
                    }
                    return null;
                }

            }.execute();
        }
    }

    /**
     * Created while the activity is being built on the main thread, so handleMessage runs on the
     * UI thread.
     */
    final Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getBaseContext(), msg.getData().getString("text"), msg.getData().getInt("time")).show();
        }
    };

    /**
     * Roaming confirmation for the local-access path: yes dials, and no or back finishes the
     * activity.
     */
    protected void checkAndPlaceTheNativeCall() {
        new AlertDialog.Builder(this).setTitle(R.string.alert)
                .setMessage(R.string.in_roaming_notification)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        placeTheNativeCall();
                    }
                }).create().show();
    }

    /**
     * ACTION_CALL starts dialing at once through the system dialer. The event is marked saved
     * before it is inserted, so a later isSaved check will not insert it twice, and then the
     * activity finishes, so the call screen never shows for this path.
     */
    protected void placeTheNativeCall() {
        finalNumber = AppUtils.getDigits(finalNumber);

        AppLog.d(TAG, "######## placing native call to " + mPhoneNumber);

        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + finalNumber));

        startActivity(callIntent);
        Event event = EventController.getInstance().createEvent(null, mPhoneNumber, 2, false);
        if (event != null && !event.isSaved()) {
            event.setSaved(true);
            EventController.getInstance().insertEvent(this, event);
        }

        finish();
    }

    /**
     * The roaming warning appears only when roaming without Wi-Fi; roaming over Wi-Fi goes on
     * without a prompt.
     */
    private void checkForRoamingAndCall() {
        if (WoowTalkService.isRoaming && !Utility.wifiAvailable(this)) {
            new AlertDialog.Builder(this).setTitle(R.string.alert)
                    .setMessage(R.string.in_roaming_notification)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            proceedToCall();
                        }
                    }).create().show();
        } else {
            proceedToCall();
        }
    }

    /**
     * The observer is added first so no status update is missed from a call started just below.
     * OUTGOING starts a new call, IN_PROGRESS and OUTGOING_RINGING attach to the call already
     * active, and the speaker state is applied in every case.
     */
    private void proceedToCall() {
        CallController.getInstance().addObserver(this);

        if (mCallType == CallController.CallType.OUTGOING) {
            // A Wi-Fi-only user needs Wi-Fi, and any other user needs any network. With no user
            // neither case holds, so the exit dialog is shown.
            if ((currentUser != null && !currentUser.isOnlyWiFi() && Utility.networkAvailable(this) || currentUser != null && currentUser.isOnlyWiFi() && Utility.wifiAvailable(this))) {
                startCall();
            } else {
                exitIfWiFiNotAvailable();
            }
        } else if (mCallType == CallController.CallType.IN_PROGRESS || mCallType == CallController.CallType.OUTGOING_RINGING) {
            call = CallController.getInstance().getActiveCall();

            mEndCallBtn.setVisibility(View.VISIBLE);
            mEndCallBtn.setEnabled(true);

            if (mCallType == CallController.CallType.OUTGOING_RINGING) {
                mCallStatusView.setText(R.string.in_call_status_ringing);
            }
        }
        speakerOnOff();
    }

    /**
     * Applies the speaker toggle's checked state. It runs on each toggle change and once when the
     * call flow starts. On devices matched by the AppUtils check, the audio mode is cycled through
     * in-call and normal before the speaker is set.
     */
    public void speakerOnOff() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (AppUtils.isGalaxyS()) {
            AppLog.d(TAG, "###### isGalaxyS");
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        audioManager.setSpeakerphoneOn(mCallSpeakerBtn.isChecked());
    }

    /**
     * Shown when the network rule in proceedToCall fails; both OK and cancel finish the activity.
     */
    private void exitIfWiFiNotAvailable() {
        new AlertDialog.Builder(this).setTitle(R.string.alert)
                .setMessage(R.string.call_wifi_not_available)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Receives call state changes from the CallController as string resource ids.
     */
    @Override
    public void update(Observable observable, Object data) {
        // For a newly placed outgoing call, call is still null until the first status arrives, so
        // it is fetched here.
        if (call == null) {
            call = CallController.getInstance().getActiveCall();
        }
        Integer messageId = (Integer) data;
        if (messageId != null && messageId > 0) {
            AppLog.d(TAG, "#### received " + getString(messageId));
        }
        switch (messageId) {
        // On "finished" the ticker stops before the status is shown, then autoClose saves the
        // event and schedules the exit.
        case R.string.in_call_status_finished:
            handler.removeCallbacks(mUpdateTimeTask);
            updateCallStatus(getString(R.string.in_call_status_finished));
            autoClose();
            break;
        case R.string.in_call_status_muted:
            updateCallStatus(getString(R.string.in_call_status_muted));
            break;
        case R.string.in_call_status_ringing:
            updateCallStatus(getString(R.string.in_call_status_ringing));
            break;
        case R.string.in_call_status_started:
            // The start time is recorded in uptime milliseconds because mUpdateTimeTask measures
            // from it and reschedules with postAtTime, which uses the same clock; the first tick
            // runs after 100 ms.
            CallController.getInstance().setActiveCallStartTime(SystemClock.uptimeMillis());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mCallStatusLayout.setVisibility(View.VISIBLE);
                }
            });
            handler.removeCallbacks(mUpdateTimeTask);
            handler.postDelayed(mUpdateTimeTask, 100);
            CallController.getInstance().stopRinging(call);
            CallController.getInstance().displayCallNotification(call);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            updateCallStatus(getString(R.string.in_call_status_started));
            break;
        }
    }

    /**
     * A number must start with '+' or an ASCII digit (0x30–0x39): "+4072" is placed and "abc" gets
     * the invalid-number alert. An empty number makes charAt throw, which lands in the catch below
     * and shows the call error dialog.
     */
    private void startCall() {
        try {
            mEndCallBtn.setVisibility(View.VISIBLE);
            mEndCallBtn.setEnabled(true);
            if (mPhoneNumber.charAt(0) == '+' || (mPhoneNumber.charAt(0) >= 0x30 && mPhoneNumber.charAt(0) <= 0x39)) {
                // Dashes are stripped before the number is logged and passed to placeCall.
                mPhoneNumber = mPhoneNumber.replaceAll("-", "");

                AppLog.d(TAG, "Number: " + mPhoneNumber);
                // A false result is turned into an exception so it shares the call-error dialog
                // with real exceptions.
                if (!WoowTalkService.GetService().getPhone().placeCall(mPhoneNumber)) {
                    throw new Exception("Placing call failed");
                }
                FlurryAgent.logEvent(CALL_PLACED_EVENT);

            } else {
                AppLog.d(TAG, mPhoneNumber + " is not a number!");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.alert)
                        .setMessage(R.string.call_invalid_number)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }

                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                builder.create().show();
            }
        } catch (Exception e) {

            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.alert)
                    .setMessage(R.string.call_error)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }

                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Sends the text as a message so the status view is updated on the main thread by handler.
     */
    private void updateCallStatus(String message) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("text", message);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Serves both as the target for status messages and as the queue for posted runnables such as
     * mUpdateTimeTask; only sent messages reach handleMessage.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mCallStatusView.setText(msg.getData().getString("text"));
        }
    };

    /**
     * Removes the call, stops ringing and saves its event at most once, with the duration in whole
     * seconds, so 65400 ms gives 65. The contact name is looked up again from the event's number.
     * Synchronized because both the end-call button and the "finished" status can call it.
     */
    private synchronized void autoClose() {
        CallController.getInstance().getCalls().remove(call);
        CallController.getInstance().stopRinging(call);

        Event event = CallController.getInstance().getCallEvent(call);
        AppLog.d(TAG, "####### event = " + event);
        if (event != null && !event.isSaved()) {
            AppLog.d(TAG, "##### in if");

            long seconds = 0;
            if (call != null && call.GetCallDurationMs() > 0) {
                seconds = call.GetCallDurationMs() / 1000;
            }

            String contactName = null;
            String contactId = Utility.getContactIdByPhoneNumber(this, event.getNumber());
            AppLog.d(TAG, "######## contactId = " + contactId + ", for phone = " + event.getNumber());
            if (!TextUtils.isEmpty(contactId)) {
                contactName = Utility.getContactNameByContactId(this, contactId);
                AppLog.d(TAG, "######## contactName = " + contactName);
            }
            event.setContact(contactName);
            event.setDuration((int) seconds);
            EventController.getInstance().insertEvent(this, event);

            event.setSaved(true);

            // Only calls longer than 5 s count toward the rating prompt. A missing pref (-1) or a
            // count above 4 flags the rating screen and leaves the pref as it is; otherwise the
            // count goes up, so 2 becomes 3 with no prompt.
            if (seconds > 5) {
                long count = AppUtils.getLongFromPrefs(DialerApplication.getInstance(),
                        "com.zalvino.phone.android.calls_from_latest_rated_call", -1);

                if (count == -1) {
                    AppLog.d(TAG,
                            "##### set mDisplayRateLastCall to display RateCallActivity: count = " + count);
                    mDisplayRateLastCall = true;
                    mRateLastCallDisplayed = false;
                } else if (count > 4) {
                    AppLog.d(TAG,
                            "##### set mDisplayRateLastCall to display RateCallActivity: count = " + count);
                    mDisplayRateLastCall = true;
                    mRateLastCallDisplayed = false;
                } else {
                    mDisplayRateLastCall = false;
                    AppUtils.setLongToPrefs(DialerApplication.getInstance(),
                            "com.zalvino.phone.android.calls_from_latest_rated_call", count + 1);
                }
            }
        } else {
            AppLog.d(TAG, "##### in else");
        }
        // The active call is cleared before the exit is scheduled.
        CallController.getInstance().deleteActiveCall();
        scheduleAutoClose();
    }

    /**
     * After 2000 ms, on the Timer's thread, the rating screen opens if it is flagged and not yet
     * shown; otherwise the dashboard opens with CLEAR_TOP unless the rating screen was already
     * shown. In each case the task cancels itself and finishes the activity.
     */
    private void scheduleAutoClose() {
        Timer autoCloseTimer = new Timer("autoClose");
        autoCloseTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mDisplayRateLastCall && !mRateLastCallDisplayed) {
                    // Set before starting the activity, so a second scheduled run does not open
                    // the rating screen again.
                    mRateLastCallDisplayed = true;

                    AppLog.d(TAG, "##### display RateCallActivity");

                    Intent intent = new Intent(CallActivity.this, RateCallActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (!mRateLastCallDisplayed) {
                    Intent nextScreen = new Intent(CallActivity.this, Dashboard.class);
                    nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextScreen);
                }
                cancel();

                finish();
            }
        }, 2000);
    }

    /**
     * Formats the time since the start as m:ss: 125300 ms gives 125 s, which is 2 min 5 s, shown
     * as "2:05". Minutes are not capped, so 3725 s shows "62:05".
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            final long start = CallController.getInstance().getActiveCallStartTime();
            long millis = SystemClock.uptimeMillis() - start;
            String duration;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            if (seconds < 10) {
                duration = minutes + ":0" + seconds;
            } else {
                duration = minutes + ":" + seconds;
            }

            mCallDurationView.setText(duration);
            CallController.getInstance().updateCallNotificationDuration(call, duration);

            // The next run is set for the next whole second after the call start: start + (2*60 +
            // 5 + 1) * 1000 = start + 126000, so ticks stay lined up with the start instead of
            // drifting.
            handler.postAtTime(this, start + (((minutes * 60) + seconds + 1) * 1000));
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.call_speaker:
            speakerOnOff();
            break;
        case R.id.call_dialpad:
            boolean displayDialpad = mCallDialpadBtn.isChecked();
            mDialpadLayout.setVisibility(displayDialpad ? View.VISIBLE : View.GONE);
            break;
        // Mute is sent only once a call is attached; before that, the toggle changes but nothing
        // reaches the phone.
        case R.id.call_mute:
            if (call != null) {
                WoowTalkService.GetService().getPhone().muteActiveCall(mCallMuteBtn.isChecked());
            }
            break;
        default:
            break;
        }
    }

    /**
     * A distance above 0 counts as far: content is shown, fullscreen is cleared and the keyguard
     * is disabled. At 0 the content is hidden, the window goes fullscreen on a black background
     * and the keyguard is re-enabled. The changed attributes are applied at the end.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Window window = getWindow();
        WindowManager.LayoutParams lAttrs = getWindow().getAttributes();
        // The first child of the content frame is the root of the inflated layout, so hiding it
        // blanks the whole screen while the window stays up.
        View view = ((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        AppLog.d(TAG, "##### onSensorChanged event.values[0] = " + event.values[0]);
        if (event.values[0] > 0) { // distance is > 0 ? on
            AppLog.d(TAG, "turn on screen");
            lAttrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            view.setVisibility(View.VISIBLE);
            keyguardLock.disableKeyguard();
        } else { // off
            AppLog.d(TAG, "turn off screen");
            lAttrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            view.setVisibility(View.INVISIBLE);

            keyguardLock.reenableKeyguard();
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));
        }

        window.setAttributes(lAttrs);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Probes the host of the website domain three times, each for up to 10 s, and passes the
     * average time to AppUtils.getInternetQuality: 120, 80 and 100 ms average to 100. The
     * reachability result is ignored, so a host that does not answer adds about the full timeout.
     * Any exception leaves the result null and the view unchanged.
     */
    private void updateInternetQuality() {
        new AsyncTask<Void, Void, InternetStrength>() {

            @Override
            protected void onPostExecute(InternetStrength result) {
                super.onPostExecute(result);
                if (mInternetQuality != null && result != null) {
                    mInternetQuality.setText(result.getDescription());
                    mInternetQuality.setTextColor(result.getColor());
                }
            }

            @Override
            protected InternetStrength doInBackground(Void... params) {
                InternetStrength quality = null;
                int timeOut = 10000;
                try {
                    String host = new URL(DialerApplication.getInstance().getWebSiteDomain()).getHost();
                    long totalTime = 0;
                    // measure the reachability time of the host three times
                    for (int i = 0; i < 3; i++) {
                        long beforeTime = System.currentTimeMillis();
                        InetAddress.getByName(host).isReachable(timeOut);
                        long afterTime = System.currentTimeMillis();
                        long timeDifference = afterTime - beforeTime;
                        Log.d(TAG, "check speed " + i + " = " + timeDifference);
                        totalTime += timeDifference;
                    }
                    quality = AppUtils.getInternetQuality(CallActivity.this, totalTime / 3);
                    return quality;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return quality;
            }
        }.execute();
    }

    /**
     * Passed to FlurryAgent.onStartSession in onStart.
     */
    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    private static final String TAG = "Talkzilla: CallActivity";
    private static final String CALL_PLACED_EVENT = "CALL_PLACED";

    /**
     * Set in login; dismissed by the receiver, the background failure path and onDestroy.
     */
    private ProgressDialog dialogLogin;

    private Button mEndCallBtn;
    public TextView mCallStatusView;
    public TextView mCallDurationView;
    public TextView mContactNameView;
    public TextView mPhoneNumberView;
    public TextView mInternetQuality;
    public TextView mDtmfStringView;
    private View mDialpadLayout;
    private View mCallStatusLayout;
    private View mAvatarLayout;
    private ToggleButton mCallDialpadBtn;
    private ToggleButton mCallSpeakerBtn;
    private ToggleButton mCallMuteBtn;
    private ToggleButton mOnCallHoldBtn;
    public ImageView mAvatar;

    /**
     * Taken from the intent extra, or forced to OUTGOING for a data URI; selects the branch in
     * proceedToCall.
     */
    private CallController.CallType mCallType;

    private AudioManager am;

    /**
     * Ringer mode captured in onCreate and restored by onDestroy only when the ringer is still in
     * vibrate.
     */
    private int mOldRingMode;

    /**
     * The active call, once proceedToCall or update attaches it; used for the duration ticker, the
     * notification, mute and autoClose.
     */
    private CallWrapper call;
    private Object mToneGeneratorLock = new Object();
    private ToneGenerator mToneGenerator;

    private SensorManager mSensorManager;
    private Sensor mProximity;
    /**
     * Created in onCreate; toggled by the proximity sensor and re-enabled in onPause.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Window flags from before onCreate added the lock-screen and keep-on flags; written back in
     * onDestroy.
     */
    private int mInitialFlags;

    /**
     * Grows with each key sent during an active call; while empty, the avatar is shown instead of
     * the DTMF view.
     */
    private String mDTMFString = "";

    private BroadcastReceiver receiver;
    private User currentUser;
    /**
     * True only when the starting intent asked for LOCAL_ACCESS; with a known user it selects the
     * native dial path.
     */
    private boolean callThroughGSMCondition;
    /**
     * Dial string of access number, PIN and target, built in onCreate and reduced by getDigits in
     * placeTheNativeCall.
     */
    private String finalNumber;

    /**
     * Both flags are written by autoClose and read on the auto-close Timer thread; the second
     * stops the rating screen from opening twice.
     */
    private boolean mDisplayRateLastCall;
    private boolean mRateLastCallDisplayed;
    /**
     * Maps key codes to DTMF values: digits to 0–9, star to 10 and pound to 11.
     */
    private static final HashMap<Integer, Integer> mDisplayMap = new HashMap<Integer, Integer>();

    static {
        mDisplayMap.put(KeyEvent.KEYCODE_0, 0);
        mDisplayMap.put(KeyEvent.KEYCODE_1, 1);
        mDisplayMap.put(KeyEvent.KEYCODE_2, 2);
        mDisplayMap.put(KeyEvent.KEYCODE_3, 3);
        mDisplayMap.put(KeyEvent.KEYCODE_4, 4);
        mDisplayMap.put(KeyEvent.KEYCODE_5, 5);
        mDisplayMap.put(KeyEvent.KEYCODE_6, 6);
        mDisplayMap.put(KeyEvent.KEYCODE_7, 7);
        mDisplayMap.put(KeyEvent.KEYCODE_8, 8);
        mDisplayMap.put(KeyEvent.KEYCODE_9, 9);
        mDisplayMap.put(KeyEvent.KEYCODE_POUND, 11);
        mDisplayMap.put(KeyEvent.KEYCODE_STAR, 10);
    }

    private static final int TONE_LENGTH_MS = 150;

    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
}
