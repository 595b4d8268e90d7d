/*
 * Drives the engine's Java API end to end under Robolectric and checks the order of its listener
 * callbacks. listener builds a dynamic proxy for any listener interface; the proxy appends each
 * call to events and captures the logged jid and the call object. engineRuns drains the main
 * looper, where the callbacks are delivered. The call test places a call, lets simulated time pass
 * until the callee answers, then hangs up and checks the events of each phase.
 */
package com.velvevel.talk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.ICallSessionListener;
import com.velvevel.talk.api.listeners.IMediaEngineListener;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's Java layer on the engine stand-in: login, and a call from placing to hanging up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WoowTalkTest {

	/**
	 * Each entry is a callback name, followed by its last argument when that is an enum, for
	 * example "OnSessionStateChanged IN_PROGRESS".
	 */
	private final List<String> events = new ArrayList<>();
	private IJid loggedJid;
	private ICallInstance call;
	private IWoowTalk talk;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new engine instance and a fresh events list, so callbacks from one test
		// do not end up in another's assertions.
		talk = WoowTalkFactory.GetNewInstance(RuntimeEnvironment.getApplication());
		talk.AddListener(listener(IWoowTalkListener.class));
	}

	/** Records each callback with its last argument when that is an enum; joins the call's listeners as the app does. */
	private <T> T listener(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			// equals and hashCode are answered by identity, so the engine can store and remove
			// these proxies in its listener collections. Every other method returns null, which
			// suits the void callbacks.
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "OnLoginCompleted":
				loggedJid = (IJid) args[0];
				break;
			case "OnCallCreate":
				call = (ICallInstance) args[0];
				// Attaching inside OnCallCreate catches the call's own events from its start.
				call.AddListener(listener(ICallInstanceListener.class));
				break;
			case "OnCallInitiate":
				// The sessions are reached only once the call is initiated, so their listeners are
				// attached at that point.
				for (ICallSession session : ((ICallInstance) args[0]).GetSessions().values())
					session.AddListener(listener(ICallSessionListener.class));
				break;
			}
			// args is null for a method without parameters.
			Object last = args == null ? null : args[args.length - 1];
			events.add(method.getName() + (last instanceof Enum ? " " + last : ""));
			return null;
		}));
	}

	private void engineRuns() {
		// Runs only the tasks due on the main looper at the current simulated time, so delayed
		// engine events stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginCompletesWithTheJid() {
		talk.Login("40721000111@sip.localhost", "secret", true);
		engineRuns();

		assertEquals(Arrays.asList("OnLoginCompleted"), events);
		assertEquals("40721000111@sip.localhost", loggedJid.BareJidStr());
		assertEquals("40721000111", loggedJid.Node());
		assertTrue(talk.UserLoggedIn());
	}

	@Test
	public void placedCallRunsUntilHangup() {
		IMediaEngine media = talk.GetMediaEngine();
		media.AddListener(listener(IMediaEngineListener.class));
		media.SetSipDomain("sip.localhost");
		IJid to = talk.GetFactory().CreateIJid();
		to.SetJidStr("+15551234567@" + media.GetSipDomain());

		assertTrue(media.PlaceCall(to, false));
		engineRuns();
		assertEquals(Arrays.asList("OnCallCreate", "OnCallInitiate", "OnSessionStateChanged RINGING_WITH_MEDIA"), events);
		// the callee answers after the call has rung a while
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The answer is the fourth event, after the three that placing the call produced.
		assertEquals("OnSessionStateChanged IN_PROGRESS", events.get(3));

		assertEquals("+15551234567", call.GetConferenceJid().Node());

		// Cleared so that the hangup assertion sees only the events that Hangup causes.
		events.clear();
		call.Hangup();
		engineRuns();
		assertEquals(Arrays.asList("OnSessionHangup HANGUP_SUCCESS", "OnCallDestroy"), events);
	}
}
