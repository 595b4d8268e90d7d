/*
 * Tracks one gesture at a time in shared fields. ACTION_DOWN finds the touched row and starts a
 * velocity tracker, ACTION_MOVE decides whether the gesture is a horizontal swipe and moves the
 * row with the finger, and ACTION_UP or ACTION_CANCEL settles the row and calls reset. While the
 * list is scrolled by touch, the listener from makeScrollListener pauses detection. The list keeps
 * its own tap and scroll handling until a swipe starts; only from then on does this listener
 * consume the events.
 */
package com.zalvino.talkzilla.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener for a ListView that detects a horizontal swipe of one row. The row follows the
 * finger; once it is dragged past half the list's width, or flung sideways, the callback gets the
 * row's list position. A row whose swipe direction dismisses slides off the list before the
 * callback; otherwise it slides back into place. Needs API 11 (view translation).
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

	/**
	 * Receives the swipes. The array holds the swiped row's list position, highest first; with
	 * one row swiped at a time it has a single entry.
	 */
	public interface OnSwipeCallback {
		void onSwipeLeft(ListView listView, int[] reverseSortedPositions);

		void onSwipeRight(ListView listView, int[] reverseSortedPositions);
	}

	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final long mAnimationTime;

	private final ListView mListView;
	private final OnSwipeCallback mCallback;
	private final boolean mDismissLeft;
	private final boolean mDismissRight;
	/**
	 * Starts at 1 so the first touch reads the list's width; any value below 2, such as 0 before
	 * layout, is read again on the next touch.
	 */
	private int mViewWidth = 1;

	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	/**
	 * Non-null only between a DOWN on a row and the end of that gesture; MOVE, UP and CANCEL
	 * ignore events while it is null.
	 */
	private VelocityTracker mVelocityTracker;
	private int mDownPosition;
	private View mDownView;
	private boolean mPaused;

	/**
	 * @param listView The list whose rows can be swiped; set this as its touch listener
	 * @param callback Told of each completed swipe
	 * @param dismissLeft true to slide a row swiped to the left off the list, false to let it
	 *            slide back
	 * @param dismissRight true to slide a row swiped to the right off the list, false to let it
	 *            slide back
	 */
	public SwipeListViewTouchListener(ListView listView, OnSwipeCallback callback, boolean dismissLeft,
			boolean dismissRight) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		// The platform's short animation duration, in milliseconds, used for every slide of a row.
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		mListView = listView;
		mCallback = callback;
		mDismissLeft = dismissLeft;
		mDismissRight = dismissRight;
	}

	/**
	 * @return A scroll listener for the same list that ignores swipes while the user scrolls it
	 */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a scroll with the finger on the list pauses; a fling or an idle list lets
				// swipes through again.
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (mViewWidth < 2) {
			mViewWidth = mListView.getWidth();
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (mPaused) {
					return false;
				}
				// Find the row under the finger.
				mDownView = null;
				Rect rect = new Rect();
				int[] listViewCoords = new int[2];
				mListView.getLocationOnScreen(listViewCoords);
				// Raw screen coordinates minus the list's screen position give coordinates inside
				// the list, the space getHitRect uses for its children.
				int x = (int) event.getRawX() - listViewCoords[0];
				int y = (int) event.getRawY() - listViewCoords[1];
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View child = mListView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						mDownView = child;
						break;
					}
				}
				if (mDownView != null) {
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mDownPosition = mListView.getPositionForView(mDownView);
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
				// Not consumed, so the list still sees taps and scrolls.
				return false;
			}

			case MotionEvent.ACTION_MOVE: {
				if (mVelocityTracker == null || mPaused) {
					break;
				}
				mVelocityTracker.addMovement(event);
				float deltaX = event.getRawX() - mDownX;
				// Example: with a slop of 24 px, a 40 px sideways move starts a swipe only if the
				// vertical move is under 20 px.
				float deltaY = event.getRawY() - mDownY;
				// A mostly horizontal move past the touch slop starts a swipe.
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					mSwiping = true;
					// Stops the list and its parents from taking over this gesture as a scroll.
					mListView.requestDisallowInterceptTouchEvent(true);
					// Cancel the list's own handling of this gesture (pressed row, click).
					MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}
				if (mSwiping) {
					// Shifts only how the row is drawn, not its layout, so the list's row
					// positions stay as they are.
					mDownView.setTranslationX(deltaX);
					// Consumed, so the list doesn't also scroll while the row follows the finger.
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (mVelocityTracker == null) {
					break;
				}
				boolean wasSwiping = mSwiping;
				float deltaX = event.getRawX() - mDownX;
				mVelocityTracker.addMovement(event);
				// Velocity in pixels per second, capped at the platform's maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				float velocityX = mVelocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
				boolean swiped = false;
				boolean toRight = false;
				// Integer half of the width: with a 720 px list, a drag of 361 px swipes and one
				// of 360 px does not.
				if (mSwiping && Math.abs(deltaX) > mViewWidth / 2) {
					swiped = true;
					toRight = deltaX > 0;
				} else if (mSwiping && absVelocityX >= mMinFlingVelocity && absVelocityY < absVelocityX
						&& (velocityX > 0) == (deltaX > 0)) {
					// A fast sideways fling counts even if the row was not dragged far.
					swiped = true;
					// The fling must point the same way as the drag, so flicking back toward the
					// start while the row is out slides it back instead of swiping.
					toRight = velocityX > 0;
				}
				if (swiped) {
					performSwipe(mDownView, mDownPosition, toRight);
				} else if (mSwiping) {
					// Neither rule held, so the row slides back; setListener(null) drops any
					// listener left on this view's animator.
					mDownView.animate().translationX(0).setDuration(mAnimationTime).setListener(null);
				}
				// Runs after performSwipe was handed the row and position, because reset clears
				// both fields.
				reset();
				if (wasSwiping) {
					// Consumed, so releasing a swipe isn't also taken as a click on the row.
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				if (mVelocityTracker == null) {
					break;
				}
				if (mSwiping) {
					// A cancelled swipe always slides the row back, and no callback is made.
					mDownView.animate().translationX(0).setDuration(mAnimationTime).setListener(null);
				}
				reset();
				break;
			}
		}
		return false;
	}

	private void performSwipe(final View rowView, int position, final boolean toRight) {
		// Shaped as the callback expects; it always holds this single position.
		final int[] reverseSortedPositions = new int[] { position };
		boolean dismiss = toRight ? mDismissRight : mDismissLeft;
		if (dismiss) {
			// The callback runs once the row is off the list; the view is then put back in place
			// so the list can reuse it.
			rowView.animate().translationX(toRight ? mViewWidth : -mViewWidth).setDuration(mAnimationTime)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Cleared first, so later animations on this reused row view don't
							// call the callback again.
							rowView.animate().setListener(null);
							notifyCallback(reverseSortedPositions, toRight);
							rowView.setTranslationX(0);
						}
					});
		} else {
			rowView.animate().translationX(0).setDuration(mAnimationTime).setListener(null);
			// Without a dismiss the callback runs at once, while the row is still sliding back.
			notifyCallback(reverseSortedPositions, toRight);
		}
	}

	private void notifyCallback(int[] reverseSortedPositions, boolean toRight) {
		if (toRight) {
			mCallback.onSwipeRight(mListView, reverseSortedPositions);
		} else {
			mCallback.onSwipeLeft(mListView, reverseSortedPositions);
		}
	}

	private void reset() {
		// Recycled only after ACTION_UP has read the velocity; the tracker must not be used after
		// this.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownX = 0;
		mDownY = 0;
		mDownView = null;
		mDownPosition = AbsListView.INVALID_POSITION;
		mSwiping = false;
	}
}
