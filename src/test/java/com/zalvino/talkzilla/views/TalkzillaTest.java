/*
 * Tests the pet screen end to end: hatching, taps and rubs, feeding by dragging a cookie,
 * levelling up, sounds and refused feeds. It also holds the static helpers the other pet test
 * classes import: device-like setup, opening the pet, reading the StateMachine's current state,
 * synthetic touches and drags, and reading alerts and menu rows. State names such as
 * "3xBABYIdle01_BABYIdle02" are compared as whole strings. Each account number comes with points
 * and a stage set on the host's web service, and counters and bar widths follow from them.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zalvino.phone.integration.common.Number;
import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.DeviceShadows;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.animation.AnimatedSprite;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.http.RESTfullClient;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.utils.SoundHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Arrays;

/** The pet: open it, hatch it, play with it, feed it, see it grow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceShadows.Surface.class, DeviceShadows.Sounds.class })
public class TalkzillaTest {

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() {
		asOnADevice();
	}

	// Static and package-visible so TalkzillaDownloadTest and TalkzillaMenusTest call it from
	// their own setUp.
	static void asOnADevice() {
		// a device decodes no bitmap from a missing or broken file
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// the sounds that an earlier test's process left are not this process's
		SoundHandler.getInstance().release();
		AnimatedSprite.animSoundsMap.clear();
	}

	/** Logs in, opens the pet from the Dashboard and closes the tutorial of the first visit. */
	static Activity openPet(AppHost host, String number) {
		// Works only for an account whose pet has hatched. An unhatched one opens
		// TalkzillaBornActivity instead, and the tutorial wait fails.
		host.logIn(number).findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaTutorialActivity.class, 5000));
		host.top().findViewById(R.id.close_button).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		return host.top();
	}

	static String state() {
		// Throws a NullPointerException when there is no current state, as after setCurrent(null).
		return StateMachine.getInstance().getCurrent().getName();
	}

	/** Taps the middle of a view, or with move > 0 rubs it sideways. */
	static void touch(View view, int move) {
		// All events share the down time t and are spaced by event time. For move 40, the moves go
		// to x+40, x+80 and x+120, and the finger lifts at x+120 at t+200. With move 0 the loop is
		// skipped: only down and up, a tap.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; move > 0 && i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + i * move, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 3 * move, y, 0));
	}

	/** Drags with a finger on the screen from the middle of one view to the middle of another. */
	static void drag(Activity activity, View from, View to) {
		// The middle points are turned into screen coordinates and sent to the decor view, so the
		// window routes them to whatever view lies under the finger. Four moves take quarter
		// steps: for dx = 100, x+25, +50, +75 and +100, lifting at t+250.
		int[] a = new int[2], b = new int[2];
		from.getLocationOnScreen(a);
		to.getLocationOnScreen(b);
		float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f;
		float dx = b[0] + to.getWidth() / 2f - x, dy = b[1] + to.getHeight() / 2f - y;
		View screen = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	static String latestAlert() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Gives null both when no dialog was made and when the latest one is no longer showing, so
		// a runUntil poll sees the message only while it is up.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void theTalkzillaButtonAndMenuOpenThePetScreenOnceItHasHatched() {
		Activity dashboard = host.logIn("40721000301");
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaTutorialActivity.class, 5000));
		// The tutorial is finished directly rather than through close_button, and the pet screen
		// must still follow.
		host.top().finish();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		assertEquals("3xBABYIdle01_BABYIdle02", state());
		host.top().finish();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));
		dashboard.findViewById(R.id.btn_dialpad).performClick();
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));
		// The MENU_TALKZILLA item of the dialpad opens the pet too, and finishing the pet returns
		// to the dialpad.
		shadowOf(host.top()).clickMenuItem(MySherlockActivity.MENU_TALKZILLA);
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		host.top().finish();
		assertTrue(host.runUntilTop(DialpadActivity.class, 5000));

		// as in a process where the log-in has not set the pet up yet
		StateMachine.getInstance().setCurrent(null);
		shadowOf(host.top()).clickMenuItem(MySherlockActivity.MENU_TALKZILLA);
		// With no current state the item must not open the pet. After 500 the dialpad stays on top
		// and the talkzilla_not_initialized toast shows.
		host.runFor(500);
		assertTrue(host.top() instanceof DialpadActivity);
		assertEquals(dashboard.getString(R.string.talkzilla_not_initialized), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeTapsOnTheEggHatchItIntoABabyPet() {
		// This account's pet has not hatched, so the button opens TalkzillaBornActivity. The taps
		// are sent only once the egg's intro state is current. After the tutorial opens, the user
		// must be marked born at stage 0.
		host.logIn("40721000201").findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaBornActivity.class, 5000));
		View egg = host.top().findViewById(R.id.animation_view);
		assertTrue(host.runUntil(() -> state().equals("3xEGGIntro"), 10000));
		for (int i = 0; i < 3; i++) {
			touch(egg, 0);
		}
		assertTrue(host.runUntilTop(TalkzillaTutorialActivity.class, 20000));
		assertEquals("3xBABYIdle01_BABYIdle02", state());
		assertTrue(WoowTalkService.GetService().getCurrentUser().isTzBorn());
		assertEquals(0, WoowTalkService.GetService().getCurrentUser().getLastKnownStage());
	}

	@Test
	public void thePetPlaysReactsToTapsAndRubsAndShowsTheCountersFromTheServer() throws Exception {
		Activity pet = openPet(host, "40721000301");
		// Starting counters for this account: 100 cookies and 5 invitations.
		assertEquals("x 100", text(pet, R.id.cookies_text));
		assertEquals("x 5", text(pet, R.id.invitations_text));
		// another device of the account spends 40 cookies: the next refresh shows it
		spend("40721000301", 40);
		// the idle text shows and is cleared again
		assertTrue(host.runUntil(() -> text(pet, R.id.animation_text).length() > 0, 5000));
		assertTrue(host.runUntil(() -> text(pet, R.id.animation_text).isEmpty(), 10000));

		// After a tap the test accepts any of four states. The rub with move 40 must give exactly
		// the laughing state.
		touch(pet.findViewById(R.id.animation_view), 0);
		assertTrue(Arrays.asList("BABYFeedMeIntro_3xBABYFeedMe01_BABYFeedMe02", "BABYCryingIntro_5xBABYCryingBase",
				"BABYSleep01_BABYSleep02_5xBABYSleep03", "3xBABYPlayingBallThrow_BABYPlayingBallBetween_BABYPlayingBallSpin")
				.contains(state()));
		touch(pet.findViewById(R.id.animation_view), 40);
		assertEquals("BABYLoughingIntro_3xBABYLoughingBase", state());
		// once its sheets have played, the pet goes back to idle
		assertTrue(host.runUntil(() -> state().equals("3xBABYIdle01_BABYIdle02"), 20000));
		// x 60 is the 100 cookies less the 40 spent by spend earlier.
		assertTrue(host.runUntil(() -> text(pet, R.id.cookies_text).equals("x 60"), 20000));
	}

	/** Spends points of the account as another of its devices would. */
	static void spend(String number, double points) throws Exception {
		// PUTs a Number holding the points to the use-points URL with the account number appended,
		// through RESTfullClient.getClient(). A malformed URL or a failed call throws, failing the
		// test.
		Number n = new Number();
		n.setNumber(points);
		RESTfullClient.getClient().PUT(n, new URL(DialerApplication.getInstance().getUsePointsURL() + number), Number.class);
	}

	@Test
	public void aCookieDraggedOntoThePetIsEatenAndItsPointsUsed() {
		Activity pet = openPet(host, "40721000301");
		// 120 for 200 of 250 points means a full bar of 150, so the 60 here matches 100 points
		// used before feeding.
		assertEquals(60, lifeline(pet, 0).findViewById(R.id.progress_bar).getLayoutParams().width);
		drag(pet, pet.findViewById(R.id.cookie_icon), pet.findViewById(R.id.animation_view));
		// Chewing starts as soon as the drag ends. The counter reaching "x 0" while visible, with
		// 200 points used, shows all 100 cookies went in one feed.
		assertEquals("3xBABYChewing", state());
		assertEquals("Baby", text(pet, R.id.current_stage));
		assertEquals("Junior", text(pet, R.id.next_stage));
		assertTrue(host.runUntil(() -> pet.findViewById(R.id.progress_bar).getLayoutParams().width > 0, 10000));
		assertTrue(host.runUntil(() -> text(pet, R.id.cookies_text).equals("x 0")
				&& pet.findViewById(R.id.cookies_text).getVisibility() == View.VISIBLE, 10000));
		assertEquals(200, WoowTalkService.GetService().getCurrentUser().getTzPointsUsed(), 0);
		// once eaten, the baby's lifeline shows 200 of its 250 points
		assertTrue(host.runUntil(() -> lifeline(pet, 0).findViewById(R.id.progress_bar).getLayoutParams().width == 120, 20000));
		assertEquals("3xBABYIdle01_BABYIdle02", state());
	}

	/** The lifeline menu's row for a stage, as its list shows it. */
	static View lifeline(Activity pet, int stage) {
		// Builds a fresh row through the adapter with a null convertView, so callers poll it to
		// see changes.
		ListView list = menu(pet, "LEFT");
		return list.getAdapter().getView(stage, null, list);
	}

	/** The list of the pet screen's sliding menu on the side, "LEFT" or "RIGHT". */
	static ListView menu(Activity pet, String side) {
		// Fragments are found by an id equal to the side's hashCode. Any string other than the
		// ones the screen used gives a null fragment and a NullPointerException here.
		return ((ListFragment) ((FragmentActivity) pet).getSupportFragmentManager().findFragmentById(side.hashCode())).getListView();
	}

	/** Feeds the pet of an account whose points reach the next stage, until the level-up screen. */
	private Activity levelUp() {
		// This account has enough points for one feed to pass the stage's limit. The pet activity
		// is returned, while the level-up screen is on top.
		Activity pet = openPet(host, "40721000302");
		drag(pet, pet.findViewById(R.id.cookie_icon), pet.findViewById(R.id.animation_view));
		assertTrue(host.runUntilTop(AdvanceNextLevelActivity.class, 20000));
		assertEquals(pet.getString(R.string.discount_awarded_10), text(host.top(), R.id.description));
		return pet;
	}

	@Test
	public void eatingPastTheStagesLimitAnnouncesTheNextLevelAndThePetGoesOnThere() {
		Activity pet = levelUp();
		host.top().findViewById(R.id.close_button).performClick();
		// the junior's sheets are not on the device yet: the pet asks to download them
		assertTrue(host.runUntilTop(TalkzillaAskDownloadActivity.class, 10000));
		// The old pet screen is destroyed by the time the download question shows. The state
		// machine has already moved to the junior's idle state, and the user to stage 1.
		assertTrue(pet.isDestroyed());
		assertEquals("3xJUNIORIdle01_JUNIORIdle02", state());
		assertEquals(1, WoowTalkService.GetService().getCurrentUser().getLastKnownStage());
	}

	@Test
	public void leavingTheLevelUpScreenWithBackStillLetsTheDownloadPromptShow() {
		levelUp();
		// Leaving with back instead of close_button must still lead to the download question.
		host.top().onBackPressed();
		assertTrue(host.runUntilTop(TalkzillaAskDownloadActivity.class, 10000));
	}

	@Test
	public void thePetsSoundsPlayWhenTheUserHasSoundOnAndNotWhenOff() {
		openPet(host, "40721000301");
		assertTrue(host.runUntil(() -> pool().wasResourcePlayed(R.raw.talkzilla_baby_idle), 15000));
		host.top().finish();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));
		Activity dashboard = host.top();

		// Sound is turned off through Settings, the notification preference and sound_switch. Both
		// screens are finished to return to the Dashboard.
		dashboard.findViewById(R.id.btn_settings).performClick();
		assertTrue(host.runUntilTop(SettingsActivity.class, 5000));
		SettingsActivity settings = (SettingsActivity) host.top();
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(SettingsActivity.PREF_NOTIFICATION));
		assertTrue(host.runUntilTop(NotificationsActivity.class, 5000));
		((CompoundButton) host.top().findViewById(R.id.sound_switch)).setChecked(false);
		host.top().finish();
		settings.finish();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));

		// clearPlayed forgets the plays from before, so only sounds after the switch count.
		pool().clearPlayed();
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		touch(host.top().findViewById(R.id.animation_view), 0);
		assertTrue(host.runUntil(() -> state().equals("3xBABYIdle01_BABYIdle02"), 20000));
		for (int sound : new int[] { R.raw.talkzilla_baby_idle, R.raw.talkzilla_baby_feed_me, R.raw.talkzilla_baby_crying,
				R.raw.talkzilla_baby_sleep, R.raw.talkzilla_baby_playing_ball_throw }) {
			assertFalse(pool().wasResourcePlayed(sound));
		}
	}

	private static ShadowSoundPool pool() {
		// Reads the SoundPool from the private field mSounds of the SoundHandler singleton by
		// reflection. A rename of that field breaks every sound check.
		return shadowOf((SoundPool) ReflectionHelpers.getField(SoundHandler.getInstance(), "mSounds"));
	}

	@Test
	public void aFeedTheServerRefusesGivesTheCookiesBackAndNoNetworkNoFeed() throws Exception {
		Activity pet = openPet(host, "40721000301");
		// after the screen's first refresh, another device of the account spends the cookies
		host.runFor(7000);
		spend("40721000301", 100);

		drag(pet, pet.findViewById(R.id.cookie_icon), pet.findViewById(R.id.animation_view));
		String error = pet.getString(R.string.use_points_error);
		assertTrue(host.runUntil(() -> error.equals(latestAlert()), 10000));
		// shown in the pet screen's window: a device refuses a dialog without one
		assertNotNull(ShadowAlertDialog.getLatestDialog().getWindow().getAttributes().token);
		// The refused feed must leave the user's balance at 100, as before the drag.
		assertEquals(100, WoowTalkService.GetService().getCurrentUser().getTzCurrentBalance(), 0);
		ShadowAlertDialog.getLatestDialog().dismiss();

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a touch down on the cookie alone must bring up talkzilla_no_net,
		// before any drag.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		long t = SystemClock.uptimeMillis();
		View cookie = pet.findViewById(R.id.cookie_icon);
		cookie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(pet.getString(R.string.talkzilla_no_net), latestAlert());
	}
}
