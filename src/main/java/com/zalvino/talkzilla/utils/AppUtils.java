/*
 * Gathers static helpers used across the dialer app: storage folder lookup, contact photo and
 * phone lookups, preference and login values read through the application singleton, phone number
 * and money formatting, alert dialogs, roaming and country detection, loading global codes from a
 * bundled CSV, sprite frame parsing and the density-based download of animation files over FTP.
 * Several helpers share state: folder paths and contact phones are cached in static fields on
 * first use, and the animation folder helpers all pick a folder from the same screen density
 * mapping. downloadSprites relies on getRemoteAnimDirectory and getLocalAnimDirectory, and records
 * success in a boolean preference through setBooleanToPrefs. Most getters fall back to a default
 * or empty value when the application or service instance is absent.
 */
package com.zalvino.talkzilla.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalvino.phone.integration.Balance;
import com.zalvino.phone.integration.Money;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.animation.FrameProp;
import com.zalvino.talkzilla.beans.GlobalCode;
import com.zalvino.talkzilla.beans.InternetStrength;
import com.zalvino.talkzilla.beans.User;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.service.WoowTalkService;
import com.zalvino.talkzilla.statemachine.StateMachine;
import com.zalvino.talkzilla.trace.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * All members are static, so the cached folder paths and the phone cache live for the whole
 * process and are shared by every caller.
 */
public class AppUtils {
	
	private static final String TAG = "AppUtils";

	/** action to check for updates */
	public static final String ACTION_CHECK_UPDATES = "com.zalvino.phone.android.action.CHECK_UPDATES";
	
	/** action to set autoupdate period */
	public static final String ACTION_SET_AUTOUPDATE = "com.zalvino.phone.android.action.SET_AUTOUPDATE";

	/** action sent when the notification is cleared */
    public static final String ACTION_NOTIFICATION_CLEARED = "com.zalvino.phone.android.action.NOTIFICATION_CLEARED";

	/** extra value for setting autoupdate period */
	public static final String EXTRA_AUTOUPDATE_PERIOD = "autoupdate_period";
	
	/** main directory name for whole application */
	public static final String NAME = ".Talkzilla";
	
	/** authority for content providers */
	public static final String AUTHORITY = "com.zalvino.talkzilla.Controller";
	
	/** filename of ring sound */
	public static final String RING_WAV = "ring.wav";
	
	/** filename of call sound */
	public static final String CALL_WAV = "call.wav";
	
	/** date format hh:mm, dd.mm.yyyy */
	public static SimpleDateFormat dateFormatHHMMDDMMYYYY = new SimpleDateFormat("HH:mm, dd.MM.yyyy");
	
	/** date format dd.mm.yyyy */
	public static SimpleDateFormat dateFormatDDMMYYYY = new SimpleDateFormat("dd.MM.yyyy");
	
	/** message date formatter, format is dd mmm yyyy */
	public static SimpleDateFormat messageDateFormatDDMMYYYY = new SimpleDateFormat("dd MMM yyyy");
	
	/** formatter for date in requests, format is yyyy-MM-dd.HH-mm-ss.SSS.z */
	public static SimpleDateFormat messageDateFormatForRequest = new SimpleDateFormat("yyyy-MM-dd.HH-mm-ss.SSS.z", Locale.US);

	/** formatter for date in requests in EST5EDT time zone, format is yyyy-MM-dd.HH-mm-ss.SSS */
	public static SimpleDateFormat messageDateFormatEDTForRequest = new SimpleDateFormat("yyyy-MM-dd.HH-mm-ss.SSS");
	
	static {
		// Pins this formatter to the US Eastern zone rule with daylight saving, so request
		// timestamps have the same wall-clock text whatever the device zone is;
		// messageDateFormatForRequest instead uses the device zone and writes its name through the
		// z field.
		messageDateFormatEDTForRequest.setTimeZone(TimeZone.getTimeZone("EST5EDT"));
	}
	
	/**
	 * Groups thousands and keeps two to three fraction digits, e.g. 1234.5 becomes "1,234.50" and
	 * 0.1234 becomes "0.123".
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("###,##0.00#");
	
	/**
	 * Keeps exactly one fraction digit, e.g. 2.46 becomes "2.5" and 3 becomes "3.0".
	 */
	public static DecimalFormat decimalFormatOne = new DecimalFormat("###,##0.0");

	/**
	 * Each path is resolved once, on first request, and then reused; each ends with a slash so
	 * names can be appended directly.
	 */
	private static String appDir, avatarsDir, voicemailDir;
	
	/** cache of contacts' primary phones */
	private static HashMap<String, String> phonesCache = new HashMap<String, String>();

	/**
	 * returns application directory based on external files directory
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppDir(Context context) {
		// The choice between the external files folder and the cache folder is made only on the
		// first call; if storage is mounted or removed later, the stored path does not change.
		if (appDir == null) {
			if (isSDCardPresent()) {
				AppLog.d(TAG, "SDCard is found, using it");
				appDir = context.getExternalFilesDir(null).getPath() + "/" + NAME + "/";
			} else {
				AppLog.d(TAG, "SDCard is not found, using cache folder");
				appDir = context.getCacheDir().getPath() + "/" + NAME + "/";
			}
		}

		return appDir;
	}
	
	/**
	 * gets local folder, where avatars are stored
	 * 
	 * @param context
	 */
	public static String getAvatarsDir(Context context) {
		if (avatarsDir == null) {
			// Avatars share the app folder itself rather than a subfolder of it.
			avatarsDir = getAppDir(context);
		}
		return avatarsDir;
	}
	
	/**
	 * returns folder where voicemails are stored
	 * 
	 * @param context
	 * @return
	 */
	public static String getVoicemailDir(Context context) {
		if (voicemailDir == null) {
			// Example: with an app folder of ".../files/.Talkzilla/" this gives
			// ".../files/.Talkzilla/voicemails/".
			voicemailDir = getAppDir(context) + "voicemails/";
		}
		return voicemailDir;
	}
	
	/**
	 * checks whether sdcard present 
	 * 
	 * @return
	 */
	public static boolean isSDCardPresent() {
		// check SDCard presence
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * gets contact's photo as bitmap
	 * 
	 * @param context
	 * @param photoId
	 * @return
	 */
	public static Bitmap getPhotoBitmap(Context context, String photoId) {		
		Bitmap bitmap = null;
		if(photoId != null) {
			Uri uri = null;
			byte[] byteArray;
			// BitmapHandler serves as a lookup keyed by the photo id; a hit skips the contacts
			// query entirely.
			Bitmap localBitmap = BitmapHandler.getInstance(context).getBitmap(photoId);			
			if (localBitmap != null) {
				bitmap = localBitmap;
			} else {			
				ContentResolver contentResolver = context.getContentResolver();	
				uri = ContactsContract.Data.CONTENT_URI;
				// Looks up the Data row whose _ID equals photoId and reads only its PHOTO blob, so
				// photoId is a data row id, not a contact id.
				Cursor cursor = contentResolver.query(uri, new String[]{ ContactsContract.CommonDataKinds.Photo.PHOTO }, 
						ContactsContract.Data._ID + "=?", new String[]{ photoId }, null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
						byteArray = cursor.getBlob(index);
						// A row with no blob, or bytes that do not decode, leaves the result null
						// and nothing is stored in BitmapHandler, so the next call queries again.
						bitmap = byteArray != null ? BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length) : null;
						if (bitmap != null) {
							BitmapHandler.getInstance(context).setBitmap(photoId, bitmap);
						}
					}
					cursor.close();
				}
			}
		}
		return bitmap;
	}

	/**
	 * gets contact's phone number
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public static String getContactPrimaryPhone(Context context, String contactId) {
		String res = null;
		if (contactId != null) {
			// The cache is checked first; null or an empty string counts as a miss and triggers a
			// query.
			res = phonesCache.get(contactId);
			if (TextUtils.isEmpty(res)) {
				ContentResolver contentResolver = context.getContentResolver();
				String column = ContactsContract.Data.CONTACT_ID;
				// Queries the phone rows of the given contact with no sort order, so the number
				// returned is simply the first row the provider yields, not one marked as primary.
				Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
								ContactsContract.CommonDataKinds.Phone.TYPE }, column + "=?", new String[] { String.valueOf(contactId) }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						res = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// Only a found number is cached; a contact without any phone row is
						// queried again on every call.
						phonesCache.put(contactId, res);
					}
					cursor.close();
				}
			}
		}
		return res;
	}

	/**
	 * puts contacts primary phone in hashmap
	 * @param contactId
	 * @param phone
	 */
	public static void setContactsPrimaryPhone(String contactId, String phone) {
		// Overwrites any cached number for the id, letting callers fill or correct the cache
		// without a query; a null or empty phone stored here is treated as a miss by
		// getContactPrimaryPhone.
		phonesCache.put(contactId, phone);
	}
	
	/**
	 * gets cache size
	 * 
	 * @return
	 */
	public static int getContactsPrimaryPhoneCount() {
		return phonesCache.size();
	}
	
	/**
	 * gets username from preferences
	 * 
	 * @return
	 */
	public static String getUsernameFromPrefs() {
		// An empty string, not null, is returned while the application singleton is not yet
		// available.
		String username = "";
		if (DialerApplication.getInstance() != null) {
			username = DialerApplication.getInstance().getUsernameFromPrefs();
		}
		return(username);
	}
	
	/**
	 * gets username from the currently signed user
	 * if no one is signed in, use username from prefs
	 * 
	 * @return
	 */
	public static String getUsernameFromCurrentUser() {
		String res = "";
		// The signed-in user from the running service wins; an absent service, an absent user or
		// an empty username falls back to the stored preference.
		if(WoowTalkService.GetService() != null) {
			User currentUser = WoowTalkService.GetService().getCurrentUser();
			if (currentUser != null) {
				res = currentUser.getUsername();
			}
		}
		if(TextUtils.isEmpty(res))
			res = getUsernameFromPrefs();
		return(res);
	}
	
	/**
	 * gets password from preferences
	 * 
	 * @return
	 */
	public static String getPasswordFromPrefs() {
		String password = "";
		if (DialerApplication.getInstance() != null) {
			password = DialerApplication.getInstance().getPasswordFromPrefs();
		}

		return(password);			
	}
	
	/**
	 * gets product from preferences
	 * 
	 * @return
	 */
	public static String getProductFromPrefs() {
		String product = "";
		if (DialerApplication.getInstance() != null) {
			product = DialerApplication.getInstance().getProductFromPrefs();
		}
		
		return(product);			
	}
	
	/** checks string object, that it can be treated as empty  */
	public static boolean isEmptyString(String str) {
		// Only null and the zero-length string count as empty; a string of spaces does not.
		return(str == null || "".equals(str) ? true : false);
	}
	
	/**
	 * returns AlertDialog box.
	 * 
	 * Use it to show simple "not implemented" alert box
	 * 
	 * @param context
	 */
	public static AlertDialog getNotImplementedAlertDialog(Context context) {
		Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle(R.string.not_implemented_title)
			.setMessage(context.getString(R.string.not_implemented_message))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           // The listener does nothing; pressing the button only dismisses the dialog.
	           public void onClick(DialogInterface dialog, int whichButton) {}
        });
		return(builder.create());
	}
	
	/**
	 * 
	 * returns AlertDialog box
	 * 
	 * @param context
	 * @param iTitle
	 * @param iIcon
	 * @param message
	 */
	public static AlertDialog getAlertDialog(Context context, int iTitle, int iIcon, String message) {
		Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle(iTitle)
			.setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int whichButton) {}
        });
		
		// Zero or a negative value means no icon, so callers pass 0 when the dialog needs none.
		if (iIcon > 0) {
			builder.setIcon(iIcon);
		}
		return(builder.create());
	}
	
	/**
	 * 
	 * returns AlertDialog box
	 * 
	 * @param context
	 * @param iTitle
	 * @param iIcon
	 * @param iMessage
	 */
	public static AlertDialog getAlertDialog(Context context, int iTitle, int iIcon, int iMessage) {
		// Resolves the message resource to text and delegates to the String overload.
		AlertDialog alertDialog = getAlertDialog(context, iTitle, iIcon, context.getString(iMessage));
		return(alertDialog);
	}
	
	/**
	 * returns only digits without some special signs, like (,),+ and so on
	 * 
	 * @param nr
	 * @return
	 */
	public static String getDigits(String nr) {
		String res = nr;
		if (res != null) {
			// Decoding turns percent escapes into characters and a literal plus sign into a space,
			// which the space removal below then drops.
			res = URLDecoder.decode(res);

			// The "011" prefix is checked before "00", so "01100..." loses both. Example: "011 44
			// (20) 1234-5678" loses "011", the "00" check then sees a leading space and does
			// nothing, and the removals give "442012345678".
			if (res.startsWith("011")) {
				res = res.substring(3);
			}
			
			if (res.startsWith("00")) {
				res = res.substring(2);
			}
			
			// Only these seven characters are removed; letters and any other symbols remain in the
			// result.
			res = res.replace("(","");
			res = res.replace(")","");
			res = res.replace("-","");
			res = res.replace("+","");
			res = res.replace(" ","");
			res = res.replace("/","");
			res = res.replace(".","");			
		}
		return(res);
	}
	
	/**
	 * gets balance object as string, including currency symbol and credit. 
	 * 
	 * e.g.: $1.12
	 * 
	 * @param balance
	 * @return
	 */
	public static String getBalanceAsString(Balance balance) {
		String res = "";
		// Any exception in the getters or the formatting is swallowed; the caller then gets
		// whatever text was built so far, possibly "".
		try {
			if (balance != null) {
				// Prefers the display symbol and falls back to the currency code when the symbol
				// is null or empty.
				String symbol = balance.getCurrencySymbol();
				if (symbol == null || TextUtils.isEmpty(symbol)) {
					symbol = balance.getCurrency();
				}
				// A missing currency or the code "USD" prints as "$"; any other non-empty symbol
				// is used as is, with no space before the amount. Example: empty symbol, currency
				// "USD", credit 1234.5 gives "$1,234.50".
				if (symbol == null || symbol.equals("USD")) {
					res = "$";
				} else {
					if (symbol != null && !TextUtils.isEmpty(symbol)) {
						res = symbol;
					}
				}
				res += decimalFormat.format(balance.getCredit());
			}
		} catch (Exception e) {

		}
		return (res);
	}
	
	/**
	 * collects all working threads into one list
	 * 
	 * @return
	 */
	public static String takeThreadTraces() {
		// Takes a snapshot of every live thread's stack at this moment; threads started later are
		// not included.
		Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
		
		StringBuilder sb = new StringBuilder();
		for (Entry<Thread, StackTraceElement[]> e :allStackTraces.entrySet()) {
			Thread thread = e.getKey();
			// Each block is the thread's toString, a dashed rule, one stack frame per line and
			// then a blank line, all with CRLF line ends.
			sb.append(thread);
			sb.append("\r\n");
			sb.append("--------------------------");
			sb.append("\r\n");
			StackTraceElement[] stack = e.getValue();
			for (StackTraceElement st : stack) {
				sb.append(st);
				sb.append("\r\n");
			}
			sb.append("\r\n");
		}
		
		return(sb.toString());
	}
	
	/**
	 * offers user to send report to server
	 * 
	 * @param ctx
	 */
	public static void showExceptionDialog(final Context ctx) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		// The dialog cannot be cancelled, so it closes only through Yes, which submits the stored
		// logs, or No, which deletes the stored stack trace.
		b.setMessage(ctx.getString(R.string.err_msg_offer_report))
       	.setCancelable(false)
       	.setTitle(ctx.getString(R.string.app_name))
       	.setPositiveButton(ctx.getString(R.string.yes), new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface dialog, int which) {
       			ExceptionHandler.submitLogs();
       		}
       	})
       	.setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface dialog, int which) {
       			ExceptionHandler.deleteStackTrace();
       		}
       	});
       	AlertDialog dialog = b.create();
       	dialog.show();
	}

	/**
	 * Refreshes the roaming flag and the country code kept in static fields of WoowTalkService.
	 */
	public static void updateNetworkInfo(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String countryCode = null;
	    // Roaming is true only when mobile network info exists and reports roaming; a device
	    // without mobile network info counts as not roaming.
	    WoowTalkService.isRoaming = network != null && network.isRoaming();
	    AppLog.d(TAG, "#### is roaming = " + WoowTalkService.isRoaming);
        if (TextUtils.isEmpty(countryCode)) {
        	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The stored country code is the ISO code of the registered network's country from
			// TelephonyManager, which is empty when no network is registered.
			countryCode = telephonyManager.getNetworkCountryIso();
        } else {
        	try {
        		String locationProvider = LocationManager.NETWORK_PROVIDER;
        		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        		Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
        		
        		Geocoder geocoder = new Geocoder(context);
        		List<Address> addresses = geocoder.getFromLocation(
						lastKnownLocation.getLatitude(), 
						lastKnownLocation.getLongitude(), 
						1);
        		if (addresses != null && addresses.size() > 0) {
        			countryCode = addresses.get(0).getCountryCode();
        		}
        		
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        WoowTalkService.countryCode = countryCode;
        AppLog.d(TAG, "##### countryCode = " + countryCode);
	}

	public static void parseAndSaveTheStaticGlobalCodes(Context context) {
		// The asset is copied to this fixed path on every call, replacing any earlier copy.
		File file = new File("/data/data/com.zalvino.talkzilla/Global Codes.csv"); 
	
		try {
			InputStream inputStream = context.getAssets().open("Global Codes.csv");
			
			OutputStream out = new FileOutputStream(file);
			byte buf[] = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((len = inputStream.read(buf)) != -1) {
			  out.write(buf, 0, len);
			}
			inputStream.close();
			out.flush();
			out.close();
			
			Log.e("New file created!", "------------------");
			 		  
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// If the copy failed but an earlier copy exists, that older file is what gets parsed.
		if (file != null && file.exists()) {
			ArrayList<GlobalCode> arrData = CSVReader.readFile(file);
			AppLog.d(TAG, "##### delete all global codes");
			// Existing codes are deleted before the new list is saved, so the store ends up
			// holding only the rows read from this file.
			Utility.deleteAllGlobalCodes(context);
			AppLog.d(TAG, "##### insert new global codes");
			Utility.saveGlobalCodes(arrData, context);
		}
	}

	/**
	 * Returns true only when Build.MODEL equals one of six fixed model strings, ignoring case.
	 */
	public static boolean isGalaxyS() {
		String model = android.os.Build.MODEL;
		return (model.equalsIgnoreCase("GT-I9000") 
				|| model.equalsIgnoreCase("SPH-D700") 
				|| model.equalsIgnoreCase("SGH-I897") 
				|| model.equalsIgnoreCase("SGH-T959") 
				|| model.equalsIgnoreCase("SCH-I500") 
				|| model.equalsIgnoreCase("SCH-I400") );
	}

	/** gets string by key from preferences */
	public static String getStringFromPrefs(Context context, String key,
			String defValue) {
		// Each preference getter returns defValue unchanged when the application singleton is
		// missing; the context argument is not used.
		String str = defValue;
		if ( DialerApplication.getInstance() != null ) {
			str = DialerApplication.getInstance().getStringFromPrefs(key, defValue);
		}
		return(str);
	}
	public static long getLongFromPrefs(Context context, String key,
			long defValue) {
		Long str = defValue;
		if ( DialerApplication.getInstance() != null ) {
			str = DialerApplication.getInstance().getLongFromPrefs(key, defValue);
		}
		return(str);
	}
	public static boolean getBooleanFromPrefs(Context context, String key,
			boolean defValue) {
		boolean str = defValue;
		if ( DialerApplication.getInstance() != null ) {
			str = DialerApplication.getInstance().getBooleanFromPrefs(key, defValue);
		}
		return(str);
	}

	/** sets string to preferences */
	public static void setStringToPrefs(Context context, String key, String value) {
		// Each setter silently drops the value when the application singleton is missing; the
		// context argument is not used here either.
		if ( DialerApplication.getInstance() != null ) {
			DialerApplication.getInstance().setStringToPrefs(key, value);
		}
	}
	public static void setLongToPrefs(Context context, String key, long value) {
		if ( DialerApplication.getInstance() != null ) {
			DialerApplication.getInstance().setLongToPrefs(key, value);
		}
	}
	public static void setBooleanToPrefs(Context context, String key, boolean value) {
		if ( DialerApplication.getInstance() != null ) {
			DialerApplication.getInstance().setBooleanToPrefs(key, value);
		}
	}

	/** returns InternetStrength object - parameters for GUI */
	public static InternetStrength getInternetQuality(Context context, long responseTime) {
		int level;
		String txt = "";
		int color = Color.GREEN;
		
		InternetStrength internetStrenght = new InternetStrength();
		
		// One level is lost per whole 1000 of responseTime: e.g. 2500 gives 2, so level 3, "good"
		// in yellow; 5000 or more gives level 0, "very bad" in red.
		level = (int)(responseTime / 1000);
		level = 5 - level;
		
		// The level is clamped only from below; a responseTime of -1000 or less gives a level
		// above 5, which matches no case and leaves empty text and green.
		if (level < 0) {
			level = 0;
		}
		
		switch (level) {
		case 0:
			txt =  context.getString(R.string.very_bad);
			color = Color.RED;
			break;
		case 1:
			txt =  context.getString(R.string.poor);
			color = Color.GRAY;
			break;
		case 2:
			txt =  context.getString(R.string.not_good);
			color = Color.YELLOW;
			break;
		case 3:
			txt =  context.getString(R.string.good);
			color = Color.YELLOW;
			break;
		case 4:
			txt =  context.getString(R.string.very_good);
			color = Color.GREEN;
			break;
		case 5:
			txt =  context.getString(R.string.excelent);
			color = Color.GREEN;
			break;
		}
		
		internetStrenght.setLevel(level);
		internetStrenght.setDescription(txt);
		internetStrenght.setColor(color);
		
		return internetStrenght;
	}
	
	/**
	 * returns the highest stage whose limit in Constants.tzStageLimits
	 * is reached by the used points
	 * 
	 * @param usedPoints
	 * @return
	 */
	public static int getCurrentStageByUsedPoints(double usedPoints) {
		// stage stays 0 when usedPoints is below every limit, the same result as reaching only
		// limits[0].
		int stage = 0;
		int[] limits = Constants.tzStageLimits;

		// need to go array from end to begin.
		for (int i = limits.length-1; i >= 0; i--) {
			if (usedPoints >= limits[i]) {
				stage = i;
				break;
			}
		}

		return(stage);
	}

	public static List<FrameProp> parseSpriteFile(InputStream inputStream) {
		List<FrameProp> listFrames = null;

		try {

			// The list is created before parsing, so a parse failure still returns a list, holding
			// any frames added before the failure.
			listFrames = new ArrayList<FrameProp>();
			
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// keep the parser from loading external entities and DTDs
			try {
				// A parser that does not support a feature throws here; the error is ignored and
				// parsing goes ahead with the settings applied up to that point.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(inputStream);

			doc.getDocumentElement().normalize();
			// getElementsByTagName returns every dict element in document order, nested ones
			// included, so index 2 is the third dict anywhere in the file.
			NodeList listOfDicts = doc.getElementsByTagName("dict");
			int totalDicts = listOfDicts.getLength();
		
			// frames start at the third dict
			for(int s = 2; s < listOfDicts.getLength(); s++){
				Node firstDictNode = listOfDicts.item(s);
				FrameProp frameProp = null;
				if (firstDictNode.getNodeType() == Node.ELEMENT_NODE) {
					frameProp = new FrameProp();
					Element firstDictElement = (Element)firstDictNode;
					// Likewise collects every string descendant of this dict, in document order.
					NodeList stringList = firstDictElement.getElementsByTagName("string");
					
					for (int i = 0; i < stringList.getLength(); i++) {
						Element stringElement = (Element)stringList.item(i);
						NodeList txtList = stringElement.getChildNodes();
						// Takes the first child of each string element; an empty string element
						// has no child and throws, which ends the whole parse through the
						// Throwable handler.
						String text = ((Node) txtList.item(0)).getNodeValue().trim();
						if (text != null) {
							// The first value naming a .png file ends the scan of this dict, so no
							// value after it is read.
							if (text.contains(".png")) {
								break;
							}
						} else {
							continue;
						}
						// Position decides the field: the first string is frame coordinates, the
						// second translation, the third offset, the fourth size; later strings are
						// ignored.
						switch (i) {
							case 0: frameProp.setFrameCoords(text);
								break;
							case 1: frameProp.setTranslation(text);
								break;
							case 2: frameProp.setOffset(text);
								break;
							case 3: frameProp.setSize(text);
								break;
						}
					}
					
					// Frames whose width is not positive after the setters ran are dropped.
					if (frameProp.width > 0) {
						listFrames.add(frameProp);
					}
				}
			}	
		
		}catch (SAXParseException err) {
			// A malformed document is logged with its line and system id, and the list built so
			// far is returned.
			AppLog.d(TAG, "** Parsing error" + ", line " + err.getLineNumber() + ", uri " + err.getSystemId());
			AppLog.d(TAG, " " + err.getMessage ());

		}catch (SAXException e) {
			// Prints the wrapped cause when there is one, otherwise the exception itself.
			Exception x = e.getException ();
			((x == null) ? e : x).printStackTrace ();

		}catch (Throwable t) {
			t.printStackTrace ();
		}

		return listFrames;
	}

	/**
	 * gets money object as string, including currency symbol and amount. 
	 * 
	 * e.g.: $1.12
	 * 
	 * @param value
	 * @return
	 */
	public static String getMoneyAsString(Money value) {
		String res = "";
		try {
			if (value != null) {
				// A null currency is treated like "USD" and prints as "$".
				String symbol = value.getCurrency() != null ? value.getCurrency().getSymbol() : null;
				if (symbol == null || symbol.equals("USD")) {
					res = "$";
				} else {
					if (symbol != null && !TextUtils.isEmpty(symbol)) {
						// Unlike getBalanceAsString, a non-dollar symbol is followed by a space
						// before the amount.
						res = symbol + " ";
					}
				}
				res += decimalFormat.format(value.getAmount());
			}
		} catch (Exception e) {

		}
		return (res);
	}
	
	public static String getStringWithFirstLetterCapitalized(String src) {
		// Null or empty input returns "".
		if(TextUtils.isEmpty(src)) {
			return "";
		}
		
		// The single word "usa" in any case is returned fully upper case as "USA".
		if("Usa".equalsIgnoreCase(src)) {
			return(src.toUpperCase());
		}
		
		// Create the result string
		// It has the same length 
		StringBuilder sb = new StringBuilder(src.length());

		// Split all the words
		// Split words by a single whitespace character
		String[] words = src.toLowerCase().split("\\s");

		for (int i = 0, l = words.length; i < l; ++i) {
			if (i > 0) {
				// The separator is appended before the empty-word check, so runs of whitespace
				// survive as the same number of spaces: "new  york" becomes "New  York", and a tab
				// becomes a space.
				sb.append(" "); 
			}

			if (words[i].length() == 0) {
				continue;
			}

			// First character as a capital letter
			sb.append(Character.toUpperCase(words[i].charAt(0)))
			// And the rest stays lower case
			.append(words[i].substring(1));
		}
		return(sb.toString());
	}

	public static void downloadSprites(Context context) {
		// Nothing is downloaded, and the done flag is not set, when external storage is not
		// mounted.
		if (isSDCardPresent()) {
			AppLog.d(TAG, "SDCard is found. Start download anim");

			String server = "203.0.113.14";
			String username = "anonymous";
			String password = "";
			String remoteFile= "";//file to be downloaded
			// Both folders follow the screen density, so the device fetches only the frames for
			// its own density.
			String remoteDir= getRemoteAnimDirectory();
			String localDir = getLocalAnimDirectory();

			try {
				FTPClient ftp = new FTPClient();
				ftp.connect(server);
				// A refused login or a non-positive reply ends the method without setting the done
				// flag.
				if (!ftp.login(username, password)) {
					ftp.logout();
					return;
				}

				// check the reply code to verify success
				int reply = ftp.getReplyCode();

				if(!FTPReply.isPositiveCompletion(reply)) {
					ftp.disconnect();
					return;
				}

				// Binary type and passive mode are set before any listing or transfer, so image
				// bytes are not altered and data connections are opened from the device side.
				ftp.setBufferSize(1024 * 1024);
				ftp.setFileTransferMode(FTP.BINARY_FILE_TYPE);
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				AppLog.d(TAG, "Remote system is " + ftp.getSystemType());
				
				ftp.changeWorkingDirectory(remoteDir);
				AppLog.d(TAG, "Current directory is " + ftp.printWorkingDirectory());

				// Only regular files in the density folder are fetched; subfolders are skipped.
				FTPFile[] ftpFiles = ftp.listFiles();
				
				if (ftpFiles != null && ftpFiles.length > 0) {
					for (FTPFile file : ftpFiles) {
						if (file.isFile()) {
							remoteFile = file.getName(); // download all files
							AppLog.d(TAG, "File is " + remoteFile);
							boolean result = true;
							File directory = new File(localDir);
							if (!directory.exists()) {
								// The local folder is created when first needed; if that fails,
								// the file is skipped and logged.
								result = directory.mkdirs();
							}
							if (result) {
								File localFile = new File(directory, remoteFile);
								// Names whose canonical path would land outside the local folder,
								// for example through "..", are skipped.
								if (!localFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
									AppLog.d(TAG, "##### skipping file outside of " + localDir + ": " + remoteFile);
									continue;
								}
								// An existing local file with the same name is overwritten.
								OutputStream output = new FileOutputStream(localFile);
								ftp.retrieveFile(remoteFile, output);
								output.flush();
								output.close();
							} else {
								AppLog.d(TAG, "##### cannot create directory " + localDir);
							}
						}
					}
				}

				ftp.logout();
				ftp.disconnect();
			} catch (Exception e) {
				// Any failure during the session ends the method and leaves the done flag unset.
				return;
			}

			// The flag is set once the whole listing has been processed; individual files that
			// were skipped do not prevent it.
			if (DialerApplication.getInstance() != null) {
				AppUtils.setBooleanToPrefs(DialerApplication.getInstance(), "com.zalvino.phone.android.anim_downloaded", true);
			}
		} else {
			AppLog.d(TAG, "sdcard not found. Skip downloading anim");
		}
	}

	/**
	 * Maps the screen density to an asset subfolder name; any density other than the four handled
	 * ones keeps "mdpi/", as does a missing application instance.
	 */
	public static String getAssetsAnimDirectory() {
		String localDir = "mdpi/";
		
		int density = DisplayMetrics.DENSITY_DEFAULT;
		if ( DialerApplication.getInstance() != null ) {
			density = DialerApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
		}

		switch (density) {
			case DisplayMetrics.DENSITY_DEFAULT: 
				localDir = "mdpi/";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				localDir = "hdpi/";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				localDir = "xhdpi/";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				localDir = "xxhdpi/";
				break;

			default: 
				break;
		}
		return localDir;
	}
	
	public static String getLocalAnimDirectory() {
		// Builds the external files path directly rather than through getAppDir, and needs a live
		// application instance; e.g. an xhdpi screen gives "<external files>/.Talkzilla/xhdpi/".
		String appDir = DialerApplication.getInstance().getExternalFilesDir(null).getPath() + "/" + NAME + "/";
		String localDir = appDir + "mdpi/";

		int density = DisplayMetrics.DENSITY_DEFAULT;
		if ( DialerApplication.getInstance() != null ) {
			density = DialerApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
		}

		switch (density) {
			case DisplayMetrics.DENSITY_DEFAULT: 
				localDir = appDir + "mdpi/";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				localDir = appDir + "hdpi/";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				localDir = appDir + "xhdpi/";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				localDir = appDir + "xxhdpi/";
				break;

			default: 
				break;
		}
		AppLog.d(TAG, "local directory = " + localDir);
		return localDir;
	}
	
	/**
	 * Uses the same density mapping, with a "pub/" prefix for the FTP server.
	 */
	public static String getRemoteAnimDirectory() {
		String remoteDir= "pub/mdpi/";
		
		int density = DisplayMetrics.DENSITY_DEFAULT;
		if ( DialerApplication.getInstance() != null ) {
			density = DialerApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
		}

		switch (density) {
			case DisplayMetrics.DENSITY_DEFAULT: 
				remoteDir= "pub/mdpi/";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				remoteDir= "pub/hdpi/";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				remoteDir= "pub/xhdpi/";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				remoteDir= "pub/xxhdpi/";
				break;

			default: 
				break;
		}
		return remoteDir;
	}

	/**
	 * Uses the same mapping as getAssetsAnimDirectory and also logs the density.
	 */
	public static String getHttpRemoteAnimDirectory() {
		String remoteDir= "mdpi/";
		
		int density = DisplayMetrics.DENSITY_DEFAULT;
		if ( DialerApplication.getInstance() != null ) {
			density = DialerApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
		}
		AppLog.d(TAG, "##### density = " + density);
		switch (density) {
			case DisplayMetrics.DENSITY_DEFAULT: 
				remoteDir= "mdpi/";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				remoteDir= "hdpi/";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				remoteDir= "xhdpi/";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				remoteDir= "xxhdpi/";
				break;

			default: 
				break;
		}
		return remoteDir;
	}

	/** extra x/y offsets, indexed by stage + 1 and then by density index */
	private static int[][][] xyExtraOffset = new int[][][] {
		{ {10, 100}, {40, 100}, {10, 100}, {20, 100} },
		{ {30, 40},  {10, 20},  {40, -40},  {80, 80} },
		{ {50, 40},  {30, 20},  {40, -40},  {100, 80} },
		{ {70, 40},  {30, 30},  {40, -30},  {100, 80} },
		{ {40, 50},  {10, 35},  {40, -30},  {0, 100} },
		{ {20, 60},  {0, 40},   {40, -20},  {20, 120} }
	};
	
	/**
	 * Reads the current stage from StateMachine, defaulting to 0, and the screen density, then
	 * picks an {x, y} pair from xyExtraOffset.
	 */
	public static int[] getXYExtraOffset() {
		int density = DisplayMetrics.DENSITY_DEFAULT;
		if ( DialerApplication.getInstance() != null ) {
			density = DialerApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
		}
		int stage = 0;
		if (StateMachine.getInstance() != null && StateMachine.getInstance().getCurrent() != null) {
			stage = StateMachine.getInstance().getCurrent().getStage();
			
		}
		// The density indexes do not follow density order: xhdpi is 0, hdpi 1, mdpi and any
		// unlisted density 2, xxhdpi 3.
		int density_index = 2;
		switch (density) {
		case DisplayMetrics.DENSITY_DEFAULT: 
			density_index = 2;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density_index = 1;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			density_index = 0;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			density_index = 3;
			break;
		}

		// The row is stage + 1, so stage -1 reads the first row and a stage above 4 runs past the
		// table and throws. Example: stage 2 on an hdpi screen reads row 3, column 1, giving {30,
		// 30}.
		return xyExtraOffset[stage + 1][density_index];
	}

}
