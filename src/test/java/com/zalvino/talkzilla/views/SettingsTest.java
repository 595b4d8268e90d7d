/*
 * Robolectric tests that log an account in through AppHost, wait for its balance, open the
 * settings screen from the Dashboard and check what each settings row and button leads to. The
 * helpers find the WebView a screen shows and fetch its last URL again with the headers that
 * WebView was given, so a test can read the page the web service served. Each test drives the UI
 * and then polls host.runUntil or runUntilTop, because screens start and server answers arrive
 * asynchronously. host.webService holds the accounts the tests inspect and reset.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.AppHost.string;
import static com.zalvino.talkzilla.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** The settings and what they open: account pages, notifications, help; from the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The number the tests log in with; its digits are the account's username, so it is also what
	 * the settings header and the signed-in page show.
	 */
	private static final String NUMBER = "40721000111";

	@Rule
	public final AppHost host = new AppHost();

	/** Opens the settings from the Dashboard once the balance came. */
	private SettingsActivity openSettings() {
		Activity dashboard = host.logIn(NUMBER);
		// Waits up to 10 seconds for the balance request to answer before the settings button is
		// tapped, so the header's credit is known when it is checked.
		assertTrue(host.runUntil(() -> WoowTalkService.GetService().getCurrentBalance() != null, 10000));
		dashboard.findViewById(R.id.btn_settings).performClick();
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		return (SettingsActivity) host.top();
	}

	/** Taps the settings' row at the position, as listed in res/xml/settings. */
	private static void tap(SettingsActivity settings, int position) {
		// The position is the row's index in the list view; the screens arrays in the tests follow
		// that order.
		shadowOf(settings.getListView()).performItemClick(position);
	}

	/**
	 * Depth-first search of the view tree for the first WebView, returning null when there is
	 * none; the loop condition fails at once for views that are not groups.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String loadedUrl() {
		// The shadow records the last URL loaded without any network access; a null from webView
		// would throw here, so call this only while a browser screen is on top.
		return shadowOf(webView(host.top().getWindow().getDecorView())).getLastLoadedUrl();
	}

	/** The page that the browser loaded, fetched with the headers that it sent. */
	private String loadedPage() throws Exception {
		// The shadow WebView never fetches pages, so the test opens a real connection and copies
		// the WebView's extra headers onto it; the page then shows whether those headers signed
		// the account in.
		URLConnection connection = new URL(loadedUrl()).openConnection();
		shadowOf(webView(host.top().getWindow().getDecorView())).getLastAdditionalHttpHeaders().forEach(connection::setRequestProperty);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theHeaderShowsTheAccountAndEachRowOpensItsScreen() {
		SettingsActivity settings = openSettings();
		assertEquals(NUMBER, text(settings, R.id.phone_number));
		assertEquals("Romania", text(settings, R.id.country_name));
		assertNotNull(((ImageView) settings.findViewById(R.id.country_flag)).getDrawable());
		assertEquals("$0.00", text(settings, R.id.credit_value));
		// Row order: the first four rows open MyBrowser, then call types, invite, notifications,
		// rate call and help; the later tests rely on position 6 for notifications and 8 for help.
		Class<?>[] screens = { MyBrowser.class, MyBrowser.class, MyBrowser.class, MyBrowser.class, CallTypesActivity.class,
				InviteFriendActivity.class, NotificationsActivity.class, RateCallActivity.class, HelpActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tap(settings, i);
			Class<?> screen = screens[i];
			assertTrue(screen.getSimpleName(), host.runUntil(() -> host.top().getClass() == screen, 5000));
			// Finishing the screen returns to settings; waiting for settings to be on top before
			// the next tap keeps each tap on the settings list.
			host.top().finish();
			assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		}
	}

	@Test
	public void theAccountPagesOpenSignedInOnTheWebSiteAndCloseWithALogout() throws Exception {
		SettingsActivity settings = openSettings();
		String[] pages = { "addCredit", "recharge", "creditHistory", "callHistory", "myAccount" };
		for (int i = 0; i < pages.length; i++) {
			// Positions 0 to 3 open the first four pages; myAccount is opened from the header
			// layout, not from a row.
			if (i < 4) {
				tap(settings, i);
			} else {
				settings.findViewById(R.id.my_account_layout).performClick();
			}
			assertTrue(host.runUntilTop(MyBrowser.class, 5000));
			// The URL must not carry the password, yet the page must show the number as signed in,
			// so the credentials have to travel in the headers.
			assertFalse(loadedUrl(), loadedUrl().contains("password"));
			String page = loadedPage();
			assertTrue(page, page.contains("<h1>" + pages[i] + "</h1>") && page.contains("Signed in as " + NUMBER));

			((MyBrowser) host.top()).mCancelBtn.performClick();
			// Cancel loads the logout page in the browser; this is checked right after the click,
			// before settings is back on top.
			assertEquals(DialerApplication.getInstance().getLogoutPageURL(), loadedUrl());
			assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		}

		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping a browser row shows the no-connection dialog and
		// settings stays on top.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		tap(settings, 0);
		host.runFor(500);
		assertEquals(string(R.string.no_internet_connection_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(host.top() == settings);
	}

	@Test
	public void theNotificationSwitchesAreSavedAndARefusedRankingIsTurnedBack() {
		tap(openSettings(), 6);
		assertTrue(host.runUntilTop(NotificationsActivity.class, 5000));
		Activity notifications = host.top();
		for (int id : new int[] { R.id.facebook_switch, R.id.push_notifications_switch, R.id.sound_switch }) {
			notifications.findViewById(id).performClick();
		}
		User saved = Utility.getUserByUsernameAndProduct(notifications, NUMBER, DialerApplication.getInstance().getProduct());
		// One click on each switch must leave all three flags false on the user stored for this
		// number and product.
		assertFalse(saved.isPostFacebookOn() || saved.isPushNotificationOn() || saved.isSoundOn());

		CompoundButton rank = (CompoundButton) notifications.findViewById(R.id.talkzilla_rank_switch);
		rank.performClick();
		// The ranking choice is sent to the service, so the local user flag is polled until the
		// answer has arrived.
		assertTrue(host.runUntil(() -> WoowTalkService.GetService().getCurrentUser().isAgreedTalkzillaRank(), 10000));
		assertTrue(host.webService.rankingParticipantOf(NUMBER));

		// After the refusal, the switch and the user flag must both still be on.
		host.webService.reset(); // the server no longer knows the account, so it refuses
		rank.performClick();
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && string(R.string.talkzilla_rank_error)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
		assertTrue(rank.isChecked());
		assertTrue(WoowTalkService.GetService().getCurrentUser().isAgreedTalkzillaRank());
	}

	@Test
	public void helpShowsTheVersionCallsCustomerServiceAndOpensTheFaqTourAndTerms() {
		tap(openSettings(), 8);
		assertTrue(host.runUntilTop(HelpActivity.class, 5000));
		Activity help = host.top();
		assertEquals("Version: 1.0", text(help, R.id.version_label));

		help.findViewById(R.id.call_customer_service_button).performClick();
		// The call shows up as the first intent in host.platformIntents, with ACTION_CALL and a
		// tel: URI.
		assertTrue(host.runUntil(() -> !host.platformIntents.isEmpty(), 5000));
		Intent call = host.platformIntents.get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:15555550100", call.getDataString());

		int[] buttons = { R.id.faq_button, R.id.take_a_tour_button, R.id.terms_conditions_button };
		Class<?>[] screens = { MyBrowser.class, TalkzillaTutorialActivity.class, MyBrowser.class };
		// The tour gets null because it is not a browser page, so no URL is checked for it; the
		// other two URLs are matched by prefix.
		String[] links = { DialerApplication.getInstance().getFaqURL(), null, "file:///android_asset/eula.html" };
		for (int i = 0; i < buttons.length; i++) {
			help.findViewById(buttons[i]).performClick();
			Class<?> screen = screens[i];
			assertTrue(screen.getSimpleName(), host.runUntil(() -> host.top().getClass() == screen, 5000));
			if (links[i] != null) {
				assertTrue(loadedUrl(), loadedUrl().startsWith(links[i]));
			}
			host.top().finish();
			assertTrue(host.runUntilTop(HelpActivity.class, 5000));
		}
	}
}
