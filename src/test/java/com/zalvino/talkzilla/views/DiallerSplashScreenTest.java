/*
 * Launches the app with no signed-in user and checks that the splash screen destroys itself and
 * hands over to the visible sign-up pager within five seconds.
 */
package com.zalvino.talkzilla.views;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvino.talkzilla.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the manifest's launcher, on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class DiallerSplashScreenTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theLauncherOnAFreshInstallHandsOverToSignIn() {
		Activity splash = host.launch();
		assertTrue(splash instanceof DiallerSplashScreen);

		assertTrue(host.runUntilTop(SignupTabsPager.class, 5000));
		assertTrue(splash.isDestroyed());
		assertTrue(host.top().getWindow().getDecorView().isShown());
	}
}
