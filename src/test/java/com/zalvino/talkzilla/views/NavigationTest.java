/*
 * Logs in through the AppHost rule and checks that each Dashboard button and each entry of the
 * shared action bar menu brings its screen to the top. Each test pairs an array of buttons or menu
 * item ids with an array of the expected screen classes by index, so the two arrays must keep the
 * same length and order.
 */
package com.zalvino.talkzilla.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.MySherlockActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Getting around: the Dashboard's buttons and the shared action bar menu open their screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theDashboardsButtonsOpenTheirScreens() {
		Activity dashboard = host.logIn("40721000111");
		int[] buttons = { R.id.btn_contacts, R.id.btn_dialpad, R.id.btn_check_rates, R.id.btn_history,
				R.id.btn_settings, R.id.btn_talkzilla };
		Class<?>[] screens = { ContactsActivity.class, DialpadActivity.class, ViewRatesActivity.class,
				HistoryActivity.class, SettingsActivity.class, TalkzillaBornActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			dashboard.findViewById(buttons[i]).performClick();
			Class<?> screen = screens[i];
			// On failure the message names the expected screen, the top activity and the state
			// machine's current state, or null when it has none.
			assertTrue(screen.getSimpleName() + " expected, not " + host.top() + " with the pet in "
					+ (StateMachine.getInstance().getCurrent() == null ? null : StateMachine.getInstance().getCurrent().getName()), host.runUntil(() -> host.top().getClass() == screen, 5000));
			// Finishing the opened screen returns to the Dashboard before the next button is
			// clicked.
			host.top().finish();
			assertTrue(host.runUntilTop(Dashboard.class, 5000));
		}
	}

	@Test
	public void theActionBarMenuOpensItsScreens() {
		host.logIn("40721000111").findViewById(R.id.btn_dialpad).performClick();
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		// Menu items are clicked by id: the app's items use the ids of their label strings, and
		// the MENU constants for the rest.
		shadowOf(host.top()).clickMenuItem(MySherlockActivity.MENU_TALKZILLA);
		assertTrue(host.runUntilTop(TalkzillaBornActivity.class, 5000));
		host.top().finish();
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		int[] items = { R.string.contacts_label, R.string.dialpad_label, R.string.check_rates_label,
				R.string.history_label, R.string.settings_label, MySherlockActivity.MENU_HOME };
		Class<?>[] screens = { ContactsActivity.class, DialpadActivity.class, ViewRatesActivity.class,
				HistoryActivity.class, SettingsActivity.class, Dashboard.class };
		for (int i = 0; i < items.length; i++) {
			Activity from = host.top();
			shadowOf(from).clickMenuItem(items[i]);
			Class<?> screen = screens[i];
			// top != from requires a new activity, so a click that left the same screen on top
			// fails even when its class matches, as for the dialpad item.
			assertTrue(screen.getSimpleName(), host.runUntil(() -> host.top() != from && host.top().getClass() == screen, 5000));
		}
	}
}
