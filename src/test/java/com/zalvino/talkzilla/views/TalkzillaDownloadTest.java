/*
 * Tests fetching the sprite sheets of the stages after the baby's, cancelling that download, and
 * the pet screen's lifeline menu. setUp applies TalkzillaTest.asOnADevice and marks external
 * storage as mounted, because the tests count the files found in AppUtils.getLocalAnimDirectory.
 * Each test logs in through AppHost and then goes through firstVisit: tutorial, download question,
 * download screen. The host's webService.brokenSheets names files the test expects not to be kept.
 * State names and menu rows are read with helpers imported from TalkzillaTest.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.views.TalkzillaTest.latestAlert;
import static com.zalvino.talkzilla.views.TalkzillaTest.lifeline;
import static com.zalvino.talkzilla.views.TalkzillaTest.menu;
import static com.zalvino.talkzilla.views.TalkzillaTest.state;
import static com.zalvino.talkzilla.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.DeviceShadows;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The sheets of the stages after the baby's, downloaded when the pet needs them; the lifelines. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceShadows.Surface.class, DeviceShadows.Sounds.class })
public class TalkzillaDownloadTest {

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() {
		TalkzillaTest.asOnADevice();
		// The download checks count files in the local animation directory, so storage must be
		// mounted before any test starts one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** From the Dashboard, opens the pet a first time: it asks for its sheets, whose download starts. */
	private Activity firstVisit(Activity dashboard) {
		// The order is fixed for a first visit: tutorial, then the download question, then the
		// download screen. Each wait is asserted, so a skipped or reordered step fails at once.
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		// the first visit's tutorial opens over the question
		assertTrue(host.runUntilTop(TalkzillaTutorialActivity.class, 10000));
		host.top().findViewById(R.id.close_button).performClick();
		assertTrue(host.runUntilTop(TalkzillaAskDownloadActivity.class, 5000));
		host.top().findViewById(R.id.download_btn).performClick();
		assertTrue(host.runUntilTop(TalkzillaDownloadActivity.class, 5000));
		return host.top();
	}

	// File.list returns null when the directory does not exist yet, which counts as 0 files.
	private static int downloaded() {
		String[] files = new File(AppUtils.getLocalAnimDirectory()).list();
		return files == null ? 0 : files.length;
	}

	@Test
	public void theMissingSheetsAreDownloadedWithProgressAndAFileCutShortIsFetchedAgain() {
		// With JUNIORIdle01.png broken, the first run keeps 93 files and not that one. After the
		// set is cleared, a second visit fetches only that file, giving 94.
		host.webService.brokenSheets.add("JUNIORIdle01.png");
		Activity dashboard = host.logIn("40721000303");
		Activity download = firstVisit(dashboard);
		// The percent text is only checked once progress_details shows its " MB of " form, that
		// is, once progress has been reported.
		assertTrue(host.runUntil(() -> text(download, R.id.progress_details).contains(" MB of "), 10000));
		assertTrue(text(download, R.id.progress_percent).endsWith("%"));
		// Close asks to confirm cancelling. After the negative answer the test still expects the
		// Dashboard with 93 files, so that answer does not stop the download.
		download.findViewById(R.id.close_button).performClick();
		assertEquals(download.getString(R.string.tz_download_confirm_cancel_download), latestAlert());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(host.runUntilTop(Dashboard.class, 30000));
		assertEquals(93, downloaded());
		assertFalse(new File(AppUtils.getLocalAnimDirectory() + "JUNIORIdle01.png").exists());

		host.webService.brokenSheets.clear();
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaAskDownloadActivity.class, 10000));
		// one file to fetch: the download screen may close before it is seen on top
		host.top().findViewById(R.id.download_btn).performClick();
		assertTrue(host.runUntilTop(Dashboard.class, 30000));
		assertEquals(94, downloaded());
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		// runFor(3000) checks that the pet stays open with the junior's idle state, so the sheet
		// fetched again is usable.
		host.runFor(3000);
		assertTrue(host.top() instanceof TalkzillaActivity);
		assertEquals("3xJUNIORIdle01_JUNIORIdle02", state());
	}

	@Test
	public void backDuringTheDownloadAsksBeforeClosing() {
		Activity download = firstVisit(host.logIn("40721000303"));
		assertTrue(host.runUntil(() -> text(download, R.id.progress_details).contains(" MB of "), 10000));
		// Back is sent as a down and an up key event. It must raise the same confirmation as close
		// and leave the activity not finishing.
		download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(download.getString(R.string.tz_download_confirm_cancel_download), latestAlert());
		assertFalse(download.isFinishing());
	}

	@Test
	public void theLifelinesShowEachStagesProgressAndAReachedStageCanBecomeThePets() {
		Activity dashboard = host.logIn("40721000303");
		firstVisit(dashboard);
		// The Dashboard coming back on top marks the end of the whole first download, hence the
		// 30000 allowed.
		assertTrue(host.runUntilTop(Dashboard.class, 30000));
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		Activity pet = host.top();
		pet.findViewById(R.id.lifeline_button).performClick();
		// 300 points used: the baby's stage is completed, the junior's in progress, the teen's ahead
		View baby = lifeline(pet, 0);
		assertEquals(pet.getString(R.string.completed), text(baby, R.id.text2));
		assertEquals(View.VISIBLE, baby.findViewById(R.id.status_image).getVisibility());
		assertEquals(pet.getString(R.string.in_progress), text(lifeline(pet, 1), R.id.text2));
		// In int arithmetic, 150 * 50 = 7500, and 7500 / 350 truncates to 21, the width the junior
		// row's bar must have.
		assertEquals(150 * 50 / 350, lifeline(pet, 1).findViewById(R.id.progress_bar).getLayoutParams().width);
		assertEquals(pet.getString(R.string.not_started), text(lifeline(pet, 2), R.id.text2));

		// Clicking row 0 of the LEFT menu opens the baby's details. switch_btn then makes the baby
		// the pet's stage again: the baby idle state and stage 0.
		menu(pet, "LEFT").performItemClick(baby, 0, 0);
		assertTrue(host.runUntilTop(LifelineDetailsActivity.class, 5000));
		assertEquals(pet.getString(R.string.baby_details), text(host.top(), R.id.text_details));
		host.top().findViewById(R.id.switch_btn).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		assertEquals("3xBABYIdle01_BABYIdle02", state());
		assertEquals(0, WoowTalkService.GetService().getCurrentUser().getLastKnownStage());
	}
}
