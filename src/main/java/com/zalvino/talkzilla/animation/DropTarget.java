package com.zalvino.talkzilla.animation;

import android.graphics.Rect;

/**
 * Interface to be implemented by a View that can take a drop from a {@link DragSource}. The
 * {@link DragController} calls these methods with x and y relative to the target's own top left
 * corner, and xOffset and yOffset giving where the finger sits inside the dragged image.
 */
public interface DropTarget {

	/**
	 * Handles the drop; called only after acceptDrop returned true at the same point.
	 */
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * The dragged item has just moved over this target.
	 */
	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * The dragged item moved while staying over this target.
	 */
	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * The dragged item left this target, or is being released over it.
	 */
	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Tells whether a release at this point is taken. When false, onDrop is not called.
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	/**
	 * Returns where the item would land if dropped here, or null when the target has no idea.
	 * recycle may be filled and returned instead of allocating a new Rect.
	 */
	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle);

	/**
	 * A disabled target gets no drag callbacks at all.
	 */
	boolean isEnabled();
}
