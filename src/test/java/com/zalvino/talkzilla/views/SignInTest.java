/*
 * Drives the sign-up, log-in and password-reset screens through the AppHost rule. Each test first
 * reaches a known screen, either through openSignIn, a host log-in or a direct launch. It then
 * acts on host.top() and asserts every runUntilTop or runUntil result, so a screen that never
 * appears fails the test at once instead of letting a later findViewById reach the wrong activity.
 * Outcomes are checked on two sides: in the UI (alerts, toasts, field text) and in the host's
 * webService, which is asked for the password of a number.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.AppHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.EditText;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.Country;
import com.zalvino.talkzilla.utils.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in and reset the password, from the app's start, on the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Rule
	public final AppHost host = new AppHost();

	/**
	 * The assertion makes a launch that lands anywhere but the sign-up pager fail here; type and
	 * findViewById calls afterwards rely on that pager being host.top().
	 */
	private Activity openSignIn() {
		host.launch();
		assertTrue(host.runUntilTop(SignupTabsPager.class, 5000));
		return host.top();
	}

	/**
	 * Looks the field up on whatever activity is on top at the call, so it must follow a wait for
	 * the right screen. A missing id gives a NullPointerException, and a view that is not an
	 * EditText a ClassCastException.
	 */
	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	@Test
	public void signUpWithACountryCreatesTheAccountAndLogsIn() {
		openSignIn().findViewById(R.id.country_button).performClick();
		assertTrue(host.runUntilTop(CountriesActivity.class, 5000));
		// Row 0 of each entry is the country name. The scan has no bound, so without a "Romania"
		// row it ends in an ArrayIndexOutOfBoundsException. The index found serves as both
		// position and id of the item click.
		String[][] countries = Country.getCountries();
		int romania = 0;
		while (!countries[romania][0].equals("Romania")) {
			romania++;
		}
		((ListActivity) host.top()).getListView().performItemClick(null, romania, romania);
		assertTrue(host.runUntilTop(SignupTabsPager.class, 5000));

		// Only the national part is typed. The assertions below expect "40" before it,
		// "40721000222", so the chosen country's prefix has to be prepended.
		type(R.id.phone_number, "721000222");
		host.top().findViewById(R.id.signup_button).performClick();

		// Success needs both the account on the web service, seen as a non-null password, and the
		// same full number saved as the username in the preferences.
		assertTrue(host.runUntilTop(Dashboard.class, 20000));
		assertNotNull(host.webService.passwordOf("40721000222"));
		assertEquals("40721000222", AppUtils.getUsernameFromPrefs());
	}

	@Test
	public void signUpRefusesAnInvalidNumber() {
		openSignIn();
		type(R.id.phone_number, "12");
		host.top().findViewById(R.id.signup_button).performClick();
		// runFor(300) lets the click be handled before the alert is checked. The short number must
		// also never reach the web service, which holds no password for "12".
		host.runFor(300);

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(host.webService.passwordOf("12"));
	}

	@Test
	public void logInFetchesTheAccountsValuesAndAStoredAccountLogsInAgain() {
		// The wait below needs four things together: a pin on the stored user, a positive invite
		// count, a balance and at least one rate.
		host.logIn("40721000111");
		WoowTalkService service = host.service(WoowTalkService.class);
		// the pin is set on the service's user before it is stored
		assertTrue(host.runUntil(() -> Utility.getUserByUsernameAndProduct(service, "40721000111", "voiceapp.example").getPin() != null
				&& service.getCurrentUser().getTzInvites() > 0 && service.getCurrentBalance() != null
				&& Utility.getRatesCount(service) > 0, 10000));
		User user = Utility.getUserByUsernameAndProduct(service, "40721000111", "voiceapp.example");
		assertEquals(service.getCurrentUser().getPin(), user.getPin());
		assertEquals("USD", service.getCurrentBalance().getCurrency());

		// Closing and launching again must go straight to the Dashboard on the stored account.
		// GetService must then report a logged-in service without any credentials typed.
		host.close();
		host.launch();
		assertTrue(host.runUntilTop(Dashboard.class, 20000));
		assertTrue(host.runUntil(() -> WoowTalkService.GetService() != null && WoowTalkService.GetService().isLoggedIn(), 5000));
	}

	@Test
	public void aWrongPasswordStaysOnTheSignInScreen() {
		// The account exists, so the refusal comes from the password. After the toast, runFor(500)
		// gives a late screen change time to happen before the pager is checked.
		host.webService.createAccount("40721000111");
		openSignIn();
		type(R.id.username, "40721000111");
		type(R.id.password, "wrong");
		host.top().findViewById(R.id.login_button).performClick();

		assertTrue(host.runUntil(() -> string(R.string.login_user_not_found).equals(ShadowToast.getTextOfLatestToast()), 10000));
		host.runFor(500);
		assertTrue(host.top() instanceof SignupTabsPager);
		assertFalse(WoowTalkService.GetService().isLoggedIn());
	}

	@Test
	public void anEmptyPasswordIsRefusedBeforeAnyCall() {
		openSignIn();
		type(R.id.username, "40721000111");
		host.top().findViewById(R.id.login_button).performClick();
		host.runFor(300);

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No password was typed. The service never being started shows the refusal comes before
		// any call.
		assertNull(host.service(WoowTalkService.class));
	}

	@Test
	public void resetThePasswordFromTheSignInScreen() {
		// createAccount returns the current password, kept to prove that the reset replaced it.
		String password = host.webService.createAccount("40721000111");
		openSignIn();
		type(R.id.username, "40721000111");
		host.top().findViewById(R.id.forgot_password_button).performClick();
		assertTrue(host.runUntilTop(LoginResetPassActivity.class, 5000));
		// The reset screen must come prefilled with the username typed on the sign-in screen.
		assertEquals("40721000111", ((EditText) host.top().findViewById(R.id.phone_number)).getText().toString());

		host.top().findViewById(R.id.send_pass_button).performClick();

		assertTrue(host.runUntilTop(SignupTabsPager.class, 10000));
		assertNotEquals(password, host.webService.passwordOf("40721000111"));
	}

	@Test
	public void resetRefusesAnInvalidNumber() {
		openSignIn();
		host.top().findViewById(R.id.forgot_password_button).performClick();
		assertTrue(host.runUntilTop(LoginResetPassActivity.class, 5000));
		type(R.id.phone_number, "12");
		host.top().findViewById(R.id.send_pass_button).performClick();

		// Unlike sign-up, which shows an alert, a too-short number here is reported by a toast.
		assertEquals(string(R.string.login_no_phone_number_specified), ShadowToast.getTextOfLatestToast());
	}
}
