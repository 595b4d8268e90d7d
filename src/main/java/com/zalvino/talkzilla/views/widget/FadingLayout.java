package com.zalvino.talkzilla.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * layout in charge of animations
 * 
 */
public class FadingLayout extends RelativeLayout {
	/**
	 * The alpha ranges from 0 (transparent) to 255 (opaque), and the layout starts fully opaque.
	 */
	private int alpha = 255;

	/**
	 * construct a Fader View and set default alpha.
	 * 
	 * @param context
	 *            -- This should be a context;
	 */
	public FadingLayout(Context context) {
		super(context);
		// ViewGroups skip onDraw by default. This turns it on so the alpha layer is applied. The
		// XML constructors keep the default.
		this.setWillNotDraw(false);
	}

	/**
	 * set the new alpha level for canvas
	 * 
	 * @param opacity
	 */
	public void setAlpha(int opacity) {
		this.alpha = opacity;
		this.invalidate();
	}

	public FadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Everything drawn after this on the canvas is composited at the current alpha.
		canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),
				this.alpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		super.onDraw(canvas);

	}

}
