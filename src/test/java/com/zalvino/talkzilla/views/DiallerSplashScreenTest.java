package com.zalvino.talkzilla.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the manifest's launcher, with no stored account. */
@RunWith(RobolectricTestRunner.class)
public class DiallerSplashScreenTest {

	@Test
	public void launcherWithNoStoredAccountHandsOverToSignup() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(DiallerSplashScreen.class.getName(), launch.getComponent().getClassName());

		Activity splash = Robolectric.buildActivity(DiallerSplashScreen.class, launch).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SignupTabsPager.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity signup = Robolectric.buildActivity(SignupTabsPager.class, next).setup().get();
		assertTrue(signup.getWindow().getDecorView().isShown());
	}
}
