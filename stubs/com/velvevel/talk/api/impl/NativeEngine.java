/*
 * Stand-in for the native engine libwoowtalk, which cannot be had here. Its jni classes are
 * instrumented by Robolectric (instrumentedPackages=com.velvevel.talk.api.jni), so every native
 * returns 0, false or null, except the ones the app reaches: the shadows below give those their
 * engine's work in Java (handles, jids, login state, calls and their sessions) and fire the
 * callbacks the engine would, posted on the looper of the thread that allocated the engine.
 * It lives in this package to call the protected Signal methods of the *Impl classes.
 */
package com.velvevel.talk.api.impl;

import android.os.Handler;
import android.os.Looper;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.jni.ICallInstanceNative;
import com.velvevel.talk.api.jni.ICallSessionNative;
import com.velvevel.talk.api.jni.IFactoryNative;
import com.velvevel.talk.api.jni.IJidNative;
import com.velvevel.talk.api.jni.IMediaEngineNative;
import com.velvevel.talk.api.jni.IWoowTalkNative;
import com.velvevel.talk.api.jni.NativeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

public class NativeEngine {

	/** One engine per Alloc: its listener object, its media engine and its login state. */
	static class Engine {
		WoowTalkImpl talk;
		long mediaHandle;
		MediaEngineImpl mediaEngine;
		String sipDomain;
		boolean loggedIn;
		Handler handler;
	}

	/** One placed call, with its single session and its conference jid. */
	static class Call {
		Engine engine;
		long sessionHandle;
		long conferenceJid;
		CallInstanceImpl instance;
		CallSessionImpl session;
		boolean muted;
		boolean hungUp;
		final StringBuilder dtmf = new StringBuilder();
	}

	/** How long a placed call rings before the callee answers. */
	static final long RING_MILLIS = 1000;

	private static long lastHandle;
	private static final Map<Long, Engine> engines = new HashMap<>();
	private static final Map<Long, Engine> mediaEngines = new HashMap<>();
	private static final Map<Long, Call> calls = new HashMap<>();
	private static final Map<Long, CallSessionImpl> sessions = new HashMap<>();
	private static final Map<Long, String> jids = new HashMap<>();

	private static synchronized long newHandle() {
		return ++lastHandle;
	}

	private static synchronized long newJid(String jid) {
		long handle = newHandle();
		jids.put(handle, jid);
		return handle;
	}

	private static synchronized String jid(long handle) {
		String jid = jids.get(handle);
		return jid == null ? "" : jid;
	}

	@Implements(value = IWoowTalkNative.class, isInAndroidSdk = false)
	public static class ShadowWoowTalkNative {

		@Implementation
		protected static long Alloc(IWoowTalk woowTalk) {
			Engine engine = new Engine();
			engine.talk = (WoowTalkImpl) woowTalk;
			engine.mediaHandle = newHandle();
			Looper looper = Looper.myLooper();
			engine.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
			long handle = newHandle();
			synchronized (NativeEngine.class) {
				engines.put(handle, engine);
				mediaEngines.put(engine.mediaHandle, engine);
			}
			return handle;
		}

		@Implementation
		protected static long GetMediaEngine(long jHandle) {
			return engines.get(jHandle).mediaHandle;
		}

		@Implementation
		protected static boolean SetXMPPDumpToFile(long jHandle, String filePath) {
			return true;
		}

		@Implementation
		protected static boolean SetLogToFile(long jHandle, String filePath) {
			return true;
		}

		@Implementation
		protected static boolean SetConnectionServer(long jHandle, String host, int port) {
			return true;
		}

		@Implementation
		protected static long GetFactory(long jHandle) {
			return jHandle;
		}

		@Implementation
		protected static void Login(long jHandle, String jid, String password, boolean retrieveContactInfo) {
			final Engine engine = engines.get(jHandle);
			engine.loggedIn = true;
			final long loggedJid = newJid(jid);
			engine.handler.post(() -> engine.talk.SignalOnLoginCompleted(loggedJid));
		}

		@Implementation
		protected static boolean UserLoggedIn(long jHandle) {
			return engines.get(jHandle).loggedIn;
		}

		@Implementation
		protected static boolean Logout(long jHandle) {
			final Engine engine = engines.get(jHandle);
			engine.loggedIn = false;
			engine.handler.post(() -> engine.talk.SignalOnLogoutCompleted());
			return true;
		}

		@Resetter
		public static synchronized void reset() {
			lastHandle = 0;
			engines.clear();
			mediaEngines.clear();
			calls.clear();
			sessions.clear();
			jids.clear();
		}
	}

	@Implements(value = NativeUtils.class, isInAndroidSdk = false)
	public static class ShadowNativeUtils {

		@Implementation
		protected static void DisconnectWithNetworkIssue(long jHandle) {
			final Engine engine = engines.get(jHandle);
			engine.loggedIn = false;
			engine.handler.post(() -> engine.talk.SignalOnConnectionLost(WOOW_DISCONNECT_REASON.WOOW_DISCONNECT_NETWORK_ISSUE.getValue()));
		}
	}

	@Implements(value = IMediaEngineNative.class, isInAndroidSdk = false)
	public static class ShadowMediaEngineNative {

		@Implementation
		protected static void AttachJavaObject(long jHandle, IMediaEngine mediaEngine) {
			mediaEngines.get(jHandle).mediaEngine = (MediaEngineImpl) mediaEngine;
		}

		@Implementation
		protected static boolean SetSipDomain(long jHandle, String sipDomain) {
			mediaEngines.get(jHandle).sipDomain = sipDomain;
			return true;
		}

		@Implementation
		protected static String GetSipDomain(long jHandle) {
			return mediaEngines.get(jHandle).sipDomain;
		}

		/** Creates the call with one session and rings it; the callee answers after RING_MILLIS. */
		@Implementation
		protected static boolean PlaceCall(long jHandle, long sipURI, boolean audioOnly) {
			final Call call = new Call();
			call.engine = mediaEngines.get(jHandle);
			call.sessionHandle = newHandle();
			call.conferenceJid = newJid(jid(sipURI));
			final long callHandle = newHandle();
			synchronized (NativeEngine.class) {
				calls.put(callHandle, call);
			}
			call.engine.handler.post(() -> {
				call.engine.mediaEngine.SignalOnCallCreate(callHandle);
				call.instance.SignalOnCallInitiate(false);
				call.session.SignalOnSessionStateChanged(CALL_SESSION_STATE.RINGING_WITH_MEDIA.getValue());
			});
			// Every call is answered after RING_MILLIS unless hung up first, whereas a real callee
			// may never answer; under Robolectric this runs only once the looper clock passes that
			// delay.
			call.engine.handler.postDelayed(() -> {
				if (!call.hungUp) {
					call.session.SignalOnSessionStateChanged(CALL_SESSION_STATE.IN_PROGRESS.getValue());
				}
			}, RING_MILLIS);
			return true;
		}
	}

	@Implements(value = ICallInstanceNative.class, isInAndroidSdk = false)
	public static class ShadowCallInstanceNative {

		@Implementation
		protected static void AttachJavaObject(long pThis, ICallInstance javaObject) {
			calls.get(pThis).instance = (CallInstanceImpl) javaObject;
		}

		@Implementation
		protected static String GetId(long pThis) {
			return "call-" + pThis;
		}

		@Implementation
		protected static long[] GetSessions(long pThis) {
			return new long[] { calls.get(pThis).sessionHandle };
		}

		@Implementation
		protected static long GetConferenceJid(long pThis) {
			return calls.get(pThis).conferenceJid;
		}

		/** Ends the call's session, then destroys the call. */
		@Implementation
		protected static void Hangup(final long pThis, final int terminationCode) {
			final Call call = calls.get(pThis);
			call.hungUp = true;
			call.engine.handler.post(() -> {
				call.instance.SignalOnSessionHangup(call.sessionHandle, terminationCode);
				call.engine.mediaEngine.SignalOnCallDestroy(pThis);
			});
		}

		@Implementation
		protected static void SetMute(long pThis, boolean mute) {
			calls.get(pThis).muted = mute;
		}

		@Implementation
		protected static boolean IsMuted(long pThis) {
			return calls.get(pThis).muted;
		}

		@Implementation
		protected static boolean PressDTMF(long pThis, int key) {
			calls.get(pThis).dtmf.append(key);
			return true;
		}
	}

	/** The DTMF digits pressed on a call, for the tests to read. */
	public static synchronized String pressedDigits(ICallInstance call) {
		return calls.get(((CallInstanceImpl) call).GetCppPointer()).dtmf.toString();
	}

	@Implements(value = ICallSessionNative.class, isInAndroidSdk = false)
	public static class ShadowCallSessionNative {

		@Implementation
		protected static void AttachJavaObject(long pThis, ICallSession javaObject) {
			for (Call call : calls.values()) {
				if (call.sessionHandle == pThis) {
					call.session = (CallSessionImpl) javaObject;
				}
			}
		}

		@Implementation
		protected static String GetId(long pThis) {
			return "session-" + pThis;
		}
	}

	@Implements(value = IFactoryNative.class, isInAndroidSdk = false)
	public static class ShadowFactoryNative {

		@Implementation
		protected static long CreateIJid(long pThis) {
			return newJid("");
		}
	}

	/** A jid is node@domain/resource; the node and the resource may be absent. */
	@Implements(value = IJidNative.class, isInAndroidSdk = false)
	public static class ShadowJidNative {

		@Implementation
		protected static boolean SetJidStr(long pThis, String jidStr) {
			synchronized (NativeEngine.class) {
				jids.put(pThis, jidStr);
			}
			return true;
		}

		@Implementation
		protected static String BareJidStr(long pThis) {
			String jid = jid(pThis);
			int slash = jid.indexOf('/');
			return slash < 0 ? jid : jid.substring(0, slash);
		}

		@Implementation
		protected static String Node(long pThis) {
			String bare = BareJidStr(pThis);
			int at = bare.indexOf('@');
			return at < 0 ? "" : bare.substring(0, at);
		}
	}
}
