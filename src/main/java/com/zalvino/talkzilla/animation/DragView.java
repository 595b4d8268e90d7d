/*
 * Draws a fixed bitmap at its own size and follows the finger by moving its window rather than by
 * changing a layout. show must run before move, since move reuses the layout params that show
 * creates. remove recycles the bitmap, so an instance is used for a single drag.
 */
package com.zalvino.talkzilla.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Floating image of the item being dragged. It lives in its own sub panel window over the
 * activity, because AnimationView's surface is set on top of the activity window and would hide
 * anything drawn inside it. The window takes no touches, so they keep reaching the DragLayer.
 */
public class DragView extends View {

	private final Bitmap mBitmap;
	private final WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes from the bitmap alone, ignoring the measure specs, so the WRAP_CONTENT
		// window is exactly as big as the image.
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null paint draws the bitmap as it is, with no filtering or alpha change.
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	/**
	 * Adds the view to a new window attached to windowToken, with its top left corner at the
	 * screen point x, y.
	 */
	public void show(IBinder windowToken, int x, int y) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// With LEFT and TOP gravity and FLAG_LAYOUT_IN_SCREEN, x and y are offsets from the
		// screen's top left corner, the same space as getLocationOnScreen; FLAG_LAYOUT_NO_LIMITS
		// lets the image reach past the screen edges.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		// A sub panel has to be attached to a parent window named by this token; an invalid token
		// makes addView throw.
		lp.token = windowToken;
		lp.x = x;
		lp.y = y;
		mLayoutParams = lp;
		mWindowManager.addView(this, lp);
	}

	/**
	 * Moves the top left corner to the screen point x, y.
	 */
	public void move(int x, int y) {
		mLayoutParams.x = x;
		mLayoutParams.y = y;
		// The same params object is updated and resubmitted on every move.
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}

	/**
	 * Takes the window away and frees the bitmap.
	 */
	public void remove() {
		mWindowManager.removeView(this);
		// A recycled bitmap can't be drawn, so this view must not be shown again afterwards.
		mBitmap.recycle();
	}
}
