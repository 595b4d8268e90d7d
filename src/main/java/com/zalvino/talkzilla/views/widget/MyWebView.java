/*
 * Wraps a WebView together with the layout it must be shown in, so that a page's full-screen video
 * can replace it. The constructor builds a FrameLayout that holds this view and a hidden container
 * above it, and the host sets getLayout() as its content. The chrome client moves a custom view
 * into that container and hides the page. hideCustomView reverses this through the same client,
 * which also tells the page through the saved callback.
 */
package com.zalvino.talkzilla.views.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView that comes with its own layout: the page, and above it a container for the full-screen
 * custom view (HTML5 video) the page may show.
 * 
 */
public class MyWebView extends WebView {

	/**
	 * The whole screen: this web view, and the custom view container over it.
	 */
	private FrameLayout mLayout;

	/**
	 * Hidden until a custom view is shown. It is added after this view, so it is drawn on top.
	 */
	private FrameLayout mCustomViewContainer;

	/**
	 * The custom view shown now, or null when the page is shown.
	 */
	private View mCustomView;

	/**
	 * Saved in onShowCustomView, called once in onHideCustomView, and then cleared.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private MyWebChromeClient mWebChromeClient;

	/**
	 * init complete
	 * 
	 * @param context
	 */
	public MyWebView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * build the layout and keep the pages inside this view
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mLayout = new FrameLayout(context);
		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setVisibility(View.GONE);
		// This view gets its parent here, so it must not be added anywhere else; the host places
		// getLayout() instead.
		mLayout.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The account and recharge pages are forms that need scripts.
		getSettings().setJavaScriptEnabled(true);
		// Without a client, links would open in the system browser, outside the web session.
		setWebViewClient(new WebViewClient());
		// Kept in a field so that hideCustomView can go through the same client.
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
	}

	/**
	 * @return the layout holding this web view, to be set as the content view
	 */
	public FrameLayout getLayout() {
		return mLayout;
	}

	/**
	 * @return true while a full-screen custom view is shown instead of the page
	 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	/**
	 * Hide the custom view and show the page again.
	 */
	public void hideCustomView() {
		// Does nothing when no custom view is shown.
		mWebChromeClient.onHideCustomView();
	}

	/**
	 * Shows the page's custom view in the container and hides the page while it lasts.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view at a time: a second one is refused at once.
			if (mCustomView != null) {
				// The refused view is answered at once, so the page does not wait for it.
				callback.onCustomViewHidden();
				return;
			}
			mCustomViewContainer.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mCustomView = view;
			mCustomViewCallback = callback;
			// The page is hidden rather than removed, so it keeps its state while the custom view
			// is up.
			MyWebView.this.setVisibility(View.GONE);
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomViewContainer.removeView(mCustomView);
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomView = null;
			MyWebView.this.setVisibility(View.VISIBLE);
			// Tells the page the custom view is gone, so the video stops.
			mCustomViewCallback.onCustomViewHidden();
			mCustomViewCallback = null;
		}
	}

}
