/*
 * Exercises calling from the Dashboard end to end through AppHost: dialpad entry, the call screen
 * and its notification, local access calls as a platform ACTION_CALL intent, rates lookup, the
 * Wi-Fi only setting, call rating and history. The helpers chain together: openDialpad and dial
 * click the digit buttons, callFromTheDashboard waits for the answered layout, endCall waits for
 * the call screen's destruction, and openSetting reaches a preference screen from anywhere. The
 * host's runUntil, runUntilTop and runFor advance the app between steps and return false on
 * timeout, which the asserts turn into failures.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.AppHost.string;
import static com.zalvino.talkzilla.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.impl.NativeEngine;
import com.zalvino.phone.integration.Balance;
import com.zalvino.phone.integration.RateCallRecord;
import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Event;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.controller.EventController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import addressbook.AddressBookProvider;

/**
 * Dial, place and end calls, through a local access number too, check rates, set the call types,
 * rate the last call and go through the call history: from the Dashboard, on the engine and web
 * service stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	/**
	 * Indexed by digit value, so '7' - '0' picks R.id.seven; a non-digit character indexes out of
	 * range and throws.
	 */
	private static final int[] DIGITS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
			R.id.six, R.id.seven, R.id.eight, R.id.nine };

	@Rule
	public final AppHost host = new AppHost();



	/** Types the digits on the open dialpad, after the country's prefix it shows, and presses Call. */
	private void dial(String digits) {
		for (char c : digits.toCharArray()) {
			host.top().findViewById(DIGITS[c - '0']).performClick();
		}
		// Call is pressed right after the last digit, without advancing the app in between.
		host.top().findViewById(R.id.call_button).performClick();
	}

	private void openDialpad() {
		host.top().findViewById(R.id.btn_dialpad).performClick();
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
	}

	/** From the Dashboard, dials the digits; returns the call screen once the callee answers. */
	private CallActivity callFromTheDashboard(String digits) {
		openDialpad();
		dial(digits);
		assertTrue(host.runUntilTop(CallActivity.class, 5000));
		CallActivity call = (CallActivity) host.top();
		// The status layout being shown is taken to mean the callee answered; it waits up to 10 s.
		assertTrue(host.runUntil(() -> call.findViewById(R.id.call_status_layout).isShown(), 10000));
		return call;
	}

	/** Ends the call on the call screen, which then closes (its second timed close follows within moments). */
	private void endCall() {
		Activity call = host.top();
		assertTrue("the call screen, not " + call, call instanceof CallActivity);
		call.findViewById(R.id.end_call_button).performClick();
		// Waits for this very activity instance to be destroyed, not just for another screen to
		// come on top. The following 300 ms lets the second timed close run now, not during the
		// next step.
		assertTrue(host.runUntil(call::isDestroyed, 10000));
		host.runFor(300);
	}

	/** Opens a screen of the settings: from the Dashboard's button, or else from the action bar's menu. */
	private void openSetting(String key, Class<? extends Activity> screen) {
		// Only the Dashboard has its own settings button; other screens reach settings through the
		// action bar menu.
		if (host.top() instanceof Dashboard) {
			host.top().findViewById(R.id.btn_settings).performClick();
		} else {
			shadowOf(host.top()).clickMenuItem(R.string.settings_label);
		}
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		SettingsActivity settings = (SettingsActivity) host.top();
		// Simulates a tap on the preference with this key; a key missing from the screen makes
		// findPreference return null.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
		assertTrue(host.runUntilTop(screen, 5000));
	}

	/** Logs in, turns local calls on in the call types and opens the dialpad; returns the service. */
	private WoowTalkService localCallsOn() {
		host.logIn("40721000111");
		WoowTalkService service = host.service(WoowTalkService.class);
		// The PIN arrives from the web service after log in, and local calls dial it, so the test
		// waits for it first.
		assertTrue(host.runUntil(() -> service.getCurrentUser().getPin() != null, 10000));
		openSetting(SettingsActivity.PREF_CALL_TYPES, CallTypesActivity.class);
		// A click toggles the switch, so this assumes local calls start off.
		host.top().findViewById(R.id.local_phone_calls_switch).performClick();
		shadowOf(host.top()).clickMenuItem(R.string.dialpad_label);
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		return service;
	}

	private static Notification callNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id R.string.call_notification_label; the result is
		// null while none is posted.
		return shadowOf(manager).getNotification(R.string.call_notification_label);
	}

	@Test
	public void theDialpadCallsInItsCountryAndAnInvalidNumberComesBackToIt() {
		host.logIn("40721000111");
		openDialpad();
		// Five digits after the prefix are rejected with a toast, and the typed digits stay in the
		// field. The next "0222" is appended, giving 721000222, which the call screen shows as
		// 40721000222.
		dial("72100");

		assertTrue(host.runUntil(() -> string(R.string.invalid_phone_number).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		assertEquals("72100", text(host.top(), R.id.phone_number));
		dial("0222");

		assertTrue(host.runUntilTop(CallActivity.class, 5000));
		assertEquals("40721000222", ((CallActivity) host.top()).mPhoneNumber);
		endCall();
	}

	@Test
	public void anInternetCallRingsIsAnsweredAndEndsIntoTheHistory() {
		host.logIn("40721000111");
		WoowTalkService service = host.service(WoowTalkService.class);
		// The balance loads asynchronously after log in. Its reference is kept so the test can
		// later detect a replacement by identity.
		assertTrue(host.runUntil(() -> service.getCurrentBalance() != null, 10000));
		Balance balance = service.getCurrentBalance();
		openDialpad();
		dial("721000222");
		assertTrue(host.runUntilTop(CallActivity.class, 5000));
		CallActivity call = (CallActivity) host.top();

		assertTrue(host.runUntil(() -> string(R.string.in_call_status_ringing).equals(call.mCallStatusView.getText().toString()), 5000));
		assertEquals(string(R.string.call_notification_ringing), shadowOf(callNotification()).getContentText());
		// 0:01 appears one second after the call is answered, so this also checks that the
		// duration counter runs.
		assertTrue(host.runUntil(() -> "0:01".equals(call.mCallDurationView.getText().toString()), 10000));
		assertTrue(call.findViewById(R.id.call_status_layout).isShown());
		assertTrue((callNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(host.runUntil(() -> call.mInternetQuality.getText().length() > 0, 10000));

		call.findViewById(R.id.call_mute).performClick();
		call.findViewById(R.id.call_speaker).performClick();
		call.findViewById(R.id.call_dialpad).performClick();
		call.findViewById(R.id.five).performClick();
		call.findViewById(R.id.pound).performClick();
		ICallInstance engineCall = CallController.getInstance().getActiveCall().GetNative();
		assertTrue(engineCall.IsMuted());
		assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		// The engine records # as 11, so 5 then # reads 511, while the screen shows the typed
		// characters.
		assertEquals("511", NativeEngine.pressedDigits(engineCall));
		assertEquals("5#", call.mDtmfStringView.getText().toString());
		// Keeps the call up for 2 s, so the history entry's duration is at least 2.
		host.runFor(2000);

		endCall();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));
		assertNull(callNotification());
		List<Event> history = Utility.getAllEvents(call);
		assertEquals("40721000222", history.get(0).getNumber());
		assertTrue(history.get(0).getDuration() >= 2);
		// This is a reference comparison: it passes once the service holds a new Balance object,
		// whatever its amount.
		assertTrue(host.runUntil(() -> service.getCurrentBalance() != balance, 5000));
	}

	@Test
	public void withLocalCallsOnTheCallGoesToTheLocalAccessNumberWithThePin() {
		WoowTalkService service = localCallsOn();
		dial("721000222");
		// Dialing opens a list dialog; picking item 1 leads to the local access call this test
		// expects.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertTrue(host.runUntil(() -> !host.platformIntents.isEmpty(), 5000));
		Intent dialled = host.platformIntents.get(0);
		assertEquals(Intent.ACTION_CALL, dialled.getAction());
		// The data is the access number, the PIN and the callee joined by commas; for example, PIN
		// 1234 gives tel:0310000000,1234,,,40721000222.
		assertEquals("tel:0310000000," + service.getCurrentUser().getPin() + ",,,40721000222", dialled.getDataString());
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		// The call made through the platform dialer is still recorded in the app's history.
		assertEquals("40721000222", Utility.getAllEvents(host.top()).get(0).getNumber());
	}

	@Test
	public void roamingWithoutWifiTheLocalCallIsPlacedOnceConfirmed() {
		localCallsOn();
		// Set only after localCallsOn, so the log in and the settings steps run without roaming.
		WoowTalkService.isRoaming = true;
		dial("721000222");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		// In roaming, the call screen opens and asks first; the ACTION_CALL intent follows only
		// the positive button.
		assertTrue(host.runUntilTop(CallActivity.class, 5000));
		AlertDialog roaming = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.in_roaming_notification), shadowOf(roaming).getMessage());
		roaming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> !host.platformIntents.isEmpty(), 5000));
		assertEquals(Intent.ACTION_CALL, host.platformIntents.get(0).getAction());
	}

	@Test
	public void theRatesScreenDownloadsTheRatesShowsANumbersRateAndCallsIt() {
		host.logIn("40721000111");
		assertTrue(host.runUntil(() -> Utility.getRatesCount(host.top()) > 0, 10000));
		// Deleting the rates loaded at log in makes the rates screen download them again, which
		// the next wait checks.
		Utility.deleteAllRates(host.top());
		host.top().findViewById(R.id.btn_check_rates).performClick();
		assertTrue(host.runUntilTop(ViewRatesActivity.class, 5000));
		Activity rates = host.top();
		assertTrue(host.runUntil(() -> Utility.getRatesCount(rates) > 0, 10000));

		TextView number = (TextView) rates.findViewById(R.id.phone_number);
		shadowOf(rates).setCurrentFocus(number);
		// A number with no known rate gives a toast and leaves the call button hidden.
		number.setText("93 700 000 000");
		rates.findViewById(R.id.view_rates_button).performClick();
		assertEquals(string(R.string.rates_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(rates.findViewById(R.id.call_now_button).isShown());
		number.setText("+40 721 000 222");
		rates.findViewById(R.id.view_rates_button).performClick();
		assertEquals("7.9\u00a2/min", text(rates, R.id.rate_info));
		assertEquals("Romania", text(rates, R.id.country_name));
		assertTrue(rates.findViewById(R.id.country_flag).isShown());

		rates.findViewById(R.id.call_now_button).performClick();
		assertTrue(host.runUntilTop(CallActivity.class, 5000));
		assertEquals("40721000222", ((CallActivity) host.top()).mPhoneNumber);
		endCall();
	}

	@Test
	public void wifiOnlyIsSavedAndWithoutWifiNoCallIsPlaced() {
		host.logIn("40721000111");
		openSetting(SettingsActivity.PREF_CALL_TYPES, CallTypesActivity.class);
		host.top().findViewById(R.id.only_wifi_switch).performClick();
		// Turning on Wi-Fi only switches off the Wi-Fi/3G option, and the choice is saved at once
		// on the stored user.
		assertFalse(((CompoundButton) host.top().findViewById(R.id.wifi3g_switch)).isChecked());
		assertTrue(Utility.getUserByUsernameAndProduct(host.top(), "40721000111", "voiceapp.example").isOnlyWiFi());
		shadowOf(host.top()).clickMenuItem(R.string.dialpad_label);
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		dial("721000222");

		assertTrue(host.runUntilTop(CallActivity.class, 5000));
		assertEquals(string(R.string.call_wifi_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The call screen still opens but shows a dialog; 500 ms later there must be no active
		// call.
		host.runFor(500);
		assertNull(CallController.getInstance().getActiveCall());
	}

	@Test
	public void aLongCallAsksForItsRatingWhichIsSentOnlyOnce() {
		host.logIn("40721000111");
		callFromTheDashboard("721000222");
		// Six seconds of call make it long enough to ask for a rating, and the answered duration
		// checked below is at least 6.
		host.runFor(6000);
		endCall();

		assertTrue(host.runUntilTop(RateCallActivity.class, 5000));
		((RatingBar) host.top().findViewById(R.id.ratingbar)).setRating(4);
		((EditText) host.top().findViewById(R.id.comment)).setText("clear line");
		host.top().findViewById(R.id.rate_button).performClick();
		assertTrue(host.runUntil(() -> string(R.string.rate_call_thanks).equals(ShadowToast.getTextOfLatestToast()), 10000));
		RateCallRecord rating = host.webService.ratingsOf("40721000111").get(0);
		assertEquals(4, rating.getLevel());
		assertEquals("clear line", rating.getComment());
		// The rated call record keeps the number with a leading +, unlike the history.
		assertEquals("+40721000222", rating.getCallRecord().getNumber());
		assertTrue(rating.getCallRecord().getAnsweredDuration() >= 6);

		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		// Rating again from the settings is refused with a toast, and the web service still holds
		// one rating.
		openSetting(SettingsActivity.PREF_RATE_LAST_CALL, RateCallActivity.class);
		host.top().findViewById(R.id.rate_button).performClick();
		assertEquals(string(R.string.rate_call_already_rated), ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.webService.ratingsOf("40721000111").size());
	}

	@Test
	public void withNoCallMadeThereIsNoCallToRate() {
		host.logIn("40721000111");
		openSetting(SettingsActivity.PREF_RATE_LAST_CALL, RateCallActivity.class);
		host.top().findViewById(R.id.rate_button).performClick();
		assertEquals(string(R.string.rate_call_no_call_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHistoryListsTheCallsCallsOneBackAndDeletesThem() {
		// The contact is added before log in, so the history row shows this name for the number.
		AddressBookProvider.addContact(RuntimeEnvironment.getApplication(), "Ana Pop", "+40 721 000 222");
		host.logIn("40721000111");
		callFromTheDashboard("721000222");
		endCall();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));
		host.top().findViewById(R.id.btn_history).performClick();
		assertTrue(host.runUntilTop(HistoryActivity.class, 5000));

		ListView list = (ListView) host.top().findViewById(android.R.id.list);
		// Row 0 is built straight from the adapter, without laying the list out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ana Pop", text(row, R.id.text1));
		assertEquals("40721000222", text(row, R.id.text2));
		assertFalse(text(row, R.id.time_info).isEmpty());
		// Clicking the row calls its number back on a new call screen.
		list.performItemClick(row, 0, 0);
		assertTrue(host.runUntilTop(CallActivity.class, 5000));
		assertEquals("40721000222", ((CallActivity) host.top()).mPhoneNumber);
		endCall();

		assertTrue(host.runUntilTop(Dashboard.class, 5000));
		host.top().findViewById(R.id.btn_history).performClick();
		assertTrue(host.runUntilTop(HistoryActivity.class, 5000));
		Activity history = host.top();
		history.findViewById(R.id.delete_history_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> Utility.getAllEvents(history).isEmpty(), 5000));
		// After deleting, the list has no adapter at all rather than an empty one.
		assertNull(((ListView) history.findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void aTurnedHistoryStillDeletesTheCalls() {
		Activity dashboard = host.logIn("40721000111");
		// Inserts a two-second event directly, so the history has a row without placing a call.
		EventController.getInstance().insertEvent(dashboard, EventController.getInstance().createEvent(null, "40721000222", 2, false));
		dashboard.findViewById(R.id.btn_history).performClick();
		assertTrue(host.runUntilTop(HistoryActivity.class, 5000));
		// rotate returns the recreated HistoryActivity; the delete button on this new instance
		// must still clear the events.
		Activity history = host.rotate();
		host.runFor(200);
		history.findViewById(R.id.delete_history_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> Utility.getAllEvents(history).isEmpty(), 5000));
		assertNull(((ListView) history.findViewById(android.R.id.list)).getAdapter());
	}
}
