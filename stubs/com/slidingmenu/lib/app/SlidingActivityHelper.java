/*
 * Stand-in for the SlidingMenu library's activity helper, which cannot be had here. Own code written
 * from its caller in this app (SlidingSherlockFragmentActivity) and not recalled from the maker's.
 * It builds the SlidingMenu in onCreate and, in onPostCreate, puts it in the window in place of the
 * content: either the whole window content with the action bar (sliding action bar enabled, the
 * default) or only the view given to setContentView.
 */
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

	private final Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mAboveContent;
	private ViewGroup.LayoutParams mAboveParams;
	private boolean mSlidingActionBar = true;
	private boolean mAttached;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(mActivity);
	}

	/** Moves the content (with or without the action bar) into the SlidingMenu and that into its place. */
	public void onPostCreate(Bundle savedInstanceState) {
		// savedInstanceState is ignored, so a menu open before recreation returns closed; the
		// library restores that state.
		if (mAttached) return;
		View above;
		ViewGroup parent;
		ViewGroup.LayoutParams params;
		if (mSlidingActionBar) {
			parent = (ViewGroup) mActivity.getWindow().getDecorView();
			above = parent.getChildAt(0);
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			if (mAboveContent == null || !(mAboveContent.getParent() instanceof ViewGroup)) {
				throw new IllegalStateException("setContentView must be called before onPostCreate");
			}
			above = mAboveContent;
			parent = (ViewGroup) above.getParent();
			params = mAboveParams != null ? mAboveParams
					: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		mAttached = true;
		int index = parent.indexOfChild(above);
		parent.removeView(above);
		// The content needs its own opaque background, or the menus would show through it.
		if (above.getBackground() == null) {
			TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			int background = a.getResourceId(0, 0);
			a.recycle();
			if (background != 0) above.setBackgroundResource(background);
		}
		mSlidingMenu.setContent(above);
		parent.addView(mSlidingMenu, index, params);
	}

	public void registerAboveContentView(View view, ViewGroup.LayoutParams params) {
		mAboveContent = view;
		mAboveParams = params;
	}

	/** Whether the action bar slides with the content; must be set before onPostCreate. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		if (mAttached) {
			throw new IllegalStateException("setSlidingActionBarEnabled must be called before onPostCreate");
		}
		mSlidingActionBar = slidingActionBarEnabled;
	}

	public void setBehindLeftContentView(View view) {
		mSlidingMenu.setBehindContent(view, SlidingMenu.LEFT);
	}

	public void setBehindRightContentView(View view) {
		mSlidingMenu.setBehindContent(view, SlidingMenu.RIGHT);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle(int side) {
		mSlidingMenu.toggle(side);
	}

	public void showAbove() {
		mSlidingMenu.showAbove();
	}

	public void showBehind(int side) {
		mSlidingMenu.showBehind(side);
	}

	/** Back closes an open menu and is consumed; anything else is left to the activity. */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isBehindShowing()) {
			showAbove();
			return true;
		}
		return false;
	}

	/** Searches the SlidingMenu, menus included, which are not in the window before onPostCreate. */
	public View findViewById(int id) {
		return mSlidingMenu == null ? null : mSlidingMenu.findViewById(id);
	}
}
