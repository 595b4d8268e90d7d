/*
 * Tests the pet screen's achievements menu, the contacts ranking, the first-visit tutorial and the
 * icons that open other screens. Tests log in through AppHost with accounts whose points come from
 * the host's webService, and open the pet either with TalkzillaTest.openPet or from the Dashboard.
 * setUp applies asOnADevice so bitmaps and sounds behave as in TalkzillaTest. The ranking test
 * seeds AddressBookProvider contacts and web service accounts before the pet is opened.
 */
package com.zalvino.talkzilla.views;

import static com.zalvino.talkzilla.views.TalkzillaTest.menu;
import static com.zalvino.talkzilla.views.TalkzillaTest.openPet;
import static com.zalvino.talkzilla.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvino.talkzilla.AppHost;
import com.zalvino.talkzilla.DeviceShadows;
import com.zalvino.talkzilla.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import addressbook.AddressBookProvider;

/** The pet screen's achievements menu, ranking, tutorial and icons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceShadows.Surface.class, DeviceShadows.Sounds.class })
public class TalkzillaMenusTest {

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() {
		TalkzillaTest.asOnADevice();
	}

	@Test
	public void theAchievementsMenuListsTheServersAchievementsAndOneOpensItsDetails() {
		Activity pet = openPet(host, "40721000301");
		pet.findViewById(R.id.achievement_button).performClick();
		// The menu's rows are not there at once, so the count is polled until it is 3. Rows are
		// then built through getView with a null convertView, so each reflects the adapter's data
		// at that call.
		assertTrue(host.runUntil(() -> menu(pet, "RIGHT").getAdapter().getCount() == 3, 10000));
		ListView list = menu(pet, "RIGHT");
		View first = list.getAdapter().getView(0, null, list);
		// 100 points used: the first cookie is had, the junior and the monster not yet
		assertEquals("Yummy!", text(first, R.id.text1));
		assertEquals(View.VISIBLE, first.findViewById(R.id.status_image).getVisibility());
		// An achievement not yet had keeps its status image INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.status_image).getVisibility());
		list.performItemClick(first, 0, 0);
		assertTrue(host.runUntilTop(AchievementDetailsActivity.class, 5000));
		assertEquals("Feed Talkzilla its first cookie", text(host.top(), R.id.text_details));
	}

	@Test
	public void agreeingToTheRankingListsTheContactsThatTakePartByPoints() {
		// Only 304 and 305 get accounts. The contacts store the numbers formatted with spaces and
		// a "+40", while the accounts use bare digits. Dan's 999 has no account at all.
		host.webService.createAccount("40721000304");
		host.webService.createAccount("40721000305");
		AddressBookProvider.addContact(RuntimeEnvironment.getApplication(), "Bob", "+40 721 000 304");
		AddressBookProvider.addContact(RuntimeEnvironment.getApplication(), "Carol", "+40 721 000 305");
		AddressBookProvider.addContact(RuntimeEnvironment.getApplication(), "Dan", "+40 721 000 999");
		Activity pet = openPet(host, "40721000301");
		pet.findViewById(R.id.icon_tz_rank).performClick();
		assertTrue(host.runUntilTop(TalkzillaRankQuestionActivity.class, 5000));
		host.top().findViewById(R.id.agree_button).performClick();
		assertTrue(host.runUntilTop(TalkzillaRankActivity.class, 10000));
		Activity rank = host.top();
		ListView list = (ListView) rank.findViewById(android.R.id.list);
		assertTrue(host.runUntil(() -> list.getAdapter() != null, 10000));
		// Carol's account does not take part, Dan has none
		assertEquals(2, list.getAdapter().getCount());
		// Rows come highest points first: Bob with 520 above the user's own row, labelled
		// me_label, with 200.
		View bob = list.getAdapter().getView(0, null, list), me = list.getAdapter().getView(1, null, list);
		assertEquals("Bob", text(bob, R.id.text1));
		assertEquals("520", text(bob, R.id.text2));
		assertEquals(rank.getString(R.string.me_label), text(me, R.id.text1));
		assertEquals("200", text(me, R.id.text2));

		// agreed once, the rank icon goes straight to the ranking
		rank.finish();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		pet.findViewById(R.id.icon_tz_rank).performClick();
		assertTrue(host.runUntilTop(TalkzillaRankActivity.class, 5000));
	}

	@Test
	public void theTutorialShowsOnTheFirstVisitAndTheIconsOpenTheirScreens() {
		Activity dashboard = host.logIn("40721000301");
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaTutorialActivity.class, 5000));
		host.top().findViewById(R.id.close_button).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		Activity pet = host.top();
		// icons and screens are parallel arrays: icon i must open screens[i]. The cookie icon and
		// the info icon both open HowtoGetCookiesActivity. Each screen is finished, and the pet
		// must be back on top before the next icon is tried.
		int[] icons = { R.id.cookie_icon, R.id.icon_tz_info, R.id.icon_tz_egg, R.id.show_messages_btn };
		Class<?>[] screens = { HowtoGetCookiesActivity.class, HowtoGetCookiesActivity.class, InviteFriendActivity.class,
				ThreadMessagesActivity.class };
		for (int i = 0; i < icons.length; i++) {
			pet.findViewById(icons[i]).performClick();
			Class<?> screen = screens[i];
			// The loop variable is copied into screen because the lambda needs an effectively
			// final value. The simple name labels which icon failed.
			assertTrue(screen.getSimpleName(), host.runUntil(() -> host.top().getClass() == screen, 5000));
			host.top().finish();
			assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		}
		pet.finish();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));
		// no tutorial on the next visit
		dashboard.findViewById(R.id.btn_talkzilla).performClick();
		assertTrue(host.runUntilTop(TalkzillaActivity.class, 5000));
		// runFor(1000) gives a tutorial that would open late time to appear. The pet must still be
		// on top afterwards.
		host.runFor(1000);
		assertTrue(host.top() instanceof TalkzillaActivity);
		host.top().finish();
		assertTrue(host.runUntilTop(Dashboard.class, 5000));
	}
}
