/*
 * A JUnit rule that acts as the device around the app in Robolectric tests. It keeps its own stack
 * of activity controllers, plus maps from each activity to its start intent and its caller. start
 * pushes onto the stack; close pops, hands any result back and resumes the activity below. step is
 * the one place where the app's requests are served: it advances the looper, then drains
 * ShadowApplication's queues of started and stopped services and started activities, and closes
 * activities that are finishing. runUntil, runUntilTop and runFor all loop over step, so tests
 * wait by polling a condition.
 */
package com.zalvino.talkzilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Settings;
import com.zalvino.talkzilla.utils.Utility;
import com.zalvino.talkzilla.views.Dashboard;
import com.zalvino.talkzilla.views.SignupTabsPager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import addressbook.AddressBookProvider;
import webservice.WebService;

/**
 * Plays the device's part for the app under Robolectric, and no more: it starts the web service
 * and address book stand-ins, creates a service when the app starts one and destroys it when the
 * app stops it, launches the activity that the app starts next (handing a result back to the
 * activity that asked for one), closes the activities that finish, and runs the main looper while
 * the app's own threads work.
 */
public class AppHost extends ExternalResource {

	/**
	 * Looper time advanced per step. The real time slept per step is a fifth of it, 10 ms, which
	 * gives the app's threads time to run.
	 */
	private static final long STEP_MILLIS = 50;

	public final WebService webService = WebService.start();
	private Application application;
	private ShadowApplication shadowApplication;
	/**
	 * The last entry is the top activity.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<Activity, Intent> startIntents = new HashMap<>();
	/**
	 * Both maps are keyed by activity instance; rotate moves the entries to the recreated
	 * instance, so results still reach the right caller.
	 */
	private final Map<Activity, Activity> callers = new HashMap<>();
	/**
	 * One controller per service class, so a second start reaches the existing service through
	 * startCommand instead of creating another one.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** After an activity's moveTaskToBack, until the next launch: no activity of the task resumes. */
	private boolean inBackground;
	/** The intents the app handed to the platform's activities, which the host does not open. */
	public final List<Intent> platformIntents = new ArrayList<>();

	@Override
	protected void before() {
		application = RuntimeEnvironment.getApplication();
		shadowApplication = shadowOf(application);
		// the database that an earlier test's process left open is not this install's
		Utility.close();
		webService.reset();
		// the Facebook SDK's Graph requests go to the web service stand-in, never to Facebook
		Settings.setFacebookDomain(webService.facebookDomain());
		Robolectric.setupContentProvider(AddressBookProvider.class, "com.android.contacts");
	}

	@Override
	protected void after() {
		close();
	}

	/** Opens the manifest's launcher activity. */
	public Activity launch() {
		// A launch brings the task to the foreground again.
		inBackground = false;
		return start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()), null);
	}

	/**
	 * From the app's start, logs in on the sign-in screen with a new account for the number, as a
	 * user would; returns the Dashboard that the log-in opens.
	 */
	public Activity logIn(String number) {
		// The account is created on the web service first, so the password can be typed in as a
		// returning user would.
		String password = webService.createAccount(number);
		launch();
		// runUntilTop keeps stepping, so any activities the launcher activity starts are opened in
		// turn until the sign-in screen is on top.
		if (!runUntilTop(SignupTabsPager.class, 5000)) {
			throw new AssertionError("no sign-in screen but " + top());
		}
		((EditText) top().findViewById(R.id.username)).setText(number);
		((EditText) top().findViewById(R.id.password)).setText(password);
		// The click goes through LoginFragment to SignupTabsPager.login. The Dashboard appears
		// only after the login broadcast, hence the longer wait.
		top().findViewById(R.id.login_button).performClick();
		if (!runUntilTop(Dashboard.class, 20000)) {
			throw new AssertionError("no Dashboard after the log-in but " + top());
		}
		return top();
	}

	/** Opens an activity as the app's own startActivity would. */
	public Activity start(Intent intent) {
		// The current top counts as the caller, so a result set by the new activity comes back to
		// it.
		return start(intent, top());
	}

	/** Recreates the activity on top, as turning the device does. */
	public Activity rotate() {
		Activity turned = top();
		// recreate replaces the controller's activity, so top() returns the new instance while
		// turned still holds the old one.
		stack.get(stack.size() - 1).recreate();
		startIntents.put(top(), startIntents.remove(turned));
		callers.put(top(), callers.remove(turned));
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app until the condition holds; false if it does not within the time. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before the first step, so a condition that already holds
		// returns at once without running the app.
		while (!condition.getAsBoolean()) {
			// The timeout counts wall-clock time, not looper time; each step advances the looper
			// by 50 ms and sleeps about 10 ms.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Runs the app until the given activity class is on top. */
	public boolean runUntilTop(Class<? extends Activity> activity, long timeoutMillis) {
		return runUntil(() -> top() != null && top().getClass() == activity, timeoutMillis);
	}

	public void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition turns true only after the wall-clock time has passed; the extra second
		// keeps the timeout from ending the wait first.
		runUntil(() -> System.currentTimeMillis() > end, millis + 1000);
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type);
		// null when no service of that class is running.
		return controller == null ? null : (T) controller.get();
	}

	/** Destroys what is still open, as the device does when the app's process ends. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			// Only the top activity can be resumed, so only it is paused and stopped; the ones
			// below were stopped when they were covered.
			if (i == stack.size() - 1) {
				controller.pause().stop();
			}
			controller.destroy();
		}
		stack.clear();
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		// Lets the tasks posted by the destroy callbacks run before the next test starts.
		shadowOf(Looper.getMainLooper()).idle();
		// the database stays open: closed under an app thread's transaction (the device ends the
		// threads with the process), it would leave that transaction to lock the next launch out
	}

	/** The app's string. */
	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The text of the activity's TextView with that id. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the TextView with that id in the view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts that the top screen shows, the action bar's included. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so the walk stops there.
		if (!view.isShown()) {
			return;
		}
		// Empty texts, such as an empty EditText, are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
		// the task went to the background: its top activity stops, as the device's launcher covers it
		if (!inBackground && top() != null && shadowOf(top()).isTaskMovedToBack()) {
			inBackground = true;
			// Only a resumed top is paused and stopped here, so the activity never gets paused
			// twice.
			if (top().isResumed()) {
				stack.get(stack.size() - 1).pause().stop();
			}
		}
		try {
			// Real time for the app's own threads to work, on top of the simulated looper time.
			Thread.sleep(STEP_MILLIS / 5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Intent intent;
		// Services are handled before activities, so a service started in the same step as an
		// activity already exists when that activity is created.
		while ((intent = shadowApplication.getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = shadowApplication.getNextStoppedService()) != null) {
			stopService(intent.getComponent().getClassName());
		}
		// A copy is iterated because stopService removes entries from the map.
		for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				stopService(controller.get().getClass().getName());
			}
		}
		while ((intent = shadowApplication.getNextStartedActivity()) != null) {
			// an intent for no component of the app's (a phone call, say) goes to the platform
			if (intent.getComponent() == null) {
				platformIntents.add(intent);
			} else {
				// Each activity started in the same step takes the previous one as its caller,
				// because top() changes after every start.
				start(intent, top());
			}
		}
		// Walked from the top down, so removing an entry does not shift the indexes still to be
		// visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				close(i);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> controller = services.get(type);
			if (controller == null) {
				controller = Robolectric.buildService(type, intent).create();
				services.put(type, controller);
			}
			// Every start, first or not, delivers onStartCommand with the new intent.
			controller.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void stopService(String className) {
		// Matched by class name, because a stopped intent provides only the component's name; a
		// stop for a service that is not running does nothing.
		services.entrySet().removeIf(entry -> {
			if (entry.getKey().getName().equals(className)) {
				entry.getValue().destroy();
				return true;
			}
			return false;
		});
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent, Activity caller) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// With CLEAR_TOP, the lowest instance of the class and everything above it are closed,
			// and a new instance is started. For example, with stack [A, B, C], starting B closes
			// C and B and pushes a new B whose caller is A.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = 0; i < stack.size(); i++) {
					if (stack.get(i).get().getClass() == type) {
						while (stack.size() > i) {
							close(stack.size() - 1);
						}
						caller = top();
						break;
					}
				}
			}
			// Only a resumed top is covered; one that is already paused, as in the background, is
			// neither paused nor stopped here.
			ActivityController<? extends Activity> covered = stack.isEmpty() || !top().isResumed() ? null : stack.get(stack.size() - 1);
			if (covered != null) {
				covered.pause();
			}
			// create runs onCreate, where the activity may already call finish.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			// as on the device, an activity that finishes in its onCreate is neither started nor resumed
			if (!controller.get().isFinishing()) {
				controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			}
			stack.add(controller);
			startIntents.put(controller.get(), intent);
			if (caller != null) {
				callers.put(controller.get(), caller);
			}
			// The covered activity is stopped only after the new one is visible, following the
			// platform's order: pause the old one, start the new one, stop the old one.
			if (covered != null) {
				covered.stop();
			}
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes the activity at index i; when it was on top, the one below comes back with its result. */
	private void close(int i) {
		ActivityController<? extends Activity> controller = stack.remove(i);
		Activity activity = controller.get();
		// After the removal, i equals the new size exactly when the removed entry was the top.
		boolean wasTop = i == stack.size();
		if (wasTop && activity.isResumed()) {
			controller.pause().stop();
		}
		controller.destroy();
		Activity caller = callers.remove(activity);
		Intent startIntent = startIntents.remove(activity);
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			// A result is delivered only to a caller directly below, and only when one was set. A
			// plain finish, with RESULT_CANCELED and no data, delivers nothing.
			if (caller == below.get() && (shadowOf(activity).getResultIntent() != null
					|| shadowOf(activity).getResultCode() != Activity.RESULT_CANCELED)) {
				shadowOf(caller).receiveResult(startIntent, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			// In the background, the activity below stays stopped.
			if (!inBackground) {
				below.restart().resume();
			}
		}
	}
}
