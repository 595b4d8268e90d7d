/*
 * Drives the app under Robolectric through the AppHost rule, whose fake web service holds each
 * account's messages, to check how messages are downloaded, badged, listed by thread, answered,
 * deleted and announced by push. Each test logs in or opens the pet screen, then feeds the service
 * or sends a GCM-style broadcast, and polls with host.runUntil until the screen shows the expected
 * state within a time limit. The helpers read what views show, with hidden views as null, and row
 * maps a shown text back to its list row so that delete and performItemClick can act on it.
 * onTheServer reads the fake service's side, so a test can compare what the user sees with what
 * was stored.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.views.TalkzillaTest.latestAlert;
import static com.zalvino.talkzilla.views.TalkzillaTest.openPet;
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
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zalvino.phone.integration.Message;
import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.DeviceShadows;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.Rate;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.Utility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/** The service's messages: their download, the inbox, a conversation, and the push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceShadows.Surface.class, DeviceShadows.Sounds.class })
public class MessagesTest {

	// The account most tests log in as; eachPushFetchesWhatItAnnouncesAndShowsItsAlert logs in
	// with its own number instead.
	private static final String USER = "40721000301";
	/** The messages of webservice.json that the service sends a new account, each a thread. */
	private static final String WELCOME = "Welcome to Talkzilla!", INVITE = "Invite your friends and earn cookies.";

	// JUnit builds a new test instance for each test, so every test gets its own host and fake web
	// service; runFor and runUntil advance the app by the given milliseconds.
	@Rule
	public final AppHost host = new AppHost();

	// Used for string resources, for the stored messages read through Utility, and to send the
	// push broadcasts.
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Rules wrap @Before methods, so this runs inside the host rule, before each test's body,
		// and gives every test the same device setup as TalkzillaTest.
		TalkzillaTest.asOnADevice();
	}

	/** The badge's text, or null while it is hidden. */
	private static String badge(Activity activity) {
		TextView badge = activity.findViewById(R.id.badge);
		// Any visibility other than VISIBLE yields null, so a badge that still holds old text but
		// is hidden does not count.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	/** The text of a view in each row of the screen's list, top down; null where it is hidden. */
	private static List<String> texts(Activity activity, int id) {
		// Only the rows the ListView has laid out as children are read, so rows scrolled out of
		// view are missing from the result.
		ListView list = activity.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(id);
			// isShown also checks the parents, so a view in a hidden container yields null; tests
			// compare whole lists with the nulls in place, e.g. [null, "1 new message", "2 new
			// messages"].
			texts.add(text.isShown() ? text.getText().toString() : null);
		}
		return texts;
	}

	/** The row of the screen's list whose view shows the text. */
	private static View row(Activity activity, int id, String text) {
		ListView list = activity.findViewById(android.R.id.list);
		// indexOf gives the position of the first row showing the text; when no row shows it,
		// indexOf returns -1, getChildAt returns null and the caller fails on the null row.
		return list.getChildAt(texts(activity, id).indexOf(text));
	}

	// Sets the compose field and taps send; the app sends what the field holds, so an empty string
	// reaches its empty-message alert.
	private static void write(Activity activity, String text) {
		((TextView) activity.findViewById(R.id.message_text)).setText(text);
		activity.findViewById(R.id.send_message).performClick();
	}

	/** Starts the delete mode, ticks the row that shows the text and ends the mode with Back or its done button. */
	private void delete(Activity activity, int id, String text, boolean back) {
		// The 200 ms wait lets the delete mode set up its rows before the row's checkbox is
		// clicked.
		activity.findViewById(R.id.delete_message_button).performClick();
		host.runFor(200);
		row(activity, id, text).findViewById(R.id.checkbox_selected).performClick();
		if (back) {
			// A down and an up event make one full Back press; ending the mode this way keeps the
			// ticked message, as the conversation test asserts.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			// The done button of the action mode has a framework id, not an app id, so it is
			// looked up by name in the system resources.
			activity.findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android")).performClick();
		}
		// 500 ms lets the mode close and, after done, the deletion start; callers still poll when
		// they expect the list to change.
		host.runFor(500);
	}

	/** The texts of the user's messages on the service, oldest first. */
	private List<String> onTheServer() {
		List<String> texts = new ArrayList<>();
		// The order of messagesOf is relied on: index 0 is WELCOME and a new message is appended
		// last.
		for (Message message : host.webService.messagesOf(USER)) {
			texts.add(message.getMessage());
		}
		return texts;
	}

	private Activity openInbox() {
		// openPet from TalkzillaTest brings the user to the pet screen, whose messages button
		// opens the inbox.
		openPet(host, USER).findViewById(R.id.show_messages_btn).performClick();
		assertTrue(host.runUntilTop(ThreadMessagesActivity.class, 5000));
		Activity inbox = host.top();
		// The inbox is ready once both welcome threads are listed, newest thread on top, so INVITE
		// sits above WELCOME.
		assertTrue(host.runUntil(() -> texts(inbox, R.id.text1).equals(Arrays.asList(INVITE, WELCOME)), 10000));
		return inbox;
	}

	@Test
	public void theDashboardDownloadsTheMessagesNewerThanTheLastStoredAndBadgesTheUnreadOnes() {
		Activity dashboard = host.logIn(USER);
		// The first login downloads both welcome messages, both unread.
		assertTrue(host.runUntil(() -> "2 new messages".equals(badge(dashboard)), 10000));
		// No push follows this message, so only the download at the next launch can bring it.
		host.webService.sendMessage(USER, null, "Your pet misses you.");
		host.close();

		host.launch();
		// The relaunch starts from the splash screen, hence the longer wait for the Dashboard.
		assertTrue(host.runUntilTop(Dashboard.class, 30000));
		assertTrue(host.runUntil(() -> "3 new messages".equals(badge(host.top())), 10000));
		// 3 rather than 5: the two messages already stored are not added again by the second
		// download.
		assertEquals(3, Utility.getNewMessages(context).size());
		// The same count then shows on TalkzillaActivity, reached through the tutorial screen's
		// close button.
		host.top().findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaTutorialActivity.class, 5000));
		host.top().findViewById(R.id.close_button).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		assertEquals("3 new messages", badge(host.top()));
	}

	@Test
	public void theInboxShowsEachThreadsFirstMessageStartsANewThreadAndDeletesTheTickedOnes() {
		Activity inbox = openInbox();
		// Each welcome thread holds one unread message, so both rows badge one.
		assertEquals(Arrays.asList("1 new message", "1 new message"), texts(inbox, R.id.badge));
		// the service answers in the welcome thread: the download after the user's new thread brings it
		host.webService.sendMessage(USER, host.webService.messagesOf(USER).get(0).getThreadId(), "Glad you came.");
		// Sent from the inbox with no conversation open, the message starts a new thread, which
		// appears on top.
		write(inbox, "Hello!");
		assertTrue(host.runUntil(() -> texts(inbox, R.id.text1).equals(Arrays.asList("Hello!", INVITE, WELCOME)), 10000));
		// The user's own thread has no badge; WELCOME now counts its first message and the reply,
		// so 2.
		assertEquals(Arrays.asList(null, "1 new message", "2 new messages"), texts(inbox, R.id.badge));
		// text2 ends with the reply count, 0 for the new thread and 1, in the singular, for
		// WELCOME.
		assertTrue(texts(inbox, R.id.text2).get(0).endsWith(" - 0 replies"));
		assertTrue(texts(inbox, R.id.text2).get(2).endsWith(" - 1 reply"));
		// The compose field is emptied once the message is sent.
		assertEquals("", ((TextView) inbox.findViewById(R.id.message_text)).getText().toString());

		// Done deletes the whole WELCOME thread: on the server its message and the reply go,
		// leaving INVITE and Hello! in stored order.
		delete(inbox, R.id.text1, WELCOME, false);
		assertTrue(host.runUntil(() -> texts(inbox, R.id.text1).equals(Arrays.asList("Hello!", INVITE)), 10000));
		assertEquals(Arrays.asList(INVITE, "Hello!"), onTheServer());
	}

	@Test
	public void theInboxShowsEachThreadOnceWhenTwoStartAtTheSameDate() {
		Activity pet = openPet(host, USER);
		// One Date for both threads makes their start times equal, the case this test covers.
		Date date = new Date();
		host.webService.sendMessage(USER, null, "Cookies are on us today.", date);
		host.webService.sendMessage(USER, null, "Your pet misses you.", date);
		// The push announces a new message; after its download the store holds 4, the two welcome
		// messages and these two.
		push("type", "MESSAGE", "new", "true");
		assertTrue(host.runUntil(() -> Utility.getNewMessages(context).size() == 4, 10000));
		pet.findViewById(R.id.show_messages_btn).performClick();
		assertTrue(host.runUntilTop(ThreadMessagesActivity.class, 5000));
		Activity inbox = host.top();
		ListView threads = inbox.findViewById(android.R.id.list);
		// Waiting for at least 4 rows and then 200 ms more lets late rows arrive, so the exact
		// count of 4 catches a thread listed twice.
		assertTrue(host.runUntil(() -> threads.getCount() >= 4, 10000));
		host.runFor(200);
		assertEquals(4, threads.getCount());
		// Compared as sets, since the two threads with equal dates may come in either order.
		assertEquals(new HashSet<>(Arrays.asList("Cookies are on us today.", "Your pet misses you.", INVITE, WELCOME)),
				new HashSet<>(texts(inbox, R.id.text1)));
	}

	@Test
	public void aConversationShowsItsMessagesInOrderMarksTheNewReadTakesRepliesAndDeletes() {
		Activity inbox = openInbox();
		ListView threads = inbox.findViewById(android.R.id.list);
		// The row is found by its text, so the click opens WELCOME whatever its position in the
		// list.
		threads.performItemClick(row(inbox, R.id.text1, WELCOME), 1, 1);
		assertTrue(host.runUntilTop(MessagesActivity.class, 5000));
		Activity conversation = host.top();
		// In a conversation each row's text2 holds a message's text, while the inbox uses text1.
		assertTrue(host.runUntil(() -> texts(conversation, R.id.text2).equals(Arrays.asList(WELCOME)), 5000));
		// The unread message carries the New badge when the conversation first shows it.
		assertEquals("New", texts(conversation, R.id.badge).get(0));
		// a second later it is read, on the server and here
		assertTrue(host.runUntil(() -> host.webService.messagesOf(USER).get(0).getStatus() == Message.Status.READ
				&& Utility.getNewMessages(context).size() == 1, 5000));

		// An empty message is refused with an alert and nothing is sent; the alert is dismissed
		// before the next send.
		write(conversation, "");
		assertEquals(context.getString(R.string.empty_message), latestAlert());
		ShadowAlertDialog.getLatestDialog().dismiss();
		write(conversation, "Thank you!");
		assertTrue(host.runUntil(() -> texts(conversation, R.id.text2).equals(Arrays.asList(WELCOME, "Thank you!")), 10000));
		// The reply is stored after the existing two messages and, per the next check, in the
		// WELCOME thread.
		assertEquals(Arrays.asList(WELCOME, INVITE, "Thank you!"), onTheServer());
		assertEquals(host.webService.messagesOf(USER).get(0).getThreadId(), host.webService.messagesOf(USER).get(2).getThreadId());

		// Ending the mode with Back keeps the ticked message, so both rows still show.
		delete(conversation, R.id.text2, "Thank you!", true);
		assertEquals(Arrays.asList(WELCOME, "Thank you!"), texts(conversation, R.id.text2));
		// Ending it with done deletes the message here and on the server.
		delete(conversation, R.id.text2, "Thank you!", false);
		assertTrue(host.runUntil(() -> texts(conversation, R.id.text2).equals(Arrays.asList(WELCOME)), 10000));
		assertEquals(Arrays.asList(WELCOME, INVITE), onTheServer());

		// logged out from its menu, the conversation is left behind the sign-in screen: back there, it shows nothing
		shadowOf(conversation).clickMenuItem(R.string.settings_label);
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		SettingsActivity settings = (SettingsActivity) host.top();
		// The preference click is made directly on the screen, and its confirmation is accepted
		// with the positive button.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(SettingsActivity.PREF_LOGOUT));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntilTop(SignupTabsPager.class, 5000));
		host.top().onBackPressed();
		// Back from the sign-in screen uncovers the conversation still on the stack.
		assertTrue(host.runUntilTop(MessagesActivity.class, 5000));
		assertEquals(0, texts(conversation, R.id.text2).size());
	}

	/** Sends the app a push message with these extras, name then value, as GCM would. */
	private void push(String... extras) {
		// setPackage limits the broadcast to this app, and the category carrying the package name
		// is how GCM addresses an app's receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.setPackage(context.getPackageName());
		push.addCategory(context.getPackageName());
		// Extras come as name and value pairs; an odd count makes extras[i + 1] run past the end
		// and throw.
		for (int i = 0; i < extras.length; i += 2) {
			push.putExtra(extras[i], extras[i + 1]);
		}
		// Tests check the effects by polling, not right after this call.
		context.sendBroadcast(push);
	}

	/** The text of the app's push notification in the status bar, or null. */
	private String notification() {
		// The notification is looked up by the status bar icon's id; a later notification under
		// the same id replaces the earlier one, which lets tests check successive alerts.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.drawable.ic_status_bar);
		// The ticker text is what the tests compare; null when nothing was posted under that id.
		return notification == null ? null : notification.tickerText.toString();
	}

	@Test
	public void theSplashRegistersWithGcmAndTheNextStartSendsTheIdWithTheAccount() {
		host.logIn(USER);
		// The registration id stored on the device after login must be non-empty.
		String id = GCMRegistrar.getRegistrationId(context);
		assertFalse(id.isEmpty());
		host.close();

		host.launch();
		assertTrue(host.runUntilTop(Dashboard.class, 30000));
		// Only at the next start is the id sent with the account, so now the service holds the
		// same id.
		assertEquals(id, host.webService.deviceIdOf(USER));
	}

	@Test
	public void eachPushFetchesWhatItAnnouncesAndShowsItsAlert() throws Exception {
		String user = "40721000305";
		Activity dashboard = host.logIn(user);
		assertTrue(host.runUntil(() -> "2 new messages".equals(badge(dashboard)), 10000));
		host.webService.sendMessage(user, null, "Cookies are on us today.");
		push("type", "MESSAGE", "new", "true");
		// the download and the alert both follow the push, in either order
		assertTrue(host.runUntil(() -> "3 new messages".equals(badge(dashboard)) && notification() != null, 10000));
		// A MESSAGE push shows the app's own chat-message text, not text carried in the push.
		assertEquals(context.getString(R.string.new_chat_message_notification), notification());

		// Spending 250 points through TalkzillaTest.spend prepares the JUNIOR achievement; after
		// its push the poll expects the reloaded user with 250 points used and two achievements of
		// status 1.
		TalkzillaTest.spend(user, 250);
		push("type", "ACHIEVEMENT_COMPLETE", "code", "JUNIOR", "alert", "You are a Junior now!");
		assertTrue(host.runUntil(() -> WoowTalkService.GetService().getCurrentUser().getTzPointsUsed() == 250
				&& Utility.getAchievements(context).stream().filter(a -> a.getStatus() == 1).count() == 2
				&& "You are a Junior now!".equals(notification()), 10000));
		// This push type carries only an alert, which replaces the previous notification.
		push("type", "ACHIVEMENT", "alert", "A new achievement awaits.");
		assertTrue(host.runUntil(() -> "A new achievement awaits.".equals(notification()), 10000));

		// CALL_RATE_UPDATE makes the app fetch rates again; orElse(0.0) keeps the check false
		// while no rate is found for the number.
		host.webService.publishRate("ROMANIA", 0.059);
		push("type", "CALL_RATE_UPDATE");
		assertTrue(host.runUntil(() -> Optional.ofNullable(Utility.getRateByNumber(context, "40721000222"))
				.map(Rate::getAmount).orElse(0.0) == 0.059, 10000));
		// A NOTIFICATION push only shows its alert.
		push("type", "NOTIFICATION", "alert", "Calls to Romania are cheaper.");
		assertTrue(host.runUntil(() -> "Calls to Romania are cheaper.".equals(notification()), 10000));
	}

	@Test
	public void pushesAreDroppedOnceTheUserTurnedPushNotificationsOff() {
		Activity dashboard = host.logIn(USER);
		assertTrue(host.runUntil(() -> "2 new messages".equals(badge(dashboard)), 10000));
		dashboard.findViewById(R.id.btn_settings).performClick();
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		SettingsActivity settings = (SettingsActivity) host.top();
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(SettingsActivity.PREF_NOTIFICATION));
		// The switch is turned off with no save step, so the choice must take effect at once.
		assertTrue(host.runUntilTop(NotificationsActivity.class, 5000));
		((CompoundButton) host.top().findViewById(R.id.push_notifications_switch)).setChecked(false);

		host.webService.sendMessage(USER, null, "Are you there?");
		push("type", "MESSAGE", "new", "true");
		// A fixed 3 s wait, since nothing should happen: the badge stays at 2 and no notification
		// is posted.
		host.runFor(3000);
		assertEquals("2 new messages", badge(dashboard));
		assertNull(notification());
	}
}
