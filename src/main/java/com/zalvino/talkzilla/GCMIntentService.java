/*
 * Handles the GCM library's callbacks for registration, unregistration, incoming push messages and
 * errors. Each callback logs the event and shows a status message through GCMCommonUtilities. When
 * a device registers, the registration ID is first reported to the app server and then sent with
 * the stored credentials in an account request. Incoming messages are routed by their "type" extra
 * to refresh achievements, points, rates or chat messages, and some of them post a status-bar
 * notification that opens Dashboard. The DialerApplication and WoowTalkService singletons are
 * null-checked before each use, because a push can arrive while either is absent.
 */
package com.zalvino.talkzilla;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.zalvino.phone.integration.Account;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.HttpUtils;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.GCMCommonUtilities;
import com.zalvino.talkzilla.views.Dashboard;

import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// The sender ID given to the base class decides which sender's registration this service
		// requests.
		super("YOUR_GCM_SENDER_ID");		
	}
	

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppLog.d(TAG, "Device registered: regId = " + registrationId);
		GCMCommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		// The server registration runs before the account request below, so the server already
		// knows the ID when the account call carries it.
		GCMServerUtilities.register(context, registrationId);
		
        try {
        	String userName = AppUtils.getUsernameFromPrefs();
        	String password = AppUtils.getPasswordFromPrefs();
        	URL getAccountURL = new URL(DialerApplication.getInstance().getLoginURL("provider.example") + userName + "/");
        	AppLog.d(TAG, getAccountURL.toString());
        	// The password and registration ID are URL-escaped before they are passed, and the
        	// returned Account is not kept; the call only delivers the new registration ID along
        	// with the credentials.
        	RESTfullClient.getClient().GET(getAccountURL, userName, HttpUtils.escapeStringForURL(password), HttpUtils.escapeStringForURL(registrationId), Account.class);
        	
        } catch (Exception ex) {
        	// Any failure, such as a malformed URL or a network error, is printed and swallowed,
        	// so the registration callback still completes.
        	ex.printStackTrace();
		}
		
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		AppLog.d(TAG, "Device unregistered");
		GCMCommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// The server is asked to unregister only if this device was earlier marked as registered
		// there; otherwise the callback is ignored.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMServerUtilities.unregister(context, registrationId);
		} else {
			AppLog.d(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		AppLog.d(TAG, "Received message:" + intent.getExtras().toString());
		
		String messageType = intent.getStringExtra("type");
		// A message with no "type" extra, or an empty one, is dropped without any further work.
		if (TextUtils.isEmpty(messageType)) {
			return; 
		}
		
		User currrentUser = null;
		if (WoowTalkService.GetService() != null) {
			currrentUser = WoowTalkService.GetService().getCurrentUser(); 
		}

		// Messages are skipped only when a user is known and has push turned off; if the service
		// or user is missing, processing continues.
		if (currrentUser != null && !currrentUser.isPushNotificationOn()) {
			AppLog.d(TAG, "##### currrentUser is null or push notifications turned off. Skip");
			return;
		}
		
		// A completed achievement refreshes both the achievement list and the points balance,
		// because completing one can change the points.
		if (messageType.equals(GCMCommonUtilities.PushType.ACHIEVEMENT_COMPLETE.toString())) {
			String code = intent.getStringExtra("code");
			String alertMessage = intent.getStringExtra("alert");
			AppLog.d(TAG, "##### achievement completed: code = " + code);
			if (DialerApplication.getInstance() != null) {
				DialerApplication.getInstance().doDownloadAchievements();
			}
			if (WoowTalkService.GetService() != null) {
				WoowTalkService.GetService().getPointsBalanceInThread();
			}
			if (!TextUtils.isEmpty(alertMessage)) {
				generateNotification(context, alertMessage, Dashboard.class);
			}
		} else if (messageType.equals(GCMCommonUtilities.PushType.ACHIVEMENT.toString())) {
			String alert = intent.getStringExtra("alert");
			
			AppLog.d(TAG, "##### new achievement: " + alert);
			if (DialerApplication.getInstance() != null) {
				DialerApplication.getInstance().doDownloadAchievements();
			}
			if (!TextUtils.isEmpty(alert)) {
				generateNotification(context, alert, Dashboard.class);
			}
		} else if (messageType.equals(GCMCommonUtilities.PushType.CALL_RATE_UPDATE.toString())) {
			AppLog.d(TAG, "##### new rates available. Starting download");
			if (DialerApplication.getInstance() != null) {
				DialerApplication.getInstance().getRates();
			}
		} else if (messageType.equals(GCMCommonUtilities.PushType.MESSAGE.toString())) {
			String badge = intent.getStringExtra("badge");
			String isNew = intent.getStringExtra("new");
			
			AppLog.d(TAG, "##### badge = " + badge);
			if (DialerApplication.getInstance() != null) {
				DialerApplication.getInstance().doDownloadLatestMessages();
			}
			
			boolean isNewMessage = false;
			try  {
				// Boolean.valueOf returns true only for "true" in any letter case, and a missing
				// "new" extra (null) gives false, so no notification is posted.
				isNewMessage = Boolean.valueOf(isNew);
			} catch (Exception ex) {}
			
			if (isNewMessage) {
				generateNotification(context, getString(R.string.new_chat_message_notification), Dashboard.class);
			}
		} else if (messageType.equals(GCMCommonUtilities.PushType.NOTIFICATION.toString())) {
			String alert = intent.getStringExtra("alert");
			// Unlike the other branches, this one posts the alert without checking whether it is
			// empty.
			generateNotification(context, alert, Dashboard.class);
		}
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		AppLog.d(TAG, "Received deleted messages notification");
		// The count of deleted messages is formatted into the string resource.
		String message = getString(R.string.gcm_deleted, total);
		GCMCommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		AppLog.d(TAG, "Received error: " + errorId);
		GCMCommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		AppLog.d(TAG, "Received recoverable error: " + errorId);
		GCMCommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		// The base class's result is returned unchanged, so whether a retry happens is left to the
		// library.
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, String message, Class clas) {
		int icon = R.drawable.ic_status_bar;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, clas);
		// bring an existing instance of the activity to the front instead of stacking a new one
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The pending intent launches the given activity class when the user taps the
		// notification.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		// Auto-cancel removes the notification once it has been tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.sound = alarmSound;
			
		// The icon resource doubles as the notification ID, so each new notification replaces the
		// previous one instead of stacking.
		notificationManager.notify(icon, notification);
	}

}
