package com.zalvino.talkzilla.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows the loading gif
 * 
 */
public class GifWebView extends WebView {

	/**
	 * init complete
	 * 
	 * @param context
	 */
	public GifWebView(Context context) {
		super(context);
		init(context);
	}

	public GifWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GifWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * load the bundled loading gif on a transparent background
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.loadUrl("file:///android_asset/loading_gif_tz.gif");
		// The background is fully transparent so only the gif frames show over the parent.
		this.setBackgroundColor(0x00000000);
	}

	/**
	 * This constructor skips init. The given path is loaded and the background stays at the
	 * WebView default.
	 */
	public GifWebView(Context context, String filePath) {
		super(context);
		this.loadUrl(filePath);
	}

}
