/*
 * Uses the AppHost rule and the settings screen to check how a session ends, by logout or exit,
 * and how a stored user logs in without a network. confirm opens the settings, clicks a preference
 * and accepts the dialog it raises; setNetwork changes Robolectric's connectivity state and
 * broadcasts the change as the platform does, so the app can react. The tests then read the
 * service's state and the fake web service's login count.
 */
package com.zalvino.talkzilla.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.service.WoowTalkService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Log out and exit from the settings, and the log-in without a network. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Rule
	public final AppHost host = new AppHost();

	/** Opens the settings from the Dashboard and confirms the preference's question. */
	private SettingsActivity confirm(Activity dashboard, String preferenceKey) {
		dashboard.findViewById(R.id.btn_settings).performClick();
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		SettingsActivity settings = (SettingsActivity) host.top();
		// The preference click is made directly; the latest dialog is the question it raised, and
		// its positive button confirms.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(preferenceKey));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return settings;
	}

	@Test
	public void logOutReturnsToTheSignInScreenAndStaysThere() {
		Activity dashboard = host.logIn("40721000111");
		// Taken before logout, since afterwards host.service returns null and the phone's state
		// could no longer be read.
		WoowTalkService service = host.service(WoowTalkService.class);

		confirm(dashboard, SettingsActivity.PREF_LOGOUT);

		assertTrue(host.runUntilTop(SignupTabsPager.class, 5000));
		assertTrue(dashboard.isDestroyed());
		assertFalse(service.getPhone().isLoggedIn());
		assertNull(host.service(WoowTalkService.class));
		// The 3 s wait checks that nothing brings the Dashboard back or starts the service again.
		host.runFor(3000);
		assertTrue(host.top() instanceof SignupTabsPager);
		assertNull(host.service(WoowTalkService.class));
	}

	@Test
	public void exitStopsTheServiceAndClosesTheScreens() {
		Activity dashboard = host.logIn("40721000111");

		SettingsActivity settings = confirm(dashboard, SettingsActivity.PREF_EXIT);

		// Counted after exit, so equal counts later show that no new login happened.
		int logins = host.webService.loginsOf("40721000111");

		assertTrue(host.runUntil(() -> dashboard.isDestroyed() && settings.isDestroyed(), 5000));
		// the task is in the background: nothing resumes to log in again
		host.runFor(3000);
		assertNull(host.service(WoowTalkService.class));
		assertEquals(logins, host.webService.loginsOf("40721000111"));
	}

	private void setNetwork(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi is the only network described; connected or not, the same info goes into the
		// broadcast.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// With no connection there is no active network at all.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? wifi : null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Mobile is always disconnected, so the wifi state alone decides.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		// EXTRA_NO_CONNECTIVITY is the inverse of connected, matching the wifi info sent with it.
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
		change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
		RuntimeEnvironment.getApplication().sendBroadcast(change);
	}

	@Test
	public void withNoNetworkTheStoredUserLogsInOfflineAndForRealWhenItReturns() {
		host.logIn("40721000111");
		// The network goes off only after the first login has stored the user.
		host.close();
		setNetwork(false);

		host.launch();
		// GetService is null while the service starts, hence the null check; offline, the service
		// is connected but not logged in.
		assertTrue(host.runUntil(() -> WoowTalkService.GetService() != null
				&& WoowTalkService.GetService().isConnectedOffline(), 10000));
		assertFalse(WoowTalkService.GetService().isLoggedIn());

		// The broadcast of wifi coming back is enough for a real login, with no user action.
		setNetwork(true);
		assertTrue(host.runUntil(() -> WoowTalkService.GetService().isLoggedIn(), 10000));
	}
}
