/*
 * Covers the ways the app sends invitations and shares an achievement. Invitations start from the
 * chooser opened from Settings or from the pet's egg, and go through the SMS and e-mail forms, the
 * contacts list's row menu, the details screen, and Facebook's friend picker and posting. Sent
 * invitations and posts are read back from the AppHost web service by account number or token. The
 * @Before clears static state that survives between tests in one process. Helpers reach the pet,
 * dialogs and menus through TalkzillaTest's static methods and ContactsTest's row and choose.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.views.ContactsTest.choose;
import static com.zalvino.talkzilla.views.ContactsTest.row;
import static com.zalvino.talkzilla.views.TalkzillaTest.latestAlert;
import static com.zalvino.talkzilla.views.TalkzillaTest.openPet;
import static com.zalvino.talkzilla.views.TalkzillaTest.state;
import static com.zalvino.talkzilla.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.zalvino.phone.integration.EmailInvite;
import com.zalvino.phone.integration.FacebookInvite;
import com.zalvino.phone.integration.SmsInvite;
import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.DeviceShadows;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.views.ContactsActivity.ContactsLoaderListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import addressbook.AddressBookProvider;

/**
 * Invites by e-mail, SMS and Facebook, and sharing an achievement on Facebook. Facebook's Graph API
 * is the web service stand-in's (AppHost), and a Facebook session is opened from the access token of
 * one of its users, with no log-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceShadows.Surface.class, DeviceShadows.Sounds.class })
public class InviteTest {

	@Rule
	public final AppHost host = new AppHost();

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Applies TalkzillaTest's device setup, which the pet screens opened below share with
		// those tests.
		TalkzillaTest.asOnADevice();
		// the Facebook session, and the context, that an earlier test's process left are not this one's
		Session.setActiveSession(null);
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		// nor are the contacts list's rows, which it would show until its own load ends
		ContactsLoaderListFragment.mContactsData.clear();
	}

	/** Opens the invite chooser from Settings. */
	private Activity chooser(Activity dashboard) {
		dashboard.findViewById(R.id.btn_settings).performClick();
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		SettingsActivity settings = (SettingsActivity) host.top();
		// Calls the settings' preference click handler directly with the invite preference, as a
		// tap on that preference would.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(SettingsActivity.PREF_INVITE_FRIENDS));
		assertTrue(host.runUntilTop(InviteFriendActivity.class, 5000));
		return host.top();
	}

	private static void option(Activity chooser, int position) {
		ListView list = (ListView) chooser.findViewById(R.id.list);
		// Chooser positions are 0 for SMS, 1 for e-mail and 2 for Facebook, in the order the egg
		// test sees on screen.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** The class of the activity that the app started last, before the host opens it. */
	private String started() {
		// Peeks, so the intent stays queued. It reads the application's queue because the start
		// may come from any activity.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName();
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void openFacebookSession(String token, String... permissions) {
		// Opens a session from a bare token with the given permissions and no callback, so no
		// log-in screen runs.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken(token, null, null, null, Arrays.asList(permissions)), null);
	}

	/** Opens the contacts from the Dashboard; returns the list once it shows the contact. */
	private ExpandableListView contacts(Activity dashboard, String name) {
		dashboard.findViewById(R.id.btn_contacts).performClick();
		assertTrue(host.runUntilTop(ContactsActivity.class, 5000));
		// Waits for the name among the visible texts because the list loads asynchronously.
		assertTrue(host.runUntil(() -> AppHost.visibleTexts(host.top()).contains(name), 5000));
		return ((ContactsLoaderListFragment) ((ContactsActivity) host.top()).getSupportFragmentManager()
				.findFragmentById(R.id.contacts_view)).getExpandableListView();
	}

	@Test
	public void theEggOffersTheWaysToInviteAndSaysSoWhenNoInvitesAreLeft() throws Exception {
		Activity pet = openPet(host, "40721000301");
		pet.findViewById(R.id.icon_tz_egg).performClick();
		assertTrue(host.runUntilTop(InviteFriendActivity.class, 5000));
		// With invitations left, the chooser lists the three ways and a Close button.
		assertEquals(Arrays.asList("Invite a friend", "Choose how to send your invitation.", "Invite via SMS", "Invite via email",
				"Invite via Facebook", "Close"), AppHost.visibleTexts(host.top()));
		host.top().findViewById(R.id.close_button).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		pet.finish();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));

		// another device of the account sends the five invitations left
		EmailInvite five = new EmailInvite();
		five.setToEmails(Arrays.asList("a@example.com", "b@example.com", "c@example.com", "d@example.com", "e@example.com"));
		// Sent straight through the app's REST client to this account's e-mail invite URL, outside
		// any screen.
		RESTfullClient.getClient().PUT(five, new URL(DialerApplication.getInstance().getEmailInviteURL() + "40721000301"), EmailInvite.class);
		// the pet asks for the count again when it opens
		host.top().findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		// Waits up to 20 s for the refreshed count to reach zero before the egg is tapped.
		assertTrue(host.runUntil(() -> WoowTalkService.GetService().getCurrentUser().getTzInvites() == 0, 20000));
		host.top().findViewById(R.id.icon_tz_egg).performClick();
		assertTrue(host.runUntilTop(InviteFriendActivity.class, 5000));
		// With none left, the chooser shows only the notice and Close.
		assertEquals(Arrays.asList("No invitations left", "You have no invitations left to send right now.", "Close"),
				AppHost.visibleTexts(host.top()));
	}

	@Test
	public void anEmailInviteGoesToTheAddressAndNoAddressOrABadOneIsRefused() {
		Activity chooser = chooser(host.logIn("40721000111"));
		option(chooser, 1);
		assertTrue(host.runUntilTop(InviteEmailActivity.class, 5000));
		Activity email = host.top();
		EditText address = email.findViewById(R.id.email_address);
		// An empty address and a malformed one are refused with two different alerts.
		email.findViewById(R.id.send_invite).performClick();
		assertEquals(email.getString(R.string.invalid_email_address), latestAlert());
		address.setText("ana.pop@");
		email.findViewById(R.id.send_invite).performClick();
		assertEquals(email.getString(R.string.invite_email_invalid), latestAlert());

		address.setText("ana.pop@example.com");
		email.findViewById(R.id.send_invite).performClick();
		// A successful send finishes the screen and shows a toast.
		assertTrue(host.runUntil(email::isDestroyed, 10000));
		assertEquals(email.getString(R.string.invitation_successfully_sent), ShadowToast.getTextOfLatestToast());
		EmailInvite sent = (EmailInvite) host.webService.invitationsOf("40721000111").get(0);
		assertEquals(Arrays.asList("ana.pop@example.com"), sent.getToEmails());
		// The sender is derived from the account number.
		assertEquals("40721000111@talkzilla.com", sent.getFromEmail());
	}

	@Test
	public void anSmsInviteToAContactMarksItInvitedOnTheContactScreens() {
		AddressBookProvider.addContact(context, "Cleo", "+40 755 222 444");
		ExpandableListView list = contacts(host.logIn("40721000111"), "Cleo");
		row(list, "Cleo").findViewById(R.id.btn_show_menu).performClick();
		host.runFor(200);
		list.findViewById(R.id.invite_button).performClick();
		assertTrue(host.runUntilTop(InviteSMSActivity.class, 5000));
		// The number is prefilled from the row in digits-only form, without plus sign or spaces.
		assertEquals("40755222444", text(host.top(), R.id.phone_number));
		host.top().findViewById(R.id.send_invite).performClick();
		// Sending returns to the contacts list.
		assertTrue(host.runUntilTop(ContactsActivity.class, 10000));
		assertEquals("40755222444", ((SmsInvite) host.webService.invitationsOf("40721000111").get(0)).getPhoneNumber().getNumber());

		// coming back closed the row
		host.runFor(200);
		row(list, "Cleo").findViewById(R.id.btn_show_menu).performClick();
		host.runFor(200);
		list.findViewById(R.id.invite_button).performClick();
		// A second invite to the same contact is refused with an alert naming the contact.
		assertEquals(context.getString(R.string.contact_already_invited, "Cleo"), latestAlert());
		row(list, "Cleo").findViewById(R.id.avatar).performClick();
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		assertTrue(AppHost.visibleTexts(host.top()).contains("Already invited"));
	}

	@Test
	public void anSmsInviteTakesAPickedContactsNumberAndRefusesABadNumber() {
		// addContact returns the contact id, which builds the picked contact's URI below.
		long bob = AddressBookProvider.addContact(context, "Bob Ion", "+40 744 111 333", "+40 766 333 555");
		Activity chooser = chooser(host.logIn("40721000111"));
		option(chooser, 0);
		assertTrue(host.runUntilTop(InviteSMSActivity.class, 5000));
		Activity sms = host.top();
		((EditText) sms.findViewById(R.id.phone_number)).setText("12");
		sms.findViewById(R.id.send_invite).performClick();
		assertEquals(sms.getString(R.string.invalid_phone_number), latestAlert());

		sms.findViewById(R.id.pick_contact).performClick();
		// The pick request goes to the platform, so it is caught among the platform intents.
		assertTrue(host.runUntil(() -> !host.platformIntents.isEmpty(), 5000));
		Intent pick = host.platformIntents.get(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the pick result as if the platform picker had returned this contact.
		shadowOf(sms).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob)));
		// A contact with two numbers makes the screen ask which one to use, in a list dialog;
		// option 1 picks the second number.
		assertTrue(host.runUntil(() -> ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView() != null, 5000));
		choose(1);
		assertEquals("40766333555", text(sms, R.id.phone_number));
		sms.findViewById(R.id.send_invite).performClick();
		assertTrue(host.runUntil(sms::isDestroyed, 10000));
		assertEquals("40766333555", ((SmsInvite) host.webService.invitationsOf("40721000111").get(0)).getPhoneNumber().getNumber());
	}

	/** Picks the friends in the friend picker once it lists the session user's friends, and presses Done. */
	private void pickFriends(String... names) {
		assertTrue(host.runUntilTop(PickFriendsActivity.class, 5000));
		// Waits for both of the session user's friends to be listed, whichever ones are to be
		// picked.
		assertTrue(host.runUntil(() -> AppHost.visibleTexts(host.top()).containsAll(Arrays.asList("Ana Pop", "Bob Ene")), 10000));
		ListView list = host.top().findViewById(R.id.com_facebook_picker_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.com_facebook_picker_title);
			if (title != null && Arrays.asList(names).contains(title.getText().toString())) {
				// i counts only laid-out children, so the first visible position is added to get
				// the adapter position.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		// With no names given, Done is pressed with nothing picked.
		host.top().findViewById(R.id.com_facebook_picker_done_button).performClick();
	}

	/** The friends of the account's invitation at this index, once sent: a Facebook one with the session's token. */
	private List<String> facebookInvite(int sent) {
		// Waits until the account has at least sent + 1 invitations; for example, index 1 needs
		// two.
		assertTrue(host.runUntil(() -> host.webService.invitationsOf("40721000111").size() > sent, 10000));
		FacebookInvite invite = (FacebookInvite) host.webService.invitationsOf("40721000111").get(sent);
		assertEquals("tom-token", invite.getAccessToken());
		return invite.getFriends();
	}

	@Test
	public void theFacebookOptionLogsInToFacebookOrInvitesThePickedFriends() {
		AddressBookProvider.addContact(context, "Cleo", "+40 755 222 444");
		Activity dashboard = host.logIn("40721000111");
		Activity chooser = chooser(dashboard);
		option(chooser, 2);
		// With no session, the Facebook option starts Facebook's log-in screen, checked before the
		// host opens it.
		assertEquals(LoginActivity.class.getName(), started());
		host.runFor(500);

		// with a session, the friend picker lists the user's Facebook friends: the picked ones are invited
		openFacebookSession("tom-token");
		option(chooser, 2);
		pickFriends();
		assertTrue(host.runUntilTop(InviteFriendActivity.class, 5000));
		// Done with no friend picked returns to the chooser with an alert.
		assertEquals(chooser.getString(R.string.invite_facebook_no_friend_selected), latestAlert());
		option(chooser, 2);
		pickFriends("Bob Ene");
		// The invite lists the picked friend by Facebook id, not by name.
		assertEquals(Arrays.asList("100003"), facebookInvite(0));
		chooser.finish();
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		host.top().finish();

		ExpandableListView list = contacts(dashboard, "Cleo");
		row(list, "Cleo").findViewById(R.id.avatar).performClick();
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		host.top().findViewById(R.id.invite_button).performClick();
		// The details' invite dialog lists the same three ways, with Facebook third.
		choose(2);
		pickFriends("Ana Pop");
		assertEquals(Arrays.asList("100002"), facebookInvite(1));
	}

	@Test
	public void sharingAnAchievementLogsInOrPostsItsTitleUnlessPostingIsOff() {
		Activity pet = openPet(host, "40721000301");
		pet.findViewById(R.id.achievement_button).performClick();
		// Waits for the achievements menu to hold three entries before the first one is opened.
		assertTrue(host.runUntil(() -> TalkzillaTest.menu(pet, "RIGHT").getAdapter().getCount() == 3, 10000));
		ListView list = TalkzillaTest.menu(pet, "RIGHT");
		// The first row's view is built from the adapter, so the click does not depend on the menu
		// having laid out its rows.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(host.runUntilTop(AchievementDetailsActivity.class, 5000));
		Activity details = host.top();
		details.findViewById(R.id.share_button).performClick();
		// Without a session, sharing starts the log-in screen.
		assertEquals(LoginActivity.class.getName(), started());
		host.runFor(500);

		openFacebookSession("tom-token", "publish_actions");
		details.findViewById(R.id.share_button).performClick();
		// With the publish permission, sharing posts the achievement's title under the session's
		// token.
		assertTrue(host.runUntil(() -> Arrays.asList("Yummy!").equals(host.webService.postsOf("tom-token")), 10000));

		// as the notification settings' Facebook switch leaves it
		WoowTalkService.GetService().getCurrentUser().setPostFacebookOn(false);
		details.findViewById(R.id.share_button).performClick();
		// Once posting is turned off, sharing shows an alert instead of posting.
		assertEquals(details.getString(R.string.posting_facebook_turned_off), latestAlert());
	}

	@Test
	public void backFromAnInviteScreenOfTheEggTellsThePetTheReferralFailed() {
		Activity pet = openPet(host, "40721000301");
		pet.findViewById(R.id.icon_tz_egg).performClick();
		assertTrue(host.runUntilTop(InviteFriendActivity.class, 5000));
		option(host.top(), 1);
		assertTrue(host.runUntilTop(InviteEmailActivity.class, 5000));
		back(host.top());
		// Back from the e-mail form opened from the egg sets the pet's state to this disappointed
		// sequence before the pet screen is back on top.
		assertEquals("BABYDisappointedIntro_3xBABYDisappointedBase", state());
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
	}
}
