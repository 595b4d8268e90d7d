/*
 * Drives a drag from press to release as a small state machine keyed on mDragging.
 * onInterceptTouchEvent records each press point, startDrag snapshots the view into a bitmap shown
 * in a DragView, and onTouchEvent moves that image and calls trackTargets. drop and cancelDrag
 * both finish in endDrag, which shows the source again and clears the per-drag fields.
 * mLastDropTarget carries the enter, over and exit state from one move to the next, and
 * mCoordinates is a scratch array shared by startDrag, trackTargets and drop.
 */
package com.zalvino.talkzilla.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.zalvino.talkzilla.utils.AppLog;

import java.util.ArrayList;

/**
 * Runs one drag at a time: a DragView with the source's image follows the finger, the drop
 * targets under it are told when it enters, moves over and leaves them, and on release the
 * target under the finger may take the drop. The DragLayer hands it its touch events. All
 * positions are screen coordinates until they are made relative to a target.
 */
public class DragController {

	private static final String TAG = "DragController";

	/** The source view is hidden while its image is dragged and shown again when the drag ends. */
	public static final int DRAG_ACTION_MOVE = 0;

	/**
	 * Told when a drag starts and when it ends, whatever the outcome.
	 */
	public interface DragListener {

		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private final Context mContext;

	/**
	 * Searched from the end, so where two targets overlap the one added later wins; this class
	 * only ever adds to the list.
	 */
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

	private DragListener mListener;

	/**
	 * True from a successful startDrag until endDrag; every entry point checks it, so a second
	 * startDrag during a drag is ignored.
	 */
	private boolean mDragging;

	/** Where the last ACTION_DOWN happened; a drag starts from this point. */
	private int mMotionDownX;
	private int mMotionDownY;

	/** Where the finger sits inside the dragged image. */
	private int mTouchOffsetX;
	private int mTouchOffsetY;

	/**
	 * Per-drag state, set in startDrag and set back to null in endDrag, except mDragAction, which
	 * keeps its last value.
	 */
	private View mOriginator;
	private DragSource mDragSource;
	private Object mDragInfo;
	private int mDragAction;
	private DragView mDragView;

	/** The target the finger was last over, or null. */
	private DropTarget mLastDropTarget;

	/**
	 * After findDropTarget it holds the point relative to the target found, which trackTargets and
	 * drop read back.
	 */
	private final int[] mCoordinates = new int[2];

	public DragController(Context context) {
		mContext = context;
	}

	/**
	 * Order matters, because findDropTarget checks the last added target first.
	 */
	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	/**
	 * Starts dragging v. It must be called while the finger that went down on v is still down,
	 * so the point recorded by onInterceptTouchEvent is where the drag starts. Nothing happens
	 * when a drag is already running, when the source refuses, or when v has no size yet.
	 *
	 * @param dragInfo handed to every target callback
	 * @param dragAction DRAG_ACTION_MOVE
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		// A width or height of 0 would make Bitmap.createBitmap throw, so a view not yet laid out
		// is refused before any state changes.
		if (mDragging || !source.allowDrag() || v.getWidth() <= 0 || v.getHeight() <= 0) {
			return;
		}

		int[] loc = mCoordinates;
		v.getLocationOnScreen(loc);
		// Example: a press at screen 300, 500 on a view whose top left is at 250, 420 gives
		// offsets 50, 80; a later move to 400, 600 puts the image's corner at 350, 520, keeping
		// the finger on the same pixel of the image.
		mTouchOffsetX = mMotionDownX - loc[0];
		mTouchOffsetY = mMotionDownY - loc[1];

		// ARGB_8888 keeps the view's transparent pixels transparent in the copy, which is drawn
		// once, so later changes to v don't reach the dragged image.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));

		mDragging = true;
		mOriginator = v;
		mDragSource = source;
		mDragInfo = dragInfo;
		mDragAction = dragAction;
		mLastDropTarget = null;

		// The listener hears of the drag before the image window appears; when DragLayer is the
		// listener it stops its ancestors from intercepting here.
		if (mListener != null) {
			mListener.onDragStart(source, dragInfo, dragAction);
		}

		mDragView = new DragView(mContext, bitmap);
		// The image starts exactly at v's screen position, so it seems to lift off in place.
		mDragView.show(v.getWindowToken(), loc[0], loc[1]);

		if (dragAction == DRAG_ACTION_MOVE) {
			// INVISIBLE keeps v's space in the layout, so its siblings don't shift during the
			// drag.
			v.setVisibility(View.INVISIBLE);
		}
		AppLog.d(TAG, "drag started at " + mMotionDownX + ", " + mMotionDownY);
	}

	/**
	 * Called by the DragLayer before its children see an event. Records where a gesture starts
	 * and finishes a drag released before the first move reached onTouchEvent.
	 *
	 * @return true while dragging, so the DragLayer takes the rest of the gesture
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Captured before the switch, so the ACTION_UP that ends a drag still returns true and the
		// layer consumes it.
		boolean dragging = mDragging;
		// Raw coordinates are screen coordinates, matching the getLocationOnScreen values used
		// everywhere else.
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();

		// getAction is compared unmasked, so moves and every action other than these three,
		// including multi-touch pointer actions, are ignored here.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded on every press, dragging or not, because startDrag later reads this point
			// to work out the touch offset.
			mMotionDownX = x;
			mMotionDownY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				drop(x, y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				cancelDrag(x, y);
			}
			break;
		}
		return dragging;
	}

	/**
	 * Called by the DragLayer for the events it took while dragging.
	 *
	 * @return false when no drag is running
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unconsumed when no drag is running.
		if (!mDragging) {
			return false;
		}

		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotionDownX = x;
			mMotionDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The image's corner is the finger position minus the touch offset; targets are
			// updated after the image has moved.
			mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
			trackTargets(x, y);
			break;
		case MotionEvent.ACTION_UP:
			drop(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag(x, y);
			break;
		}
		// Every event is consumed while dragging, including actions not listed above.
		return true;
	}

	/**
	 * Tells the targets about the finger now at x, y: onDragExit to the one it left, onDragEnter
	 * to the one it reached, onDragOver while it stays on the same one.
	 */
	private void trackTargets(int x, int y) {
		// findDropTarget also fills mCoordinates with the point relative to the target it returns,
		// which the enter and over calls use.
		DropTarget target = findDropTarget(x, y, mCoordinates);
		if (target != mLastDropTarget) {
			// The exit point is computed afresh in exitLastTarget relative to the old target,
			// because mCoordinates now refers to the new one.
			exitLastTarget(x, y);
		}
		if (target != null) {
			// Example: moving from target A onto target B sends A onDragExit, then B onDragEnter;
			// a further move still over B sends B onDragOver; moving onto empty space sends B
			// onDragExit only.
			if (target != mLastDropTarget) {
				target.onDragEnter(mDragSource, mCoordinates[0], mCoordinates[1], mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			} else {
				target.onDragOver(mDragSource, mCoordinates[0], mCoordinates[1], mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			}
		}
		// Null when over no target, so the next target reached gets onDragEnter again.
		mLastDropTarget = target;
	}

	/**
	 * Releases at x, y: the target there gets onDragExit, then onDrop if it accepts. The source
	 * learns the outcome and the drag ends.
	 */
	private void drop(int x, int y) {
		// Updated once more at the release point, which may differ from the last move, so this can
		// itself send an exit and an enter.
		trackTargets(x, y);
		DropTarget target = mLastDropTarget;
		boolean accepted = false;
		// The target under the finger gets onDragExit before acceptDrop is asked, whatever the
		// outcome.
		exitLastTarget(x, y);
		if (target != null) {
			// mCoordinates still holds the point relative to this target from trackTargets, since
			// exitLastTarget works in its own array.
			int localX = mCoordinates[0];
			int localY = mCoordinates[1];
			if (target.acceptDrop(mDragSource, localX, localY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo)) {
				target.onDrop(mDragSource, localX, localY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
				accepted = true;
			}
		}
		AppLog.d(TAG, "drop at " + x + ", " + y + " accepted = " + accepted);
		// target is null when released over no target; the cast passes and the source receives
		// null with false.
		mDragSource.onDropCompleted((View) target, accepted);
		endDrag();
	}

	/**
	 * Ends the drag without a drop, as when the gesture is cancelled.
	 */
	private void cancelDrag(int x, int y) {
		// Unlike drop, no target is asked to accept, and the source always hears null and false.
		exitLastTarget(x, y);
		mDragSource.onDropCompleted(null, false);
		endDrag();
	}

	/**
	 * Sends onDragExit, at the screen point x, y, to the target the finger was last over.
	 */
	private void exitLastTarget(int x, int y) {
		if (mLastDropTarget != null) {
			// A fresh array, not mCoordinates, so the point that drop reads afterwards stays
			// intact.
			int[] local = new int[2];
			toLocal(mLastDropTarget, x, y, local);
			mLastDropTarget.onDragExit(mDragSource, local[0], local[1], mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
		}
	}

	private void endDrag() {
		mDragging = false;
		if (mDragAction == DRAG_ACTION_MOVE && mOriginator != null) {
			mOriginator.setVisibility(View.VISIBLE);
		}
		if (mDragView != null) {
			// remove also recycles the bitmap, so the reference is dropped and each drag makes a
			// new DragView.
			mDragView.remove();
			mDragView = null;
		}
		if (mListener != null) {
			// Called after the image is gone and the source view is visible again.
			mListener.onDragEnd();
		}
		mOriginator = null;
		mDragSource = null;
		mDragInfo = null;
		mLastDropTarget = null;
	}

	/**
	 * Returns the last added enabled target whose area holds the screen point x, y, with the point
	 * relative to it in local, or null.
	 */
	private DropTarget findDropTarget(int x, int y, int[] local) {
		// Bounds are half-open: for a target 100 pixels wide whose left edge is at screen x 50, x
		// from 50 to 149 hits and 150 misses.
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			DropTarget target = mDropTargets.get(i);
			if (!target.isEnabled()) {
				continue;
			}
			// Every target must be a View, or this cast throws.
			View view = (View) target;
			toLocal(target, x, y, local);
			if (local[0] >= 0 && local[1] >= 0 && local[0] < view.getWidth() && local[1] < view.getHeight()) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Makes the screen point x, y relative to the target's top left corner. Targets are views.
	 */
	private void toLocal(DropTarget target, int x, int y, int[] local) {
		((View) target).getLocationOnScreen(local);
		// getLocationOnScreen has just filled local with the target's corner; subtracting turns
		// it, in the same array, into the point relative to that corner.
		local[0] = x - local[0];
		local[1] = y - local[1];
	}
}
