/*
 * The fragment keeps its adapter across view lifetimes, while the list and progress views exist
 * only between onCreateView and onDestroyView. setListAdapter hands the adapter to the list at
 * once if the view exists; otherwise onCreateView attaches it later. mListShown records which of
 * the two views is visible so setListShown can skip repeated calls. Subclasses override
 * onChildClick, onGroupExpand and onListItemClick to react to the list.
 */
package com.zalvino.talkzilla.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Fragment that shows an ExpandableListView, the expandable counterpart of ListFragment. Its view
 * is built in code: a progress indicator shown until the list has an adapter, and the list itself.
 */
public class ExpandableListFragment extends Fragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {

	private ExpandableListAdapter mAdapter;
	private ExpandableListView mList;
	private View mProgressContainer;
	private boolean mListShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// FrameLayout stacks its children, so the list added later sits above the progress
		// indicator; only one of them is visible at a time.
		FrameLayout root = new FrameLayout(context);

		LinearLayout progressContainer = new LinearLayout(context);
		progressContainer.setOrientation(LinearLayout.VERTICAL);
		progressContainer.setGravity(Gravity.CENTER);
		progressContainer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleLarge),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(progressContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ExpandableListView list = new ExpandableListView(context);
		// The fragment itself takes child clicks and group expansions, so subclasses handle them
		// by overriding the methods below.
		list.setOnChildClickListener(this);
		list.setOnGroupExpandListener(this);
		// ExpandableListView handles group and child taps itself, so this only fires for header
		// and footer rows.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick((ExpandableListView) parent, v, position, id);
			}
		});
		root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mList = list;
		mProgressContainer = progressContainer;
		// An adapter set before the view existed is attached now and the list shown at once;
		// without one the progress indicator stays until setListAdapter is called.
		if (mAdapter != null) {
			mList.setAdapter(mAdapter);
			// Marked shown without a fade, since the view isn't on screen yet.
			mListShown = true;
			mProgressContainer.setVisibility(View.GONE);
		} else {
			mListShown = false;
			// The progress indicator stays visible and the list hidden until an adapter arrives.
			mList.setVisibility(View.GONE);
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		// View references are dropped but mAdapter is kept, so the next onCreateView attaches the
		// same adapter and shows the list straight away.
		mList = null;
		mProgressContainer = null;
		mListShown = false;
		super.onDestroyView();
	}

	/**
	 * Called when a header or footer row of the list is clicked. Does nothing by default.
	 */
	public void onListItemClick(ExpandableListView l, View v, int position, long id) {
	}

	/**
	 * Default child click handling: the click is not consumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		// Returning false leaves the click to the list's default handling.
		return false;
	}

	/**
	 * Called when a group is expanded. Does nothing by default.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
	}

	/**
	 * Supplies the data of the list. The first adapter set while the list is hidden also shows the
	 * list.
	 */
	public void setListAdapter(ExpandableListAdapter adapter) {
		// Only the first adapter can show the list. Once one was set, later ones replace the data
		// but leave the visibility as it is, e.g. hidden after setListShownNoAnimation(false).
		boolean hadAdapter = mAdapter != null;
		mAdapter = adapter;
		// Without a view the adapter is only stored, and onCreateView attaches it later.
		if (mList != null) {
			mList.setAdapter(adapter);
			if (!mListShown && !hadAdapter) {
				// Fades in only when the view is already on screen.
				setListShown(true, getView().getWindowToken() != null);
			}
		}
	}

	/**
	 * @return The adapter last passed to setListAdapter, not the list's internal wrapper
	 */
	public ExpandableListAdapter getListAdapter() {
		return mAdapter;
	}

	/**
	 * @return The fragment's list, or null before onCreateView and after onDestroyView
	 */
	public ExpandableListView getExpandableListView() {
		return mList;
	}

	/**
	 * @return The same view as getExpandableListView, typed as a ListView
	 */
	public ListView getListView() {
		return mList;
	}

	/**
	 * Shows the list (true) or the progress indicator (false) without a fade.
	 */
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	private void setListShown(boolean shown, boolean animate) {
		// Repeated calls with the same value return here, so a running fade isn't restarted.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				mList.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			} else {
				// Clears a fade still running from an earlier animated call, so it doesn't keep
				// playing over the new state.
				mProgressContainer.clearAnimation();
				mList.clearAnimation();
			}
			// Visibility changes at once either way; the fades only animate how the change looks.
			mProgressContainer.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				mList.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			} else {
				mProgressContainer.clearAnimation();
				mList.clearAnimation();
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
	}
}
