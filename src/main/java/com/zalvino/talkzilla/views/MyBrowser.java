/*
 * Shows web content in one activity, picking from the intent extras a link loaded with stored
 * credentials in its request headers, a recharge link posted as a URL-encoded form, or inline
 * HTML. A logout broadcast closes the activity, and the cancel button and onDestroy both load the
 * application's logout page URL to end the web session. The web view saves and restores its own
 * state, so a recreated activity does not reload from the extras. The action bar carries an
 * inflated custom view holding the title and the cancel button.
 */
package com.zalvino.talkzilla.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.zalvino.talkzilla.R;
import com.zalvino.talkzilla.controller.DialerApplication;
import com.zalvino.talkzilla.utils.AppLog;
import com.zalvino.talkzilla.utils.AppUtils;
import com.zalvino.talkzilla.utils.MySherlockActivity;
import com.zalvino.talkzilla.views.widget.MyWebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Custom {@link MyWebView} handler
 *
 */
public class MyBrowser extends MySherlockActivity implements View.OnClickListener {
	private final static String TAG = "Dialer: MyBrowser";

	/**
	 * Keys for the intent extras; onCreate tries LINK first, then RECHARGE_LINK, then
	 * HTML_CONTENT.
	 */
	public final static String LINK = "LINK";
	public final static String TITLE = "TITLE";
	public final static String HTML_CONTENT = "HTML_CONTENT";

	public final static String RECHARGE_LINK = "RECHARGE_LINK";

	/**
	 * Static, so it is shared by every instance, and each onCreate replaces it with a newly
	 * inflated title bar.
	 */
	public static View mCustomView;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the pairing keeps the receiver from
	 * outliving the activity.
	 */
	private BroadcastReceiver mLogoutReceiver;

	private MyWebView mWebView;

	private TextView mActivityTitle;
	public ImageButton mCancelBtn;

	/* (non-Javadoc)
	 * @see com.zalvino.talkzilla.utils.MySherlockActivity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with this exact action string reach the receiver, so the sender must use
		// the same string.
		intentFilter.addAction("com.zalvino.talkzilla.ACTION_LOGOUT");		
		mLogoutReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLog.d(TAG, "Logout in progress");
				finish();
			}
		};
		registerReceiver(mLogoutReceiver, intentFilter);

		mWebView = new MyWebView(MyBrowser.this);
		
		String link = null;
		String title = null;
		String recharge_link = null;
		String htmlContent = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			link = extras.getString(LINK);
			title = extras.getString(TITLE);
			recharge_link = extras.getString(RECHARGE_LINK);
			htmlContent = extras.getString(HTML_CONTENT);
		}
		
		// A restored activity takes its pages and history from the saved bundle and skips every
		// branch below, so it does not load the link or post the recharge form again.
		if (savedInstanceState != null)
			mWebView.restoreState(savedInstanceState);
		else {
			// The branches are exclusive: a non-empty link wins even when a recharge link is also
			// present, and if both are empty the HTML content is loaded, which is null when no
			// extras came.
			if (!TextUtils.isEmpty(link)) {
				String username = AppUtils.getUsernameFromPrefs();
				String password = AppUtils.getPasswordFromPrefs();
				// The credentials go in the request's headers, as the web service takes them, so
				// the link, its history and logs never hold the password.
				Map<String, String> credentials = new HashMap<String, String>();
				credentials.put("username", username);
				credentials.put("password", password);
				AppLog.d(TAG, "##### link = " + link);
				
				mWebView.loadUrl(link, credentials);
			}
			else if (!TextUtils.isEmpty(recharge_link)) {
				String username = AppUtils.getUsernameFromPrefs();
				String password = AppUtils.getPasswordFromPrefs();
				String url = recharge_link;

				// Form fields for the post: the stored username and password, the recharge page
				// URL from the application, a session type and a submit value.
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				nvps.add(new BasicNameValuePair("username", username));
				nvps.add(new BasicNameValuePair("password", password));
				nvps.add(new BasicNameValuePair("uri", DialerApplication.getInstance().getRechargePageURL()));
				nvps.add(new BasicNameValuePair("userSessionType", "mobile"));
				nvps.add(new BasicNameValuePair("submit", "Go to page"));
				// If encoding or reading the entity fails, the trace is printed and nothing is
				// posted, so the web view stays blank.
				try {
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nvps, "UTF-8");
					mWebView.postUrl(url, EntityUtils.toByteArray(urlEncodedFormEntity));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				// The asset base URL lets relative references in the HTML resolve to files in the
				// app's assets folder.
				mWebView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);
			}
		}

		// The content view is the layout the web view supplies rather than the web view itself.
		setContentView(mWebView.getLayout());
		
		// Background colors for the action bar
		if (Build.VERSION.SDK_INT < 14) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF0099CB));
			getSupportActionBar().setSplitBackgroundDrawable(new ColorDrawable(0xFF007297));
		}
		
		//Enable customized view to the action bar
		mCustomView = getLayoutInflater().inflate(R.layout.browser_screen_title_bar, null);		
	    mCancelBtn = (ImageButton) mCustomView.findViewById(R.id.cancel_button);
        mCancelBtn.setOnClickListener(this);
        mActivityTitle = (TextView) mCustomView.findViewById(R.id.activity_title);		

	    getSupportActionBar().setDisplayShowHomeEnabled(true);
	    getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(Gravity.RIGHT));
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setIcon(R.drawable.ic_navigation_previous);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    
	    // The title may be null when the intent had no extras, leaving the text view empty.
	    mActivityTitle.setText(title);
	}
	  
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown, though no items are added to it.
        return true;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 // Feeds the bundle that onCreate passes to restoreState when the activity is recreated.
		 mWebView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Halts any page load still running once the activity is no longer visible.
		mWebView.stopLoading();
	}
	   
   @Override
   protected void onDestroy() {	   
	    // The receiver is created in onCreate, so this check only matters if onDestroy runs
	    // without it.
	    if (mLogoutReceiver != null)
	    	unregisterReceiver(mLogoutReceiver);
	   
		// Asks the web view to load the logout page just before destroying; the call does not wait
		// for the load to complete.
		mWebView.loadUrl(DialerApplication.getInstance().getLogoutPageURL());
		super.onDestroy();
	}

	private void doLogout() {
		Thread thr = new Thread() {
			@Override
			public void run() {				
				HttpClient httpclient = new DefaultHttpClient();
				try {
						String urlString = DialerApplication.getInstance().getLogoutPageURL();
						
						HttpGet httpGet = new HttpGet(urlString);
						httpclient.execute(httpGet);
						AppLog.d(TAG, "##### requested logout page: " + urlString);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thr.start();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first closes a custom view the web view is showing; otherwise the default handling
		// runs, which can finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.inCustomView()) {
			mWebView.hideCustomView();
		} else {
			result = super.onKeyDown(keyCode, event);			
		}
		return result;
    }

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {				
			case R.id.cancel_button:
				mWebView.loadUrl(DialerApplication.getInstance().getLogoutPageURL()); //Log out of the web session
				finish();
				break;
		}				
	}

}
