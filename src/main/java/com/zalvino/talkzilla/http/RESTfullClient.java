/*
 * Sends JSON requests over HTTPS and maps the JSON reply onto a class the caller supplies. The
 * public verb methods funnel into doRESTFullRequest, which sends the credentials as request
 * headers. Those credentials come from stored preferences except in the GET overload that receives
 * them directly. A response code of -1 is retried, 2xx bodies are parsed, and other codes raise
 * RESTfullException. One shared instance is obtained from getClient.
 */
package com.zalvino.talkzilla.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class RESTfullClient {
	private String TAG = "RESTfullClient";

	/**
	 * Created on the first getClient call and reused afterwards.
	 */
	private static RESTfullClient instance;

	private RESTfullClient() {

	}


	public static RESTfullClient getClient() {
		if (instance == null)
			instance = new RESTfullClient();

		return instance;
	}

	public Object PUT(Object object, URL url, Class c) throws IOException, RESTfullException {
		return this.doRESTFullRequest("PUT", object, AppUtils.getUsernameFromPrefs(), AppUtils.getPasswordFromPrefs(), null, url, c);
	}

	/**
	 * Sends the object with HTTP POST.
	 */
	public Object UPDATE(Object object, URL url, Class c) throws IOException, RESTfullException {
		return this.doRESTFullRequest("POST", object, AppUtils.getUsernameFromPrefs(), AppUtils.getPasswordFromPrefs(), null, url, c);
	}

	public Object GET(URL url, Class c) throws IOException, RESTfullException {
		return this.doRESTFullRequest("GET", null, AppUtils.getUsernameFromPrefs(), AppUtils.getPasswordFromPrefs(), null, url, c);
	}

	/**
	 * Takes credentials and a device id from the caller; the other verb methods send a null device
	 * id.
	 */
	public Object GET(URL url, String username, String password, String deviceID, Class c) throws IOException, RESTfullException {
		return this.doRESTFullRequest("GET", null, username, password, deviceID, url, c);
	}

	public Object DELETE(URL url, Class c) throws IOException, RESTfullException {
		return this.doRESTFullRequest("DELETE", null, AppUtils.getUsernameFromPrefs(), AppUtils.getPasswordFromPrefs(), null, url, c);
	}


	private Object doRESTFullRequest(String metod, Object request, String username, String password, String deviceID, URL url, Class c) throws IOException, RESTfullException {
		// Starts with 3 retries, so a request is attempted at most four times.
		return this.doRESTFullRequest(metod, request, username, password, deviceID, url, c, 3);

	}

	private Object doRESTFullRequest(String metod, Object request, String username, String password, String deviceID, URL url, Class c, int retries) throws IOException, RESTfullException {
		Object ret = null;
		// The cast requires an https URL; the connection picks up any defaults set by
		// HttpUtils.setupHttpsURLConnection.
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(60000);
		connection.setRequestMethod(metod);
		AppLog.d(TAG, "username = " + username);
		connection.setRequestProperty("username", username);
		connection.setRequestProperty("password", password);
		connection.setRequestProperty("deviceid", deviceID);
		connection.setRequestProperty("osid", DialerApplication.REG_ID);
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.setDoInput(true);

		GsonBuilder gB = new GsonBuilder();

		// Dates arrive as JSON numbers of milliseconds since the epoch.
		gB.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				return new Date(json.getAsLong());
			}

		});

		Gson gson = gB.create();

		if (request != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			String jsonString = gson.toJson(request);

			// Puts the runtime class name first: {"a":1} for com.x.Foo becomes
			// {"class":"com.x.Foo","a":1}.
			jsonString = "{\"class\":\"" + request.getClass().getName() + "\"," + jsonString.substring(1);
			AppLog.d(TAG, "RESTfull json request :\n" + jsonString);
			// Write to the server
			out.write(jsonString.toString().getBytes());
			out.flush();
			out.close();
		}
		int responseCode = connection.getResponseCode();
		InputStream is = responseCode < java.net.HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : null;
		// Each retry decrements the count; at 0, a -1 is neither 2xx nor 4xx, so it falls through
		// to internalError.
		if (responseCode == -1 && retries > 0) {
			AppLog.d(TAG, "##### responseCode = " + responseCode + " . Try again.");
			ret = this.doRESTFullRequest(metod, request, username, password, deviceID, url, c, --retries);
		} else {
			// The request asked for gzip, so the body is unwrapped here when the server reports
			// that encoding.
			if (is != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				AppLog.d(TAG, "avem gzip");
				is = new GZIPInputStream(is);
			}

		
			AppLog.d(TAG, "doRESTFullRequest http response :" + responseCode + " , " + connection.getResponseMessage());

			if (responseCode >= java.net.HttpURLConnection.HTTP_OK && responseCode < java.net.HttpURLConnection.HTTP_MULT_CHOICE) {
				if (!metod.equals("DELETE")) {
					// getContentLength gives -1 when the length is unknown, so only an explicit
					// zero skips parsing; a parse failure is logged and leaves ret null.
					if (connection.getContentLength() != 0)
						try {
							Reader reader = new InputStreamReader(is);
							ret = gson.fromJson(reader, c);
						} catch (Exception e) {
							e.printStackTrace();
							AppLog.e(TAG, "No json response", e);
						}
					else
						AppLog.d(TAG, "Contenth length 0");
				}
			} else if (responseCode >= java.net.HttpURLConnection.HTTP_BAD_REQUEST && responseCode < java.net.HttpURLConnection.HTTP_INTERNAL_ERROR) {
				// Every 4xx code is reported with this same message.
				throw (new RESTfullException("resourceNotFoundException"));
			} else {
				throw (new RESTfullException("internalError"));
			}

			// Reached only on 2xx, where is is non-null, because error codes have already thrown.
			is.close();
			connection.disconnect();
		}
		return ret;
	}
}
