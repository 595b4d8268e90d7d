/*
 * Stand-in for the SlidingMenu library's activity interface, which cannot be had here. Own code
 * written from its one implementer in this app (SlidingSherlockFragmentActivity) and not recalled
 * from the maker's.
 */
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindLeftContentView(View view, ViewGroup.LayoutParams params);

	void setBehindRightContentView(View view, ViewGroup.LayoutParams params);

	SlidingMenu getSlidingMenu();

	void toggle(int side);

	void showAbove();

	void showBehind(int side);
}
