/*
 * Stand-in for the SlidingMenu library, which cannot be had here. Own code written from its callers
 * in this app and not recalled from the maker's: a FrameLayout holding a menu behind the content on
 * each side; showing a menu moves the content aside (a plain jump, no animation) so that only the
 * behind offset's width of it stays on screen.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Side codes; the app passes these values (256 left, 4096 right) as plain ints. */
	public static final int LEFT = 256;
	public static final int RIGHT = 4096;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout mBehindLeft;
	private final FrameLayout mBehindRight;
	private final FrameLayout mAbove;

	private int mLeftOffset;
	private int mRightOffset;
	private Drawable mLeftShadow;
	private Drawable mRightShadow;

	/** 0 while the content is shown, else the side whose menu is open. */
	private int mShowing;

	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehindLeft = new FrameLayout(context);
		mBehindRight = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehindLeft, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mBehindRight, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mAbove, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehindLeft.setVisibility(INVISIBLE);
		mBehindRight.setVisibility(INVISIBLE);
	}

	/** Puts the content view in front of the menus, replacing any earlier one. */
	public void setContent(View content) {
		mAbove.removeAllViews();
		mAbove.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the menu view for the given side(s) behind the content, replacing any earlier one. */
	public void setBehindContent(View menu, int side) {
		if ((side & LEFT) != 0) {
			mBehindLeft.removeAllViews();
			mBehindLeft.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if ((side & RIGHT) != 0) {
			mBehindRight.removeAllViews();
			mBehindRight.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setShadowDrawable(int resId, int side) {
		Drawable d = getResources().getDrawable(resId);
		if ((side & LEFT) != 0) mLeftShadow = d;
		if ((side & RIGHT) != 0) mRightShadow = d;
		invalidate();
	}

	/** Sets, from a dimension resource, how much of the content stays visible while a menu is open. */
	public void setBehindOffsetRes(int resId, int side) {
		int offset = getResources().getDimensionPixelSize(resId);
		if ((side & LEFT) != 0) {
			mLeftOffset = offset;
			((MarginLayoutParams) mBehindLeft.getLayoutParams()).rightMargin = offset;
			mBehindLeft.requestLayout();
		}
		if ((side & RIGHT) != 0) {
			mRightOffset = offset;
			((MarginLayoutParams) mBehindRight.getLayoutParams()).leftMargin = offset;
			mBehindRight.requestLayout();
		}
		requestLayout();
	}

	/** Nothing to do: with plain jumps instead of a scroll the menus have no parallax to scale. */
	public void setBehindScrollScale(float scale, int side) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isBehindShowing() {
		return mShowing != 0;
	}

	/**
	 * Menus open only through these calls; the library also opens and closes them on a swipe,
	 * which this stub ignores.
	 */
	public void showBehind(int side) {
		int s = oneSide(side);
		if (mShowing == s) return;
		mShowing = s;
		applyState();
		if (mOpenListener != null) mOpenListener.onOpen();
	}

	public void showAbove() {
		if (mShowing == 0) return;
		mShowing = 0;
		applyState();
		if (mCloseListener != null) mCloseListener.onClose();
	}

	public void toggle(int side) {
		if (mShowing == oneSide(side)) {
			showAbove();
		} else {
			showBehind(side);
		}
	}

	private static int oneSide(int side) {
		if ((side & LEFT) != 0) return LEFT;
		if ((side & RIGHT) != 0) return RIGHT;
		throw new IllegalArgumentException("Unknown side " + side);
	}

	private void applyState() {
		mBehindLeft.setVisibility(mShowing == LEFT ? VISIBLE : INVISIBLE);
		mBehindRight.setVisibility(mShowing == RIGHT ? VISIBLE : INVISIBLE);
		requestLayout();
		invalidate();
	}

	/** How far the content is moved: right for the left menu, left for the right one. */
	private int contentShift() {
		int width = getWidth();
		if (mShowing == LEFT) return Math.max(0, width - mLeftOffset);
		if (mShowing == RIGHT) return -Math.max(0, width - mRightOffset);
		return 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int shift = contentShift();
		if (shift != 0) mAbove.offsetLeftAndRight(shift);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Drawable shadow = mShowing == LEFT ? mLeftShadow : mShowing == RIGHT ? mRightShadow : null;
		if (shadow == null) return;
		int w = shadow.getIntrinsicWidth();
		if (w <= 0) w = (int) (10 * getResources().getDisplayMetrics().density);
		if (mShowing == LEFT) {
			shadow.setBounds(mAbove.getLeft() - w, mAbove.getTop(), mAbove.getLeft(), mAbove.getBottom());
		} else {
			shadow.setBounds(mAbove.getRight(), mAbove.getTop(), mAbove.getRight() + w, mAbove.getBottom());
		}
		shadow.draw(canvas);
	}
}
