/*
 * Turns call events from the talk library into app state, history events, notifications and
 * observer updates. OnCallCreate registers this object on the new call; OnCallInitiate then hooks
 * every session of the call, builds an Event of type 1 (incoming) or 2 (outgoing), makes the call
 * active and posts the ringing notification. OnSessionStateChanged marks the active call started,
 * and OnCallDestroy turns a type 1 event into type 3. The active call, the calls list and the
 * call-to-event map are shared state: setActiveCall fills all three, and deleteActiveCall empties
 * them for the active call and saves last-call data to preferences.
 */
package com.zalvino.talkzilla.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Event;
import com.zalvino.talkzilla.misc.CallWrapper;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.views.CallActivity;
import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.ICallSessionListener;
import com.velvevel.talk.api.listeners.IMediaEngineListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Single shared instance, since the constructor is private and only getInstance creates one. It is
 * also the listener registered on calls and sessions, so callbacks and getInstance() reach the
 * same object.
 */
public class CallController extends Observable implements
		ICallInstanceListener, ICallSessionListener, IMediaEngineListener {

	/**
	 * Sent to CallActivity as the CALL_TYPE_KEY extra of the notification intents; only INCOMING
	 * adds vibration to the ringing notification.
	 */
	public enum CallType {
		INCOMING, OUTGOING, CONFERENCE, IN_PROGRESS, OUTGOING_RINGING,
	}

	public enum CallThrough {
		WIFI, LOCAL_ACCESS,
	}

	/**
	 * Intent extra keys; CALL_TYPE_KEY and NUMBER_KEY are filled by the notification methods
	 * below.
	 */
	public static final String CALL_TYPE_KEY = "CALL_TYPE_KEY";

	public static final String CONTACT_KEY = "CONTACT_KEY";

	public static final String NUMBER_KEY = "NUMBER_KEY";

	public static final String CALL_THROUGH_KEY = "CALL_THROUGH_KEY";

	public static final String CALL_STATUS_KEY = "CALL_STATUS_KEY";

	private static final String TAG = CallController.class.getSimpleName();

	private static CallController instance;

	/**
	 * The most recent call passed to setActiveCall, or null after deleteActiveCall.
	 */
	private CallWrapper activeCall;

	private long mActiveCallStartTime;

	/**
	 * Taken from the application when the singleton is built, so DialerApplication must already
	 * exist at the first getInstance call; stopRinging cancels it.
	 */
	private Vibrator mVibrator = (Vibrator) DialerApplication.getInstance()
			.getSystemService(Context.VIBRATOR_SERVICE);

	/**
	 * Every call passed to setActiveCall is appended, but deleteActiveCall removes only the active
	 * one, so a call replaced without deletion stays here.
	 */
	private List<CallWrapper> calls = new ArrayList<CallWrapper>();

	/**
	 * Links each wrapped call to its history Event; OnCallDestroy only gets the native call, so it
	 * scans the entries instead of looking one up.
	 */
	private Map<CallWrapper, Event> callEventMap = new HashMap<CallWrapper, Event>();

	private static final long[] DEFAULT_VIBRATE_PATTERN = { 0, 250, 250, 250 };

	private CallController() {
	}

	public static CallController getInstance() {
		if (instance == null) {
			instance = new CallController();
		}
		return instance;
	}

	@Override
	public void OnCallCreate(ICallInstance call) {
		AppLog.d(TAG, "OnCallCreate()");
		// Without this registration the later session and state callbacks for this call would not
		// reach this controller.
		call.AddListener(this);
		AppLog.d(TAG, "Call " + call + " created!");
	}

	@Override
	public void OnCallDestroy(ICallInstance call) {
		AppLog.d(TAG, "Call " + call + " finished!");
		Event event = null;
		// Linear scan that compares native calls; if several wrappers hold the same call, the last
		// match wins. It finds nothing once deleteActiveCall has removed the entry, so
		// deleteActiveCall must run after this callback for the relabel to happen.
		for (Map.Entry<CallWrapper, Event> entry : callEventMap.entrySet()) {
			if (entry.getKey().GetNative().equals(call)) {
				event = entry.getValue();
			}
		}
		// An incoming call that ends here is marked as a new missed call
		if (event != null && event.getType() == 1) {
			event.setNew(true);
			event.setType(3);
		}
		// Observers then get the finished status, and the service is asked to refresh the balance
		// after every call end.
		broadcastCallStatus(R.string.in_call_status_finished);
		WoowTalkService.GetService().getRealTimeBalance();
	}

	@Override
	public void OnCallFocusChange(ICallInstance oldCall, ICallInstance newCall) {
		AppLog.d(TAG, "OnCallFocusChange");
	}

	@Override
	public void OnCallInitiate(ICallInstance call, boolean incoming) {
		AppLog.d(TAG, "Call " + call + " initiated!");

		// Each session gets this listener so OnSessionStateChanged can report IN_PROGRESS for the
		// call.
		HashMap<String, ICallSession> sessions_map = call.GetSessions();

		Iterator<ICallSession> it_ses = sessions_map.values().iterator();
		while (it_ses.hasNext()) {
			it_ses.next().AddListener((ICallSessionListener) this);
		}

		// The dialed or calling number is the digits of the conference JID node, which is also
		// what the notifications show.
		String number = AppUtils.getDigits(call.GetConferenceJid().Node());
		AppLog.d(TAG, "session initiated. Now Node = " + number);

		// Contact is left null and the event is not new; type 1 means incoming and 2 outgoing, the
		// same codes OnCallDestroy checks.
		Event event = EventController.getInstance().createEvent(null, number,
				incoming ? 1 : 2, false);
		CallController.getInstance().setActiveCall(new CallWrapper(call), event);

		// The ringing notification is chosen from the event type: 1 gives INCOMING (with
		// vibration), 2 gives OUTGOING_RINGING.
		if (event.getType() == 1) {
			CallController.getInstance().playRingingSound(activeCall.GetNative(), CallType.INCOMING);
		} else if (event.getType() == 2) {
			CallController.getInstance().playRingingSound(activeCall.GetNative(),
					CallType.OUTGOING_RINGING);
		}

		AppLog.d(TAG, "Call " + activeCall + " ringing!");
		broadcastCallStatus(R.string.in_call_status_ringing);

		AppLog.d(TAG, "Call " + call + " session initiated!");
	}

	@Override
	public void OnCallOnBindingFailed(IJid jid, String session, HANGUP_REASON reason) {
	}

	@Override
	public void OnNewSessionArrived(ICallInstance call, ICallSession session) {
	}

	@Override
	public void OnSessionHangup(ICallInstance call, ICallSession session,
			HANGUP_REASON hangupReason) {
		AppLog.d(TAG, "OnCallHangup: " + hangupReason);
	}

	@Override
	public void OnSessionConnectionMonitor(ICallSession session,
			ArrayList<IConnectionInfo> connections) {
	}

	@Override
	public void OnSessionStateChanged(ICallSession session,
			CALL_SESSION_STATE session_state) {
		AppLog.d(TAG, "OnSessionStateChanged: " + session_state.toString());
		// Only IN_PROGRESS is handled; every other state is only logged.
		switch (session_state) {
			case IN_PROGRESS:
				// A session can report progress when no call is active (for example after
				// deleteActiveCall), so the start mark is skipped then, but the status is still
				// broadcast.
				if (activeCall != null) {
					activeCall.callStarted();
				}
				broadcastCallStatus(R.string.in_call_status_started);
				break;
			default:
				break;
		}
	}

	@Override
	public void OnLocalVideoMuteChanged(ICallInstance call) {
	}

	@Override
	public void OnCallConferenceJidUpdate(ICallInstance call, IJid jid) {
	}

	/**
	 * Clears the active call from both collections before it is set to null. A negative duration
	 * saves nothing to preferences.
	 */
	public void deleteActiveCall() {
		if (activeCall != null) {
			calls.remove(activeCall);
			callEventMap.remove(activeCall);
			if (activeCall.GetCallDurationMs() >= 0) {
				// Saves last callee number and last call start time to Shared
				// Preference
				AppLog.d(TAG, "activeCall.GetNative().GetConferenceJid().Node() = "
						+ activeCall.GetNative().GetConferenceJid().Node());
				AppUtils.setStringToPrefs(DialerApplication.getInstance(),
						"com.zalvino.phone.android.last_call_number",
						activeCall.GetNative().GetConferenceJid().Node());
				// Start time is computed backwards from now: with now at 1,000,000 ms and a
				// duration of 65,000 ms, 935,000 is stored.
				AppUtils.setLongToPrefs(DialerApplication.getInstance(),
						"com.zalvino.phone.android.last_call_start_time",
						Calendar.getInstance().getTimeInMillis()
								- activeCall.GetCallDurationMs());
				// Saves last call duration to Shared Preference
				AppLog.d(TAG,
						"activeCall.GetCallDurationMs() = "
								+ activeCall.GetCallDurationMs());
				// Stored in whole seconds by integer division, so 65,432 ms is saved as 65.
				AppUtils.setLongToPrefs(DialerApplication.getInstance(),
						"com.zalvino.phone.android.last_call_duration",
						activeCall.GetCallDurationMs() / 1000);
			}
			activeCall = null;
		}
	}

	/**
	 * Returns the live list, so callers' changes affect this controller's state.
	 */
	public List<CallWrapper> getCalls() {
		return calls;
	}

	public void setCalls(List<CallWrapper> calls) {
		this.calls = calls;
	}

	public CallWrapper getActiveCall() {
		return activeCall;
	}

	public Event getCallEvent(CallWrapper call) {
		return callEventMap.get(call);
	}

	/**
	 * The previous active call is not removed; it stays in the list and the map.
	 */
	public void setActiveCall(CallWrapper activeCall, Event event) {
		this.activeCall = activeCall;
		calls.add(activeCall);
		callEventMap.put(activeCall, event);
	}

	public long getActiveCallStartTime() {
		return mActiveCallStartTime;
	}

	public void setActiveCallStartTime(long activeCallStartTime) {
		this.mActiveCallStartTime = activeCallStartTime;
	}

	/**
	 * Observable only notifies after setChanged; the argument passed is a string resource id for
	 * the status text.
	 */
	private void broadcastCallStatus(int callStatus) {
		setChanged();
		notifyObservers(callStatus);
	}

	/**
	 * No sound is played here directly; ringing is the insistent notification posted by
	 * displayCallRingingNotification.
	 */
	public void playRingingSound(ICallInstance call_instance, CallType callType) {
		AppLog.d(TAG, "###### play ring ton callType = " + callType);
		displayCallRingingNotification(call_instance, callType);
	}

	/**
	 * Cancels the notification id shared by all call notifications and stops any vibration from
	 * the vibrator service.
	 */
	public void stopRinging(CallWrapper call) {
		if(DialerApplication.getInstance() != null) {
			NotificationManager nm = (NotificationManager) DialerApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(R.string.call_notification_label);
			}
		}
		mVibrator.cancel();
	}

	/** Displays the ongoing notification for a ringing call. */
	public void displayCallRingingNotification(
			ICallInstance call_instance, CallType callType) {
		Context context = DialerApplication.getInstance();
		CharSequence contentTitle = context.getString(
				R.string.call_notification_label,
				AppUtils.getDigits(call_instance.GetConferenceJid().Node()));
		Notification notification = new Notification(
				R.drawable.notification_incoming_call, contentTitle,
				System.currentTimeMillis());
		// Ongoing keeps the notification from being swiped away, and insistent repeats its alert
		// until it is cancelled or the notification window is opened.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_INSISTENT;
		// Defaults are cleared so only vibration can be added, and only for incoming calls, since
		// vibrate is always true.
		notification.defaults = 0;
		boolean vibrate = true;
		if (callType == CallType.INCOMING && vibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		Intent notificationIntent = new Intent(DialerApplication.getInstance(), CallActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra(CallController.CALL_TYPE_KEY, callType);
		notificationIntent.putExtra(CallController.NUMBER_KEY,
				AppUtils.getDigits(call_instance.GetConferenceJid().Node()));

		// Request code 0 with FLAG_UPDATE_CURRENT makes all three notification methods share one
		// PendingIntent, whose extras are replaced each time.
		PendingIntent contentIntent = PendingIntent.getActivity(
				DialerApplication.getInstance(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, context
				.getText(R.string.call_notification_ringing), contentIntent);
		if(DialerApplication.getInstance() != null) {
			NotificationManager nm = (NotificationManager) DialerApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				// The same id is used by all three notification methods and by stopRinging, so
				// each notify replaces the previous call notification.
				nm.notify(R.string.call_notification_label, notification);
			}
		}
	}

	/** Displays the ongoing notification for a call in progress with its duration. */
	public void displayCallNotification(CallWrapper callWrapper) {
		Context context = DialerApplication.getInstance();
		ICallInstance call_instance = callWrapper.GetNative();
		CharSequence contentTitle = context.getString(
				R.string.call_notification_label,
				AppUtils.getDigits(call_instance.GetConferenceJid().Node()));
		Notification notification = new Notification(
				R.drawable.notification_call, contentTitle,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent notificationIntent = new Intent(DialerApplication.getInstance(),
				CallActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra(CallController.CALL_TYPE_KEY,
				CallType.IN_PROGRESS);
		notificationIntent.putExtra(CallController.NUMBER_KEY,
				AppUtils.getDigits(call_instance.GetConferenceJid().Node()));

		PendingIntent contentIntent = PendingIntent.getActivity(
				DialerApplication.getInstance(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The duration argument is in whole seconds, for example 125,900 ms becomes 125.
		CharSequence contentText = context.getString(
				R.string.call_notification_duration, callWrapper.GetCallDurationMs()/1000);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		if(DialerApplication.getInstance() != null) {
			NotificationManager nm = (NotificationManager) DialerApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.notify(R.string.call_notification_label, notification);
			}
		}
	}

	/** Displays the ongoing notification for a call in progress with the given duration text. */
	public void updateCallNotificationDuration(CallWrapper callWrapper, String duration) {
		Context context = DialerApplication.getInstance();
		ICallInstance call_instance = callWrapper.GetNative();
		CharSequence contentTitle = context.getString(
				R.string.call_notification_label,
				AppUtils.getDigits(call_instance.GetConferenceJid().Node()));
		Notification notification = new Notification(
				R.drawable.notification_call, contentTitle,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent notificationIntent = new Intent(DialerApplication.getInstance(),
				CallActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra(CallController.CALL_TYPE_KEY,
				CallType.IN_PROGRESS);
		notificationIntent.putExtra(CallController.NUMBER_KEY,
				AppUtils.getDigits(call_instance.GetConferenceJid().Node()));

		PendingIntent contentIntent = PendingIntent.getActivity(
				DialerApplication.getInstance(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Unlike displayCallNotification, the duration text comes already formatted from the
		// caller.
		CharSequence contentText = context.getString(
				R.string.call_notification_duration, duration);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		if(DialerApplication.getInstance() != null) {
			NotificationManager nm = (NotificationManager) DialerApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.notify(R.string.call_notification_label, notification);
			}
		}
	}

	@Override
	public void OnUpdateVideoQualityScore(ICallSession session, float sr,
			float rr) {
	}

	@Override
	public void OnUpdateAudioQualityScore(ICallSession session, float rating) {
	}

	@Override
	public void OnVideoFrameSizeChanged(ICallSession session, int width, int height) {
	}

	@Override
	public void OnVideoMutedChanged(ICallSession session, boolean muted) {
	}

	@Override
	public void OnLocalFrameSizeChanged(ICallInstance call, int width, int height) {
	}

	@Override
	public void OnPreviewFrameSizeChanged(int width, int height) {
	}

}
