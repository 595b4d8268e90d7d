/*
 * Drives the whole app through AppHost: it launches, watches until the screens settle, optionally
 * signs up with the number in the start.signup property, then renders the top activity's decor
 * view to a PNG. watch polls through host.runUntil. The shown, printed and shownAt fields carry
 * the screen being watched from one poll to the next, so each screen is printed exactly once.
 */
package com.zalvino.talkzilla;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.zalvino.talkzilla.views.Dashboard;
import com.zalvino.talkzilla.views.SignupTabsPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: runs the app under Robolectric from the manifest's launcher, on the web
 * service and address book stand-ins, prints each screen it reaches with its visible texts, and
 * saves the last one as target/start.png. With -Dstart.signup=<international number> it signs up
 * with that number on the sign-in screen, as a user would, which logs in. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Rule
	public final AppHost host = new AppHost();
	private Activity shown;
	private boolean printed;
	private long shownAt;

	@Test
	public void start() throws Exception {
		host.launch();
		// The predicate never holds, so this watch ends only after the top screen has stayed the
		// same for 3 s, or when runUntil's 60 s limit is reached.
		watch(activity -> false, 3000);
		String number = System.getProperty("start.signup");
		// Signs up only if the app settled on SignupTabsPager; on any other screen the property is
		// ignored.
		if (number != null && host.top() instanceof SignupTabsPager) {
			System.out.println("start: signing up " + number);
			((EditText) host.top().findViewById(R.id.phone_number)).setText(number);
			host.top().findViewById(R.id.signup_button).performClick();
			watch(activity -> activity instanceof Dashboard, 30000);
		}
		save(host.top());
	}

	interface Until {
		boolean reached(Activity top);
	}

	/** Runs the app, printing each screen once it has shown for a moment, until the screens stay quiet. */
	private void watch(Until until, long quietMillis) {
		host.runUntil(() -> {
			long now = System.currentTimeMillis();
			if (host.top() != shown) {
				// A screen that left before its 500 ms were up is printed now, so short-lived
				// screens still appear in the output.
				if (shown != null && !printed) {
					print();
				}
				shown = host.top();
				shownAt = now;
				printed = false;
			} else if (!printed && now - shownAt > 500) {
				print();
			}
			// The watch never ends before the current screen is printed. For example, with
			// quietMillis 3000, a screen shown at t=0 prints after 500 ms and, unless until
			// matches, ends the watch after 3000 ms.
			return printed && (until.reached(shown) || now - shownAt > quietMillis);
		}, 60000);
	}

	private void print() {
		System.out.println("start: screen " + shown.getClass().getSimpleName() + " " + AppHost.visibleTexts(shown));
		printed = true;
	}

	private void save(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor must already have a nonzero size, or createBitmap throws. The target directory
		// must exist for the FileOutputStream.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: saved target/start.png of " + activity.getClass().getSimpleName());
	}
}
