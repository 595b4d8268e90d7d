/*
 * Stand-in for the maker's REST web service and web site, which cannot be had here. Own code
 * written from this app's callers (http/RESTfullClient, WoowTalkService, EventController,
 * DialerApplication, LoginResetPassActivity) and not recalled from the maker's: an HTTPS server
 * on the JDK's HttpsServer that answers, with Gson over the app's com.zalvino.phone.integration
 * classes, at the domains and paths that res/raw/phone.properties names. Accounts live in memory;
 * the values the app never sets (latest version, starting credit, invites, rates, the points and
 * ranking choice some numbers' accounts start with, achievements, the service's messages to a
 * new account) come from
 * stubs/webservice/webservice.json. It also serves the pet's downloadable sprite sheets, made on
 * request, and stands in for Facebook's Graph API (the users of webservice.json, their friends and
 * the posts they make), which the Facebook SDK reaches here once AppHost sets its domain to
 * facebookDomain(). Every request is logged as one line on System.out.
 *
 * Paths are relative to the working directory, the project root in the build and the tests.
 *
 * The server's certificate (CN=localhost, SAN localhost and 127.0.0.1) and the trust store that
 * holds it, for -Djavax.net.ssl.trustStore=stubs/webservice/trust.p12, were made with:
 *   keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
 *     -ext SAN=dns:localhost,ip:127.0.0.1 -keystore server.p12 -storetype PKCS12 -storepass changeit
 *   keytool -exportcert -alias localhost -keystore server.p12 -storepass changeit -rfc
 *     | keytool -importcert -noprompt -alias localhost -keystore trust.p12 -storetype PKCS12 -storepass changeit
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalvino.phone.integration.Account;
import com.zalvino.phone.integration.Achievement;
import com.zalvino.phone.integration.Balance;
import com.zalvino.phone.integration.BugReport;
import com.zalvino.phone.integration.CallingCard;
import com.zalvino.phone.integration.CallingCardRate;
import com.zalvino.phone.integration.Currency;
import com.zalvino.phone.integration.EmailInvite;
import com.zalvino.phone.integration.FacebookInvite;
import com.zalvino.phone.integration.IntegrationObject;
import com.zalvino.phone.integration.Message;
import com.zalvino.phone.integration.MobileContactRank;
import com.zalvino.phone.integration.Money;
import com.zalvino.phone.integration.PointsBalance;
import com.zalvino.phone.integration.RateCallRecord;
import com.zalvino.phone.integration.SmsInvite;
import com.zalvino.phone.integration.common.BooleanIO;
import com.zalvino.phone.integration.common.Number;
import com.zalvino.phone.integration.common.StringList;
import com.zalvino.talkzilla.animation.AnimatedSprite;
import com.zalvino.talkzilla.utils.Constants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebService {

	private static final String PROPERTIES = "src/main/res/raw/phone.properties";
	private static final String DATA = "stubs/webservice/webservice.json";
	private static final String KEYSTORE = "stubs/webservice/server.p12";
	private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	/** The product a new account gets: the one LoginResetPassActivity names. */
	private static final String PRODUCT = "voiceapp.example";
	private static final String SIP_DOMAIN = "localhost";
	/** Where the Graph API stand-in answers. */
	private static final String GRAPH_PATH = "/graph";

	private static WebService instance;

	/** The values of webservice.json; the names are its keys. */
	private static class Data {
		Map<String, String> latestVersion = new HashMap<>();
		double credit;
		String currency;
		String currencySymbol;
		double pointsEarned;
		int invitesPerAccount;
		String ratesFrom;
		/** Destination region (a Global Codes.csv name) to the price of a minute, in currency. */
		Map<String, Double> rates = new LinkedHashMap<>();
		/**
		 * By phone number, what an account starts with when it is created: the points it has
		 * earned and used and whether it takes part in the ranking, as its history left them.
		 */
		Map<String, Member> accounts = new HashMap<>();
		/** The achievements every account has, each reached once the account has used its points. */
		List<AchievementRule> achievements = new ArrayList<>();
		/** The messages the service sends every new account, each in a thread of its own. */
		List<String> welcomeMessages = new ArrayList<>();
		/** Facebook's users, for the Graph API stand-in. */
		List<FacebookUser> facebookUsers = new ArrayList<>();
	}

	/** A Facebook user: its name, the access token its log-in gives, its friends' ids and what it posted. */
	private static class FacebookUser {
		String id;
		String name;
		String accessToken;
		List<String> friends = new ArrayList<>();
		List<String> posts = new ArrayList<>();
	}

	private static class AchievementRule {
		String code;
		String title;
		String message;
		String details;
		double pointsUsed;
	}

	/** One account, kept in memory. */
	private static class Member {
		String username;
		String password;
		String product;
		String sipUser;
		String sipPassword;
		String sipDomain;
		String pin;
		String deviceId;
		/** How many log-ins the service answered. */
		int logins;
		double credit;
		double pointsEarned;
		double pointsUsed;
		int invitesLeft;
		/** The ratings of calls sent, oldest first. */
		List<RateCallRecord> ratings = new ArrayList<>();
		/** The numbers of the account's address book, as the app sent them. */
		Set<String> contacts = new LinkedHashSet<>();
		boolean rankingParticipant;
		long created;
		/** The crash reports sent, oldest first. */
		List<BugReport> bugReports = new ArrayList<>();
		/** The messages between the account and the service, oldest first. */
		List<Message> messages = new ArrayList<>();
		/** The invitations sent (SmsInvite, EmailInvite, FacebookInvite), oldest first, as they would be delivered. */
		List<IntegrationObject> invitations = new ArrayList<>();
	}

	/** A page of the web site, sent as HTML. */
	private static class Page {
		final String html;

		Page(String html) {
			this.html = html;
		}
	}

	/** One request, as the handlers see it: path arguments after the matched path, headers, body. */
	private class Request {
		String method;
		List<String> args = new ArrayList<>();
		String query;
		Headers headers;
		String body;

		String arg(int i) {
			return i < args.size() ? args.get(i) : null;
		}

		/**
		 * The client splices "class":"<name>", in after the first brace, which leaves an empty
		 * object as {"class":"X",}: not even Gson's lenient mode reads that, so the field is cut.
		 */
		<T> T body(Class<T> c) {
			if (body == null || body.trim().isEmpty())
				return null;
			String json = body.replaceFirst("^\\s*\\{\\s*\"class\"\\s*:\\s*\"[^\"]*\"\\s*,", "{");
			return gson.fromJson(json, c);
		}
	}

	/** Ends a request with a status and no body. */
	private static class Status extends RuntimeException {
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private interface Handler {
		Object handle(Request r) throws IOException;
	}

	private final Properties props = new Properties();
	/** "METHOD property-key" to handler, e.g. "GET webservice.login". */
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<String, Member> accounts = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	/** Names of sheet files whose downloads break off halfway, as over a dropped connection. */
	public final Set<String> brokenSheets = ConcurrentHashMap.newKeySet();
	private final Gson gson;
	private Data data;
	private long lastMessageId;
	private String wsPath;
	private String sitePath;
	private String downloadPath;
	private HttpsServer server;

	private WebService() throws IOException {
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();
		try (InputStream in = new FileInputStream(PROPERTIES)) {
			props.load(in);
		}
		on("PUT", "webservice.signup", this::signup);
		on("GET", "webservice.login", this::login);
		on("PUT", "webservice.resetAndForgotPassword", this::resetPassword);
		on("GET", "webservice.version", this::version);
		on("GET", "webservice.defaultPin", this::defaultPin);
		on("GET", "webservice.balance", this::balance);
		on("GET", "webservice.realTimeBalance", this::balance);
		on("GET", "webservice.pointsBalance", this::pointsBalance);
		on("GET", "webservice.availableInvite", this::availableInvite);
		on("GET", "webservice.callingCardRate", this::callingCardRate);
		on("PUT", "webservice.rateCallRecord", this::rateCallRecord);
		on("PUT", "webservice.synchronizeContacts", this::synchronizeContacts);
		on("GET", "webservice.rankingParticipant", this::rankingParticipant);
		on("POST", "webservice.rankingParticipant", this::rankingParticipant);
		on("PUT", "webservice.bugReport", this::bugReport);
		on("PUT", "webservice.usePoints", this::usePoints);
		on("GET", "webservice.achievement", this::achievement);
		on("GET", "webservice.contactsRanking", this::contactsRanking);
		on("GET", "webservice.message", this::messages);
		on("PUT", "webservice.message", this::sendMessage);
		on("POST", "webservice.message", this::readMessage);
		on("DELETE", "webservice.message", this::deleteMessage);
		on("PUT", "webservice.smsInvite", this::smsInvite);
		on("PUT", "webservice.emailInvite", this::emailInvite);
		on("PUT", "webservice.facebookInvite", this::facebookInvite);
		loadData();
	}

	private void on(String method, String key, Handler handler) {
		handlers.put(method + " " + key, handler);
	}

	/**
	 * Starts the server once per JVM (once per class loader, strictly: a second Robolectric sandbox
	 * would load its own copy and find the port taken) and returns it.
	 */
	public static synchronized WebService start() {
		if (instance == null) {
			try {
				WebService ws = new WebService();
				ws.listen();
				instance = ws;
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException("web service stand-in did not start: " + e, e);
			}
		}
		return instance;
	}

	/** Forgets every account and reloads webservice.json. */
	public synchronized void reset() {
		accounts.clear();
		brokenSheets.clear();
		try {
			loadData();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates an account for a phone number (its digits) and returns its password. */
	public synchronized String createAccount(String number) {
		String username = digits(number);
		if (username.isEmpty() || accounts.containsKey(username))
			throw new IllegalArgumentException("no new account for " + number);
		Member m = new Member();
		m.username = username;
		m.password = randomDigits(6);
		m.product = PRODUCT;
		m.sipUser = username;
		m.sipPassword = randomDigits(10);
		m.sipDomain = SIP_DOMAIN;
		m.pin = randomDigits(4);
		m.credit = data.credit;
		m.pointsEarned = data.pointsEarned;
		m.invitesLeft = data.invitesPerAccount;
		m.created = System.currentTimeMillis();
		Member history = data.accounts.get(username);
		if (history != null) {
			m.pointsEarned = history.pointsEarned;
			m.pointsUsed = history.pointsUsed;
			m.rankingParticipant = history.rankingParticipant;
		}
		accounts.put(username, m);
		for (int i = 0; i < data.welcomeMessages.size(); i++)
			message(m, null, data.welcomeMessages.get(i), Message.Direction.SYSTEM_TO_USER, new Date(m.created + i));
		return m.password;
	}

	/** Sends a message from the service to the account, in a thread or, with none, a new one. */
	public synchronized Message sendMessage(String username, String threadId, String text) {
		return sendMessage(username, threadId, text, new Date());
	}

	/** Sends a message as sendMessage does, with the given date. */
	public synchronized Message sendMessage(String username, String threadId, String text, Date date) {
		return message(accounts.get(username), threadId, text, Message.Direction.SYSTEM_TO_USER, date);
	}

	/** The messages an account has on the service, oldest first. */
	public synchronized List<Message> messagesOf(String username) {
		return new ArrayList<>(accounts.get(username).messages);
	}

	/** The device id an account's app last sent, or null. */
	public synchronized String deviceIdOf(String username) {
		return accounts.get(username).deviceId;
	}

	/** How many log-ins of the account the service answered. */
	public synchronized int loginsOf(String username) {
		return accounts.get(username).logins;
	}

	/** The account's current password, or null: stands in for the SMS that would carry it. */
	public synchronized String passwordOf(String username) {
		Member m = accounts.get(username);
		return m == null ? null : m.password;
	}

	/** The ratings of calls an account sent, oldest first. */
	public synchronized List<RateCallRecord> ratingsOf(String username) {
		return new ArrayList<>(accounts.get(username).ratings);
	}

	/** Whether an account takes part in the Talkzilla ranking. */
	public synchronized boolean rankingParticipantOf(String username) {
		return accounts.get(username).rankingParticipant;
	}

	/** The crash reports an account sent, oldest first. */
	public synchronized List<BugReport> bugReportsOf(String username) {
		return new ArrayList<>(accounts.get(username).bugReports);
	}

	/** The invitations an account sent, oldest first. */
	public synchronized List<IntegrationObject> invitationsOf(String username) {
		return new ArrayList<>(accounts.get(username).invitations);
	}

	/** What the Facebook user of an access token posted, oldest first. */
	public synchronized List<String> postsOf(String accessToken) {
		return new ArrayList<>(facebookUser(accessToken).posts);
	}

	/**
	 * The domain for the Facebook SDK's Settings.setFacebookDomain: the "graph." that the SDK puts in
	 * front of it becomes the URLs' user part, so that its Graph requests come here.
	 */
	public String facebookDomain() {
		return "facebook.com@localhost:" + server.getAddress().getPort() + GRAPH_PATH;
	}

	/** Publishes a new latest version of the app for an OS, until the next reset. */
	public synchronized void publishVersion(String os, String version) {
		data.latestVersion.put(os, version);
	}

	/** Publishes a new price of a minute to a destination region, until the next reset. */
	public synchronized void publishRate(String region, double price) {
		data.rates.put(region, price);
	}

	private void loadData() throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
			data = gson.fromJson(in, Data.class);
		}
	}

	private void listen() throws IOException, GeneralSecurityException {
		URL ws = new URL(props.getProperty(".webservice.domain"));
		URL site = new URL(props.getProperty(".website.domain"));
		if (ws.getPort() != site.getPort())
			throw new IOException("web service and web site must share one port");
		wsPath = ws.getPath();
		sitePath = site.getPath();
		downloadPath = new URL(props.getProperty("download.animations")).getPath();

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEYSTORE_PASSWORD);
		// The first provider's TLS. Under Robolectric that is Conscrypt, which the client uses too;
		// the JDK's own (SunJSSE) then fails there, as its NamedGroup initialiser gets Conscrypt's
		// EC parameters, which refuse the binary curves.
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ws.getPort()), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::exchange);
		// The Facebook SDK's requests, each on a thread of its own: they are answered before their
		// body is read, and closing the exchange waits for it, so a body slow to come would hold up
		// every other request.
		server.createContext(GRAPH_PATH + "/", ex -> new Thread(() -> {
			try {
				exchange(ex);
			} catch (IOException e) {
				ex.close();
			}
		}).start());
		server.start();
		System.out.println("webservice: listening on port " + ws.getPort() + " at " + wsPath + " and " + sitePath);
	}

	private void exchange(HttpExchange ex) throws IOException {
		int code;
		byte[] out = null;
		String type = "application/json; charset=UTF-8";
		try {
			Object result;
			synchronized (this) {
				result = dispatch(ex);
			}
			code = 200;
			if (result instanceof byte[]) {
				out = (byte[]) result;
				type = "application/octet-stream";
			} else if (result instanceof Page) {
				out = ((Page) result).html.getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else {
				out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Status s) {
			code = s.code;
		} catch (JsonParseException e) {
			code = 400;
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
		}
		System.out.println("webservice: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + code);
		if (out != null)
			ex.getResponseHeaders().set("Content-Type", type);
		// one request a connection: on a kept-alive one, the client's TLS socket (Conscrypt) can
		// wait for more bytes of a response until the server's idle timeout (30 s) closes it
		ex.getResponseHeaders().set("Connection", "close");
		if (out != null && brokenSheets.contains(ex.getRequestURI().getPath().replaceAll(".*/", ""))) {
			// half the body, then the connection drops
			ex.sendResponseHeaders(code, 0);
			ex.getResponseBody().write(out, 0, out.length / 2);
			ex.getResponseBody().flush();
			throw new IOException("connection dropped");
		}
		ex.sendResponseHeaders(code, out == null ? -1 : out.length);
		if (out != null) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
		ex.close();
	}

	/** Finds the handler for the method and the path key whose value is the longest prefix of the path. */
	private Object dispatch(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		if (path.startsWith(downloadPath) && "GET".equals(ex.getRequestMethod()))
			return sheet(path.substring(downloadPath.length()));
		if (path.startsWith(sitePath) && ex.getRequestMethod().equals("GET"))
			return page(path.substring(sitePath.length()), ex.getRequestHeaders());
		if (path.startsWith(GRAPH_PATH + "/"))
			return graph(ex.getRequestMethod(), path.substring(GRAPH_PATH.length()), uri.getRawQuery());
		if (!path.startsWith(wsPath))
			throw new Status(404, "not found");
		String rest = path.substring(wsPath.length());
		String key = null;
		String value = "";
		for (String k : props.stringPropertyNames()) {
			String v = props.getProperty(k);
			if (k.startsWith("webservice.") && rest.startsWith(v) && v.length() > value.length()) {
				key = k;
				value = v;
			}
		}
		Handler handler = handlers.get(ex.getRequestMethod() + " " + key);
		if (handler == null)
			throw new Status(404, "not found");

		Request r = new Request();
		r.method = ex.getRequestMethod();
		for (String a : rest.substring(value.length()).split("/"))
			if (!a.isEmpty())
				r.args.add(a);
		r.query = uri.getRawQuery();
		r.headers = ex.getRequestHeaders();
		try (InputStream in = ex.getRequestBody()) {
			r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return handler.handle(r);
	}

	// ---- authentication

	/** The account named in the path when the username and password headers match it, else null. */
	private Member authenticated(Request r) {
		Member m = accounts.get(r.arg(0));
		if (m == null || !m.username.equals(r.headers.getFirst("username")) || !m.password.equals(r.headers.getFirst("password")))
			return null;
		return m;
	}

	/** For endpoints that answer an array, which cannot carry an error message. */
	private Member authenticatedOr401(Request r) {
		Member m = authenticated(r);
		if (m == null)
			throw new Status(401, "unauthorized");
		return m;
	}

	private static IntegrationObject error(String message) {
		IntegrationObject o = new IntegrationObject();
		o.setErrorMessage(message);
		return o;
	}

	// ---- endpoints

	/** PUT signup/ with String{string=number}: creates the account and answers its password. */
	private Object signup(Request r) {
		com.zalvino.phone.integration.common.String in = r.body(com.zalvino.phone.integration.common.String.class);
		String username = in == null ? "" : digits(in.getString());
		if (username.isEmpty())
			return error("a phone number is needed");
		if (accounts.containsKey(username))
			return error("an account exists for " + username);
		com.zalvino.phone.integration.common.String out = new com.zalvino.phone.integration.common.String();
		out.setString(createAccount(username));
		System.out.println("webservice: SMS to " + username + ": TZ password : " + out.getString());
		return out;
	}

	/** GET account/{u}/: the SIP account; remembers the device id sent. */
	private Object login(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("user not found or wrong password");
		m.logins++;
		String deviceId = r.headers.getFirst("deviceid");
		if (deviceId != null && !deviceId.isEmpty())
			m.deviceId = deviceId;
		Account a = new Account();
		a.setSipUser(m.sipUser);
		a.setSipPassword(m.sipPassword);
		a.setSipDomain(m.sipDomain);
		return a;
	}

	/** PUT resetAndForgotPassword/ with String{string=number}: a new password, sent by "SMS". */
	private Object resetPassword(Request r) {
		com.zalvino.phone.integration.common.String in = r.body(com.zalvino.phone.integration.common.String.class);
		Member m = in == null ? null : accounts.get(digits(in.getString()));
		if (m == null)
			return error("no account for this phone number");
		m.password = randomDigits(6);
		System.out.println("webservice: SMS to " + m.username + ": TZ password : " + m.password);
		return in;
	}

	/** GET version/{os}/: the latest app version for that OS. */
	private Object version(Request r) {
		String latest = data.latestVersion.get(r.arg(0));
		if (latest == null)
			return error("no version for " + r.arg(0));
		com.zalvino.phone.integration.common.String out = new com.zalvino.phone.integration.common.String();
		out.setString(latest);
		return out;
	}

	/** GET defaultPin/{u}/: the calling card, whose number is the PIN. */
	private Object defaultPin(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		CallingCard card = new CallingCard();
		card.setNumber(m.pin);
		card.setProductName(m.product);
		return card;
	}

	/** GET balance/{u} and realTimeBalance/{u}: a one-element array. */
	private Object balance(Request r) {
		Member m = authenticatedOr401(r);
		Balance b = new Balance();
		b.setCredit(m.credit);
		b.setCurrency(data.currency);
		b.setCurrencySymbol(data.currencySymbol);
		return new Balance[] { b };
	}

	/** GET pointsBalance/{u}/: the level is the last stage whose limit the used points reach. */
	private Object pointsBalance(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		return points(m);
	}

	private static PointsBalance points(Member m) {
		int level = 0;
		for (int i = Constants.tzStageLimits.length - 1; i >= 0; i--) {
			if (m.pointsUsed >= Constants.tzStageLimits[i]) {
				level = i;
				break;
			}
		}
		PointsBalance p = new PointsBalance();
		p.setTotalPointsEarned(m.pointsEarned);
		p.setTotalPointsUsed(m.pointsUsed);
		p.setCurrentBalance(m.pointsEarned - m.pointsUsed);
		p.setLevel(level);
		return p;
	}

	/** GET availableInvite/{u}/: how many invitations are left. */
	private Object availableInvite(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		Number n = new Number();
		n.setNumber(m.invitesLeft);
		return n;
	}

	/** GET callingCardRate/{u}: the rate table of webservice.json. */
	private Object callingCardRate(Request r) {
		authenticatedOr401(r);
		List<CallingCardRate> rates = new ArrayList<>();
		for (Map.Entry<String, Double> e : data.rates.entrySet()) {
			Currency currency = new Currency();
			currency.setIsoCode(data.currency);
			currency.setSymbol(data.currencySymbol);
			Money money = new Money();
			money.setAmount(e.getValue());
			money.setCurrency(currency);
			CallingCardRate rate = new CallingCardRate();
			rate.setSourceRegion(data.ratesFrom);
			rate.setDestinationRegion(e.getKey());
			rate.setRate(money);
			rates.add(rate);
		}
		return rates.toArray(new CallingCardRate[0]);
	}

	/** PUT rateCallRecord/{u} with RateCallRecord: stores the rating of a call (level 0-5) and echoes it. */
	private Object rateCallRecord(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		RateCallRecord in = r.body(RateCallRecord.class);
		if (in == null || in.getCallRecord() == null || in.getLevel() < 0 || in.getLevel() > 5)
			return error("a call and a level from 0 to 5 are needed");
		m.ratings.add(in);
		return in;
	}

	/**
	 * PUT synchronizeContacts/{u}/full and synchronizeContacts/{u} with StringList{numbers}: the
	 * full one replaces the account's contacts, the other adds to them. Answers the numbers sent
	 * that are registered accounts, as they were sent.
	 */
	private Object synchronizeContacts(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		StringList in = r.body(StringList.class);
		List<String> numbers = in == null || in.getStrings() == null ? new ArrayList<String>() : in.getStrings();
		if ("full".equals(r.arg(1)))
			m.contacts.clear();
		m.contacts.addAll(numbers);
		List<String> users = new ArrayList<>();
		for (String number : numbers) {
			if (accounts.containsKey(digits(number)))
				users.add(number);
		}
		StringList out = new StringList();
		out.setStrings(users);
		return out;
	}

	/** GET and POST rankingParticipant/{u}/: the stored flag; a POST stores BooleanIO{value} first. */
	private Object rankingParticipant(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		if (r.method.equals("POST")) {
			BooleanIO in = r.body(BooleanIO.class);
			if (in == null || in.getValue() == null)
				return error("a value is needed");
			m.rankingParticipant = in.getValue();
		}
		BooleanIO out = new BooleanIO();
		out.setValue(m.rankingParticipant);
		return out;
	}

	/** PUT bugReport/{u} with BugReport{account, userMessage, fileName}: keeps the report as sent and echoes it. */
	private Object bugReport(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		BugReport in = r.body(BugReport.class);
		if (in == null || in.getUserMessage() == null)
			return error("a report is needed");
		m.bugReports.add(in);
		return in;
	}

	/** GET message/{u}?since={date}: the account's messages dated strictly after the date. */
	private Object messages(Request r) throws IOException {
		Member m = authenticatedOr401(r);
		String since = r.query == null ? null : URLDecoder.decode(r.query.replaceFirst("^since=", ""), "UTF-8");
		Date after;
		try {
			after = since == null ? new Date(Long.MIN_VALUE) : new SimpleDateFormat("yyyy-MM-dd.HH-mm-ss.SSS.z", Locale.US).parse(since);
		} catch (ParseException e) {
			throw new Status(400, "not a date: " + since);
		}
		List<Message> out = new ArrayList<>();
		for (Message message : m.messages)
			if (message.getDate().after(after))
				out.add(message);
		return out.toArray(new Message[0]);
	}

	/** PUT message/{u} with Message{message, threadId}: the user's message, in a new thread if none is named. */
	private Object sendMessage(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		Message in = r.body(Message.class);
		if (in == null || in.getMessage() == null || in.getMessage().trim().isEmpty())
			return error("a message is needed");
		return message(m, in.getThreadId(), in.getMessage(), Message.Direction.USER_TO_SYSTEM, new Date());
	}

	/** POST message/{u}/{id}: marks the message read. */
	private Object readMessage(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		for (Message message : m.messages) {
			if (String.valueOf(message.getId()).equals(r.arg(1))) {
				message.setStatus(Message.Status.READ);
				return message;
			}
		}
		return error("no message " + r.arg(1));
	}

	/** DELETE message/{u}/{id}, or with ?thread={t} the whole thread of the message. */
	private Object deleteMessage(Request r) {
		Member m = authenticatedOr401(r);
		String thread = r.query != null && r.query.startsWith("thread=") ? r.query.substring("thread=".length()) : null;
		boolean deleted = m.messages.removeIf(message -> thread != null ? thread.equals(message.getThreadId())
				: String.valueOf(message.getId()).equals(r.arg(1)));
		if (!deleted)
			throw new Status(404, "no message " + r.arg(1));
		return null;
	}

	/** Stores a new message of the account, read if the user wrote it; with no thread it starts one. */
	private Message message(Member m, String threadId, String text, Message.Direction direction, Date date) {
		Message message = new Message();
		message.setId(++lastMessageId);
		message.setThreadId(threadId == null ? String.valueOf(message.getId()) : threadId);
		message.setMessage(text);
		message.setDate(date);
		message.setDirection(direction);
		message.setStatus(direction == Message.Direction.USER_TO_SYSTEM ? Message.Status.READ : Message.Status.UNREAD);
		m.messages.add(message);
		return message;
	}

	/**
	 * GET of a web site page that a page.* key names, with the username and password headers that
	 * the app sends: plain HTML naming the page and the user signed in, if the two match an account.
	 */
	private Page page(String name, Headers headers) {
		String title = null;
		for (String k : props.stringPropertyNames())
			if (k.startsWith("page.") && props.getProperty(k).equals(name))
				title = k.substring("page.".length());
		if (title == null)
			throw new Status(404, "not found");
		Member m = accounts.get(headers.getFirst("username"));
		String user = m != null && m.password.equals(headers.getFirst("password")) ? "Signed in as " + m.username : "Not signed in";
		return new Page("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + user
				+ "</p></body></html>");
	}

	/** PUT usePoints/{u} with Number{number}: spends that many points, no more than the balance. */
	private Object usePoints(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		Number in = r.body(Number.class);
		if (in == null || in.getNumber() <= 0 || in.getNumber() > m.pointsEarned - m.pointsUsed)
			return error("not enough points");
		m.pointsUsed += in.getNumber();
		Number out = new Number();
		out.setNumber(m.pointsEarned - m.pointsUsed);
		return out;
	}

	/**
	 * GET achievement/{u}: every achievement of webservice.json, completed once the account has
	 * used its points; dated from the account's creation.
	 */
	private Object achievement(Request r) {
		Member m = authenticatedOr401(r);
		List<Achievement> out = new ArrayList<>();
		for (AchievementRule rule : data.achievements) {
			Achievement a = new Achievement();
			a.setCode(rule.code);
			a.setTitle(rule.title);
			a.setMessage(rule.message);
			a.setDetails(rule.details);
			a.setStatus(m.pointsUsed >= rule.pointsUsed ? Achievement.Status.COMPLETED : Achievement.Status.IN_PROGRESS);
			a.setCreateDate(new Date(m.created));
			a.setStartDate(new Date(m.created));
			a.setEndDate(new Date(m.created));
			out.add(a);
		}
		return out.toArray(new Achievement[0]);
	}

	/**
	 * GET contactsRanking/{u}: the account and those of its contacts that are accounts taking
	 * part in the ranking, each with its points.
	 */
	private Object contactsRanking(Request r) {
		Member m = authenticatedOr401(r);
		List<MobileContactRank> out = new ArrayList<>();
		out.add(rank(m));
		for (String number : m.contacts) {
			Member contact = accounts.get(digits(number));
			if (contact != null && contact != m && contact.rankingParticipant)
				out.add(rank(contact));
		}
		return out.toArray(new MobileContactRank[0]);
	}

	private static MobileContactRank rank(Member m) {
		MobileContactRank rank = new MobileContactRank();
		rank.setFormattedPhoneNumber(m.username);
		rank.setInternationalPhoneNumber("+" + m.username);
		rank.setPointsBalance(points(m));
		return rank;
	}

	/** PUT smsInvite/{u} with SmsInvite{phoneNumber{number}}: keeps the SMS for the number and uses an invite. */
	private Object smsInvite(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		SmsInvite in = r.body(SmsInvite.class);
		if (in == null || in.getPhoneNumber() == null || digits(in.getPhoneNumber().getNumber()).isEmpty())
			return error("a phone number is needed");
		return invite(m, in, 1);
	}

	/** PUT emailInvite/{u} with EmailInvite{toEmails, fromEmail, fullName}: keeps the e-mails and uses an invite for each. */
	private Object emailInvite(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		EmailInvite in = r.body(EmailInvite.class);
		if (in == null || in.getToEmails() == null || in.getToEmails().isEmpty())
			return error("an e-mail address is needed");
		for (String to : in.getToEmails())
			if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return error("not an e-mail address: " + to);
		return invite(m, in, in.getToEmails().size());
	}

	/**
	 * PUT facebookInvite/{u} with FacebookInvite{friends, accessToken, userId}: the token must be the
	 * Facebook user's and the friends that user's friends (by id); keeps the invitations and uses an
	 * invite for each friend.
	 */
	private Object facebookInvite(Request r) {
		Member m = authenticated(r);
		if (m == null)
			return error("wrong user or password");
		FacebookInvite in = r.body(FacebookInvite.class);
		FacebookUser user = in == null ? null : facebookUser(in.getAccessToken());
		if (user == null || !user.id.equals(in.getUserId()))
			return error("not the Facebook user's access token");
		if (in.getFriends() == null || in.getFriends().isEmpty() || !user.friends.containsAll(in.getFriends()))
			return error("friends of the Facebook user are needed");
		return invite(m, in, in.getFriends().size());
	}

	/** Keeps an invitation as it would be delivered, if the account has an invite left for each recipient. */
	private static Object invite(Member m, IntegrationObject in, int recipients) {
		if (recipients > m.invitesLeft)
			return error("no invites left");
		m.invitesLeft -= recipients;
		m.invitations.add(in);
		return in;
	}

	/**
	 * Facebook's Graph API, as the SDK calls it (/{version}/path?access_token=..&..), for the user
	 * whose token it is: GET me (id and name), GET me/friends (their ids and names) and POST
	 * me/feed with a message, which posts it. A call without a user's token, such as the SDK's own
	 * on the app's id (its app settings, its activities), gets the Graph's error form, as from
	 * Facebook for an app it does not know: the SDK goes on without app settings.
	 */
	private Object graph(String method, String path, String query) throws IOException {
		Map<String, String> params = params(query);
		FacebookUser user = facebookUser(params.get("access_token"));
		if (user == null)
			return Map.of("error", Map.of("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190));
		if (method.equals("POST") && path.matches("/(v[0-9.]+/)?me/feed") && params.get("message") != null) {
			user.posts.add(params.get("message"));
			return Map.of("id", user.id + "_" + user.posts.size());
		}
		if (method.equals("GET") && path.matches("/(v[0-9.]+/)?me"))
			return Map.of("id", user.id, "name", user.name);
		if (method.equals("GET") && path.matches("/(v[0-9.]+/)?me/friends")) {
			List<Map<String, String>> friends = new ArrayList<>();
			for (FacebookUser u : data.facebookUsers)
				if (user.friends.contains(u.id))
					friends.add(Map.of("id", u.id, "name", u.name));
			return Map.of("data", friends);
		}
		throw new Status(404, "no Graph call " + method + " " + path);
	}

	private FacebookUser facebookUser(String accessToken) {
		for (FacebookUser u : data.facebookUsers)
			if (u.accessToken.equals(accessToken))
				return u;
		return null;
	}

	/**
	 * GET {download.animations}{density}/{atom}.png or .plist: a placeholder sprite sheet of the
	 * atom, made on request with the frame count AnimatedSprite gives it: 80x100 frames, eight to a
	 * row, and the cocos2d plist that places them, as the sheets in the app's assets.
	 */
	private Object sheet(String file) throws IOException {
		String name = file.substring(file.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		Integer frames = dot < 0 ? null : AnimatedSprite.animFramesMap.get(name.substring(0, dot));
		if (frames == null)
			throw new Status(404, "no sheet " + file);
		String atom = name.substring(0, dot);
		if (name.endsWith(".png")) {
			BufferedImage image = new BufferedImage(640, (frames + 7) / 8 * 100, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(Math.abs(atom.hashCode()) & 0xFFFFFF));
			for (int i = 0; i < frames; i++)
				g.fillRoundRect(i % 8 * 80 + 8, i / 8 * 100 + 20, 64, 70 + i % 3 * 5, 16, 16);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		}
		if (!name.endsWith(".plist"))
			throw new Status(404, "no sheet " + file);
		StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>\n<key>frames</key><dict>\n");
		for (int i = 0; i < frames; i++)
			plist.append(String.format("<key>%s_%02d.png</key><dict><key>frame</key><string>{{%d,%d},{80,100}}</string>"
					+ "<key>offset</key><string>{0,0}</string><key>rotated</key><false/>"
					+ "<key>sourceColorRect</key><string>{{0,0},{80,100}}</string><key>sourceSize</key><string>{80,100}</string></dict>\n",
					atom, i, i % 8 * 80, i / 8 * 100));
		plist.append("</dict>\n<key>metadata</key><dict><key>format</key><integer>2</integer><key>textureFileName</key><string>")
				.append(atom).append(".png</string></dict>\n</dict></plist>\n");
		return plist.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---- helpers

	/** The parameters of a URL's query, decoded. */
	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String p : query == null ? new String[0] : query.split("&")) {
			String[] kv = p.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
		}
		return params;
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	private String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	/**
	 * Dates go out as epoch milliseconds, the only form the client reads. They come in as numbers
	 * or as Gson's default text, "Nov 14, 2023, 10:13:20 PM" (JDK 20+ puts U+202F before PM).
	 */
	private static class DateAdapter extends TypeAdapter<Date> {
		@Override
		public void write(JsonWriter out, Date date) throws IOException {
			if (date == null)
				out.nullValue();
			else
				out.value(date.getTime());
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (in.peek() == JsonToken.NUMBER)
				return new Date(in.nextLong());
			String text = in.nextString();
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US);
			String spaced = text.replace('\u202f', ' ');
			for (String s : new String[] { text, spaced, spaced.replace(" AM", "\u202fAM").replace(" PM", "\u202fPM") }) {
				try {
					return format.parse(s);
				} catch (ParseException e) {
					// try the next spelling
				}
			}
			throw new JsonParseException("not a date: " + text);
		}
	}
}
