/*
 * Minimal DragSource that always allows a drag and, whatever target or result it is told of, only
 * sets its dropped flag, which callers read through isDropped.
 */
package com.zalvino.talkzilla.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image that can be dragged with a DragController, such as the cookie on the pet screen. The
 * dropped flag is cleared by the caller when a drag starts and set again when the drag ends,
 * whether or not a target took the drop.
 */
public class MovingImageView extends ImageView implements DragSource {

	private DragController mDragController;

	private boolean mDropped;

	public MovingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isDropped() {
		return mDropped;
	}

	public void setDropped(boolean dropped) {
		mDropped = dropped;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		// Neither target nor success is consulted, so a cancelled drag sets the flag just as a
		// taken drop does.
		mDropped = true;
	}

	@Override
	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	@Override
	public boolean allowDrag() {
		// Always true, so startDrag refuses this view only while another drag runs or before the
		// view has a size.
		return true;
	}
}
