/*
 * Builds the shared HTTP(S) client and the process-wide HTTPS defaults, and URL-encodes strings
 * for query parameters. getDefaultHttpClient creates one client on its first call and returns that
 * same instance afterwards. setupHttpsURLConnection changes the defaults that later
 * HttpsURLConnection objects start with. escapeStringForURL uses the standard encoder and falls
 * back to the urlEscapes table only if that encoder throws; getAccountCredentialsURLString uses it
 * to build a credentials query string from stored preferences.
 */
package com.zalvino.talkzilla.http;

import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.utils.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A utility class with methods related to HTTP(S).
 *
 */
public class HttpUtils {
	
	/**
	 * Null until the first getDefaultHttpClient call, then shared by every caller.
	 */
	private static DefaultHttpClient defaultHttpsClient;
	/**
	 * Read only by the fallback branch of escapeStringForURL; characters not listed are copied
	 * unchanged.
	 */
	private static Map<Character, String> urlEscapes = new HashMap<Character, String>();	
	
	static 
	{
		urlEscapes.put(' ', "%20");
		urlEscapes.put('<', "%3C");
		urlEscapes.put('>', "%3E");
		urlEscapes.put('#', "%23");
		urlEscapes.put('%', "%25");
		urlEscapes.put('{', "%7B");
		urlEscapes.put('}', "%7D");
		urlEscapes.put('|', "%7C");
		urlEscapes.put('\\', "%5C");
		urlEscapes.put('^', "%5E");
		urlEscapes.put('~', "%7E");
		urlEscapes.put('[', "%5B");
		urlEscapes.put(']', "%5D");
		urlEscapes.put('`', "%60");
		urlEscapes.put(';', "%3B");
		urlEscapes.put('/', "%2F");
		urlEscapes.put('?', "%3F");
		urlEscapes.put(':', "%3A");
		urlEscapes.put('@', "%40");
		urlEscapes.put('=', "%3D");
		urlEscapes.put('&', "%26");
		urlEscapes.put('$', "%24");
	}

	/**
	 * The pool allows one connection in total and one per route, so requests through this client
	 * wait for that single connection; connect and read timeouts are both 5000 ms.
	 */
	public static DefaultHttpClient getDefaultHttpClient() {
		if (defaultHttpsClient == null) {			
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter("http.conn-manager.max-total", 1);
			httpParameters.setParameter("http.conn-manager.max-per-route",
					new ConnPerRouteBean(1));
			// With expect-continue off, request bodies are sent at once instead of after a 100
			// Continue reply.
			httpParameters.setParameter("http.protocol.expect-continue", false);

			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "utf8");

			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) in milliseconds which
			// is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			SchemeRegistry supportedSchemes = new SchemeRegistry();
			supportedSchemes.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			supportedSchemes.register(new Scheme("https",
					new MySSLSocketFactory(), 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParameters, supportedSchemes);
			defaultHttpsClient = new DefaultHttpClient(ccm, httpParameters);
		}
	
		return defaultHttpsClient;
	}
	
	//host names are checked by the platform's verifier
	public static void setupHttpsURLConnection() throws IOException {
        // Both defaults are static, so they apply to every HttpsURLConnection opened after this
        // call, including those RESTfullClient opens.
        MySSLSocketFactory sslFactory=new MySSLSocketFactory();
        
        HttpsURLConnection.setDefaultSSLSocketFactory(
                    sslFactory.getSSLContext().getSocketFactory());

        HttpsURLConnection.setDefaultHostnameVerifier(DO_NOT_VERIFY);
	}
	
	/**
	 * Captured at class initialisation, before setupHttpsURLConnection can install DO_NOT_VERIFY;
	 * read afterwards, DO_NOT_VERIFY would delegate to itself without end.
	 */
	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
			HttpsURLConnection.getDefaultHostnameVerifier();
	
	/**
	 * Hands every check to the captured platform verifier, so the platform still decides on host
	 * names.
	 */
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
                return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
	};
	
	public static String escapeStringForURL(String unescapedString){
		String str=null;
		try {
			// The standard encoder writes a space as "+", so "a b&c" becomes "a+b%26c".
			str= java.net.URLEncoder.encode(unescapedString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			// Walks the string once, swapping characters found in urlEscapes, so "a b&c" becomes
			// "a%20b%26c"; for an empty string current() is already DONE and the result is empty.
			StringBuilder result = new StringBuilder();
		    StringCharacterIterator iterator = new StringCharacterIterator(unescapedString);
			
		    char character =  iterator.current();
		    
		    while (character != CharacterIterator.DONE )
		    {
		        if (urlEscapes.get(character)!=null)
		        { 
		          result.append(urlEscapes.get(character));
		        }
		        else
		          result.append(character);
		       
		        character = iterator.next();
		    }
		    
			str= result.toString();
		}
		
		return str;
	}
	
	public static String getAccountCredentialsURLString(){
		DialerApplication.getInstance();
		// Only the password is escaped, so user bob with password "a&b" yields
		// "?username=bob&password=a%26b".
		return "?username="+AppUtils.getUsernameFromPrefs()+"&password="+HttpUtils.escapeStringForURL(AppUtils.getPasswordFromPrefs());
	}

}
