/*
 * Drives the contacts screen end to end under Robolectric. Each test signs in through the AppHost
 * rule, opens the contacts from the Dashboard, and checks the list's sections, search, call
 * routes, favourites and the details screen. The @Before seeds one server account and four
 * address-book contacts, and only one of their numbers matches that account. The fields contacts
 * and list are set only by openContacts, so every helper that reads rows, taps, swipes or reads
 * the star needs it called first. Calls are checked from the intent that starts the call screen,
 * not from the call screen itself.
 */
package com.zalvino.talkzilla.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.CallController;
import com.zalvino.talkzilla.controller.EventController;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.Utility;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import addressbook.AddressBookProvider;

/** The contacts list: its sections, the Talkzilla label, search, calls and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsTest {

	/**
	 * Every wait in these tests goes through this rule and is wrapped in assertTrue, so a wait
	 * that ends without its condition fails the test at that point.
	 */
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * The running application's own context, so contacts added through it land in the address book
	 * that the screen loads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Null until openContacts has run.
	 */
	private ContactsActivity contacts;
	private ExpandableListView list;

	@Before
	public void addContacts() {
		// Only this account's number matches a contact, so only that contact's row carries the
		// Talkzilla label in the list.
		host.webService.createAccount("40721000222");
		AddressBookProvider.addContact(context, "Ana Pop", "+40 721 000 222");
		AddressBookProvider.addContact(context, "Bob Ion", "0744 111 333");
		// A contact with two numbers: tapping its row opens the details screen instead of calling.
		AddressBookProvider.addContact(context, "Cleo", "0755-222-444", "0766 333 555");
		// A contact with no number: the Contacts header counts 3, so this one is left out of the
		// list.
		AddressBookProvider.addContact(context, "Dan");
	}

	/** Opens the contacts from the Dashboard and waits until the list shows these texts first. */
	private void openContacts(Activity dashboard, List<String> texts) {
		// The Dashboard's contacts button is the entry point; the list is read only after the new
		// activity is on top and its texts match.
		dashboard.findViewById(R.id.btn_contacts).performClick();
		assertTrue(host.runUntilTop(ContactsActivity.class, 5000));
		contacts = (ContactsActivity) host.top();
		// Waits on the visible texts because the list fills asynchronously after the activity
		// starts.
		assertTrue(host.runUntil(() -> shows(texts), 5000));
		// The fragment's list is taken only after the texts show, so later row lookups see the
		// loaded rows.
		list = ((ContactsLoaderListFragment) contacts.getSupportFragmentManager()
				.findFragmentById(R.id.contacts_view)).getExpandableListView();
	}

	/** The list's texts, which come before the action bar's, are these. */
	private boolean shows(List<String> texts) {
		List<String> shown = AppHost.visibleTexts(contacts);
		// Needs strictly more texts than expected, so the action bar's texts must also be present
		// after the list. For example, with 3 expected texts, at least 4 must be shown and the
		// first 3 must equal them.
		return shown.size() > texts.size() && shown.subList(0, texts.size()).equals(texts);
	}

	private View row(String name) {
		return row(list, name);
	}

	/** The first row that shows the name. */
	static View row(ExpandableListView list, String name) {
		// Only laid-out children are scanned, so a row scrolled out of view is never found; the
		// h1000dp qualifier gives the screen room for every row.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text1 = list.getChildAt(i).findViewById(R.id.text1);
			// isShown skips hidden text1 views. The first match wins, so a name shown in both
			// Recents and Contacts returns the upper row.
			if (text1 != null && text1.isShown() && name.contentEquals(text1.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private void tap(String name) {
		View row = row(name);
		// The position comes from the view, and the id comes from the adapter at that position, so
		// the list's item-click handler gets what a real tap would give it.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Drags the row by its name to the right across most of the list, as a finger does. */
	private void swipeRight(String name) {
		View row = row(name);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		// Vertical centre of the row in screen coordinates, which is what the activity-level
		// dispatch below expects.
		float y = at[1] + row.getHeight() / 2f;
		// X offsets from the row's left edge; for a 400 px row they are 120, 160, 380 and 380, so
		// the finger travels 260 px and lifts where it stopped.
		float[] xs = { row.getWidth() * 0.3f, row.getWidth() * 0.4f, row.getWidth() * 0.95f, row.getWidth() * 0.95f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// All four events share this down time and are 50 ms apart, so the whole swipe lasts 150
		// ms.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// Dispatched to the activity rather than to the row, so the touch passes through the
			// view hierarchy as it would from the screen.
			contacts.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, actions[i], at[0] + xs[i], y, 0));
		}
	}

	/** Chooses an option of the call route dialog, or another list dialog. */
	static void choose(int option) {
		// Takes the most recently created dialog, so it must be called right after the action that
		// opened the dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The option index serves as both position and id; with no view passed, only those two
		// reach the dialog's click listener.
		dialog.getListView().performItemClick(null, option, option);
	}

	/**
	 * The screen starts the call screen to call the number, by the route given. (The intent is
	 * taken before the host opens the call screen, whose own start CallTest checks.)
	 */
	private static void assertCalls(Activity from, String number, CallController.CallThrough route) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call checks
		// the next start in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
		// The number arrives without spaces or plus sign; for example, 0744 111 333 becomes
		// 0744111333.
		assertEquals(number, intent.getStringExtra("NUMBER_KEY"));
		// A null expected route means the call screen was started without a route extra, as
		// happens while local calls are off.
		assertEquals(route, intent.getSerializableExtra("CALL_THROUGH_KEY"));
	}

	@Test
	public void theListShowsRecentsContactsAndTalkzillaUsersAndSearchNarrowsIt() {
		Activity dashboard = host.logIn("40721000111");
		// Waits for the server match before opening the list, so the first load already carries
		// the Talkzilla label.
		assertTrue(host.runUntil(() -> Utility.getTalkzillaContacts(context).size() == 1, 10000));
		EventController events = EventController.getInstance();
		// Two call events: one to a contact's number and one to a number in no contact; the
		// Recents header counts 1, so only the contact's call is listed.
		events.insertEvent(context, events.createEvent(null, "0744111333", 2, false));
		events.insertEvent(context, events.createEvent(null, "112", 2, false));

		// Sections in order: Recents with one entry, then Contacts with three. Each row shows its
		// name, its number and a More text. The Talkzilla label follows the matching contact's
		// number.
		List<String> all = Arrays.asList("Recents", "1", "Bob Ion", "0744 111 333", "More", "Contacts", "3",
				"Ana Pop", "+40 721 000 222", "Talkzilla", "More", "Bob Ion", "0744 111 333", "More", "Cleo",
				"0755-222-444", "More");
		openContacts(dashboard, all);

		contacts.findViewById(R.id.search_button).performClick();
		((EditText) contacts.findViewById(R.id.search_field)).setText("cl");
		assertTrue(host.runUntil(() -> shows(Arrays.asList("Contacts", "1", "Cleo", "0755-222-444", "More")), 5000));
		contacts.findViewById(R.id.search_close_button).performClick();
		// Closing the search brings back the full list, Recents included.
		assertTrue(host.runUntil(() -> shows(all), 5000));
	}

	@Test
	public void aTapTheCallButtonOrASwipeCallsTheContactAndSeveralNumbersOpenItsDetails() {
		// Only the Contacts header is awaited, since this test does not wait for the Talkzilla
		// match.
		openContacts(host.logIn("40721000111"), Arrays.asList("Contacts", "3", "Ana Pop"));

		tap("Cleo");
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		// Finishing the details returns to the list, whose rows are tapped again below.
		host.top().finish();
		assertTrue(host.runUntilTop(ContactsActivity.class, 5000));
		tap("Bob Ion");
		// A single-number contact is called straight away, with no route asked, while local calls
		// are off.
		assertCalls(contacts, "0744111333", null);

		// With local calls on, each call asks for a route in a list dialog: option 0 gives WIFI
		// and option 1 gives LOCAL_ACCESS, as the asserts below show.
		WoowTalkService.GetService().getCurrentUser().setLocalPhoneCalls(true);
		row("Ana Pop").findViewById(R.id.btn_show_menu).performClick();
		// Gives the row's menu time to open before its call button is looked up.
		host.runFor(200);
		// Looked up across the whole list, which works because only the opened row shows a call
		// button.
		list.findViewById(R.id.call_button).performClick();
		choose(0);
		// Through WIFI the number is the account form with no plus sign or spaces.
		assertCalls(contacts, "40721000222", CallController.CallThrough.WIFI);
		// the row below the opened one
		swipeRight("Bob Ion");
		choose(1);
		assertCalls(contacts, "0744111333", CallController.CallThrough.LOCAL_ACCESS);
	}

	/** The star of the open row, yellow when its number is a favourite. */
	private boolean rowStar(String name) {
		// Opens the row, reads the star's colour, then closes the row again, so each call starts
		// from and leaves a closed row.
		View more = row(name).findViewById(R.id.btn_show_menu);
		more.performClick();
		host.runFor(200);
		// Compared with this fixed ARGB value; any other colour counts as not a favourite.
		boolean yellow = ((Button) list.findViewById(R.id.favorite_button)).getCurrentTextColor() == 0xffffd800;
		more.performClick();
		host.runFor(200);
		return yellow;
	}

	private static int star(ContactActivity details) {
		// Reads the resource the button's drawable was created from, so the test compares resource
		// ids rather than pixels.
		return shadowOf(details.mAddFavoriteButton.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theStarAddsOrRemovesTheFavouriteInTheListAndTheDetailsAndShowsIt() {
		openContacts(host.logIn("40721000111"), Arrays.asList("Contacts", "3", "Ana Pop"));
		row("Ana Pop").findViewById(R.id.btn_show_menu).performClick();
		host.runFor(200);
		list.findViewById(R.id.favorite_button).performClick();
		assertEquals("Ana Pop was added to favorites.", ShadowToast.getTextOfLatestToast());
		// Closes the row the star was tapped in, because rowStar opens the row itself.
		row("Ana Pop").findViewById(R.id.btn_show_menu).performClick();
		assertTrue(rowStar("Ana Pop"));

		// Tapping the avatar opens the details even for a contact with one number, unlike tapping
		// the row.
		row("Ana Pop").findViewById(R.id.avatar).performClick();
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		ContactActivity details = (ContactActivity) host.top();
		// Polled because the details load the favourite state after the screen opens.
		assertTrue(host.runUntil(() -> star(details) == R.drawable.ic_menu_star_selected, 5000));
		details.mAddFavoriteButton.performClick();
		assertEquals("Ana Pop was removed from favorites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_menu_star, star(details));
		details.finish();
		assertTrue(host.runUntilTop(ContactsActivity.class, 5000));
		// Polled until the list has reloaded the removal; each try opens and closes the row
		// through rowStar.
		assertTrue(host.runUntil(() -> shows(Arrays.asList("Contacts", "3", "Ana Pop")) && !rowStar("Ana Pop"), 5000));

		row("Ana Pop").findViewById(R.id.avatar).performClick();
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		ContactActivity again = (ContactActivity) host.top();
		assertTrue(host.runUntil(() -> star(again) == R.drawable.ic_menu_star, 5000));
		again.mAddFavoriteButton.performClick();
		// The details update their own star at once on the tap, with no wait.
		assertEquals(R.drawable.ic_menu_star_selected, star(again));
		again.finish();
		assertTrue(host.runUntilTop(ContactsActivity.class, 5000));
		assertTrue(host.runUntil(() -> shows(Arrays.asList("Contacts", "3", "Ana Pop")) && rowStar("Ana Pop"), 5000));
	}

	@Test
	public void theDetailsListTheNumbersToCallAndInviteTheContact() {
		Activity dashboard = host.logIn("40721000111");
		// Waits for the server match so that the matched contact's details below show as a
		// Talkzilla user.
		assertTrue(host.runUntil(() -> Utility.getTalkzillaContacts(context).size() == 1, 10000));
		openContacts(dashboard, Arrays.asList("Contacts", "3", "Ana Pop"));
		tap("Cleo");
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		ContactActivity details = (ContactActivity) host.top();
		assertTrue(host.runUntil(() -> AppHost.visibleTexts(details).containsAll(
				Arrays.asList("Cleo", "Invite", "Mobile", "0755-222-444", "0766 333 555")), 5000));
		ListView numbers = ((ListFragment) details.getSupportFragmentManager().findFragmentById(R.id.contact_view)).getListView();
		// Row 1 is the second number, which is called without a route while local calls are off.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertCalls(details, "0766333555", null);
		details.findViewById(R.id.invite_button).performClick();
		// The invite button asks how to invite; option 0 leads to the SMS invite screen.
		choose(0);
		Intent invite = shadowOf(details).getNextStartedActivity();
		assertEquals(InviteSMSActivity.class.getName(), invite.getComponent().getClassName());
		// The SMS invite gets the first number in its address-book spelling, unlike the call
		// intent's digits-only form.
		assertEquals("0755-222-444", invite.getStringExtra("PHONE_NUMBER_KEY"));

		details.finish();
		assertTrue(host.runUntilTop(ContactsActivity.class, 5000));
		row("Ana Pop").findViewById(R.id.avatar).performClick();
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		// The matched contact shows the Talkzilla avatar badge and the already-invited text, and
		// hides its invite button.
		assertTrue(host.top().findViewById(R.id.avatar_tz).isShown());
		assertTrue(AppHost.visibleTexts(host.top()).contains("Already invited"));
		assertFalse(host.top().findViewById(R.id.invite_button).isShown());
	}

	@Test
	public void turnedDetailsListTheNumbersOnce() {
		openContacts(host.logIn("40721000111"), Arrays.asList("Contacts", "3", "Ana Pop"));
		tap("Cleo");
		assertTrue(host.runUntilTop(ContactActivity.class, 5000));
		// rotate returns the re-created activity, whose number list must not add a second copy of
		// its rows.
		Activity details = host.rotate();
		assertTrue(host.runUntil(() -> AppHost.visibleTexts(details).contains("0766 333 555"), 5000));
		assertEquals(1, Collections.frequency(AppHost.visibleTexts(details), "0766 333 555"));
	}

	/** Ticks the favourite's row in delete mode. */
	private static void tick(Activity favorites, String name) {
		// Ticks every visible row whose name equals the text, so the name must include the
		// trailing space this list shows.
		ListView rows = (ListView) favorites.findViewById(android.R.id.list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.text1)).getText())) {
				rows.getChildAt(i).findViewById(R.id.checkbox_selected).performClick();
			}
		}
	}

	@Test
	public void favouritesAreCalledAndTheTickedOnesDeletedUnlessBackCancels() {
		openContacts(host.logIn("40721000111"), Arrays.asList("Contacts", "3", "Ana Pop"));
		for (String name : new String[] { "Ana Pop", "Bob Ion" }) {
			// Opening one row's menu closes the one opened before, because the favourite button is
			// looked up across the whole list and must belong to the row just opened.
			row(name).findViewById(R.id.btn_show_menu).performClick();
			host.runFor(200);
			list.findViewById(R.id.favorite_button).performClick();
		}
		contacts.findViewById(R.id.favorites_button).performClick();
		assertTrue(host.runUntilTop(FavoritesActivity.class, 5000));
		Activity favorites = host.top();
		// Gives the favourites screen time to load its rows before the texts are read.
		host.runFor(200);
		// a favourite shows its first and last name, and the list's favourites have no last name
		assertEquals(Arrays.asList("Ana Pop ", "Bob Ion ", "Favorites"), AppHost.visibleTexts(favorites));
		ListView rows = (ListView) favorites.findViewById(android.R.id.list);
		// Row 1 is the second favourite; a tap calls its number with no route.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertCalls(favorites, "0744111333", null);

		// Enters delete mode, which shows a checkbox on each row.
		favorites.findViewById(R.id.delete_favorite_button).performClick();
		host.runFor(200);
		tick(favorites, "Bob Ion ");
		// Back ends delete mode and keeps the ticked favourite.
		favorites.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		favorites.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.runFor(200);
		assertEquals(Arrays.asList("Ana Pop ", "Bob Ion ", "Favorites"), AppHost.visibleTexts(favorites));

		favorites.findViewById(R.id.delete_favorite_button).performClick();
		host.runFor(200);
		tick(favorites, "Bob Ion ");
		// The action mode's close button, found by the platform's own id, deletes the ticked rows
		// instead.
		favorites.findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android")).performClick();
		host.runFor(200);
		assertEquals(Arrays.asList("Ana Pop ", "Favorites"), AppHost.visibleTexts(favorites));
	}
}
