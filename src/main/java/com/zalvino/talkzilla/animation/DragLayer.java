/*
 * Forwards both touch hooks to the DragController when one is set, and as a drag listener it
 * switches its ancestors' interception off for the length of a drag. The controller's return
 * values steer the flow: once onInterceptTouchEvent returns true, the framework sends
 * ACTION_CANCEL to the children and the rest of the gesture to onTouchEvent.
 */
package com.zalvino.talkzilla.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root layout of the pet screen. It hands its touch events to the DragController, so once a
 * drag has started the layer takes the rest of the gesture away from its children.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {

	private DragController mDragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a controller the layer behaves as a plain FrameLayout.
		if (mDragController == null) {
			return super.onInterceptTouchEvent(ev);
		}
		return mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragController == null) {
			return super.onTouchEvent(ev);
		}
		return mDragController.onTouchEvent(ev);
	}

	/**
	 * Keeps the layouts above this one, such as the sliding menu, from taking the drag for a
	 * swipe of their own.
	 */
	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		if (getParent() != null) {
			// The request travels up through every ancestor and holds until onDragEnd clears it or
			// a new gesture starts.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public void onDragEnd() {
		if (getParent() != null) {
			// Gives the ancestors back their interception once the drag ends, whether by drop or
			// by cancel.
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}
}
