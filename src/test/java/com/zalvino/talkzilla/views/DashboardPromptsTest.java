/*
 * Checks the two prompts the Dashboard may show after a restart. The first offers to report a
 * crash saved as a .stacktrace file in the app's files directory; the second offers an update when
 * the server publishes a newer version. Each test signs in, sets up the condition, restarts
 * through the AppHost rule, and waits for the dialog by its message text. The file must still be
 * there after the restart; it is deleted whether the user agrees or declines, and only agreeing
 * sends it as a bug report.
 */
package com.zalvino.talkzilla.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalvino.phone.integration.BugReport;
import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the Dashboard offers at the start: to report the last crash, and to get a newer version. */
@RunWith(RobolectricTestRunner.class)
public class DashboardPromptsTest {

	private static final String NUMBER = "40721000111";

	@Rule
	public final AppHost host = new AppHost();

	/** Runs until a dialog with the message shows, and returns it. */
	private AlertDialog prompt(int message) {
		String text = RuntimeEnvironment.getApplication().getString(message);
		// Polls for up to 20 s until the newest alert is showing with the message, because the
		// prompt appears some time after the Dashboard starts.
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 20000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Ends a thread of the app's process with an uncaught exception. */
	private static void crash(String message) throws InterruptedException {
		Thread thread = new Thread(() -> {
			// Thrown uncaught on its own thread, so the process's default handler deals with it
			// while the test thread carries on.
			throw new IllegalStateException(message);
		});
		thread.start();
		// join waits until the thread has ended, and so until its uncaught-exception handling has
		// run, before the restart.
		thread.join();
	}

	/** Ends the app's process and starts the app again, with its user still signed in. */
	private void restart() {
		host.close();
		host.launch();
	}

	private static boolean noStackTraces() {
		return RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.endsWith(".stacktrace")).length == 0;
	}

	@Test
	public void aCrashIsOfferedAtTheNextStartAndSentOnlyWhenTheUserAgrees() throws Exception {
		host.logIn(NUMBER);
		crash("first crash");
		restart();
		// The trace file survives the restart until the user answers the prompt.
		assertFalse(noStackTraces());
		prompt(R.string.err_msg_offer_report).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining deletes the trace too, so the same crash is not offered again.
		assertTrue(host.runUntil(DashboardPromptsTest::noStackTraces, 5000));

		crash("second crash");
		restart();
		prompt(R.string.err_msg_offer_report).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> !host.webService.bugReportsOf(NUMBER).isEmpty() && noStackTraces(), 10000));
		List<BugReport> reports = host.webService.bugReportsOf(NUMBER);
		// Exactly one report: the first crash's trace was deleted when declined, so only the
		// second crash is sent.
		assertEquals(1, reports.size());
		assertEquals(NUMBER, reports.get(0).getAccount());
		assertTrue(reports.get(0).getUserMessage().contains("IllegalStateException: second crash"));
		assertTrue(reports.get(0).getFileName().endsWith(".stacktrace"));
	}

	@Test
	public void aNewerVersionIsOfferedOnceWithItsButtonToTheStore() {
		host.logIn(NUMBER);
		host.webService.publishVersion("android", "1.1");
		restart();
		AlertDialog prompt = prompt(R.string.new_version_available_text);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The update intent leaves the app, so it is caught among the platform intents rather than
		// started.
		assertTrue(host.runUntil(() -> !host.platformIntents.isEmpty(), 5000));
		Intent store = host.platformIntents.get(0);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zalvino.talkzilla", store.getDataString());
		host.top().findViewById(R.id.btn_settings).performClick();
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		host.top().finish();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));
		assertFalse(prompt.isShowing());
		// Returning to the Dashboard from Settings must not show the prompt again: a dialog with
		// that message was shown once in all.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && RuntimeEnvironment
				.getApplication().getString(R.string.new_version_available_text).equals(shadowOf((AlertDialog) d).getMessage())).count());
	}
}
