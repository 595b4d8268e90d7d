package com.zalvino.talkzilla.animation;

import android.view.View;

/**
 * Interface to be implemented by a View that the user may start dragging from.
 *
 */
public interface DragSource {

    /**
     * This method is called to notify the drag source that a drop has been completed and
     * the drag operation is finished.  If the drop was accepted by a {@link DropTarget},
     * then the drop was <code>success</code> otherwise it was not.  The <code>success</code>
     * parameter lets a drag source know if a drop was completed successfully to an
     * accepting target so that it can clean up accordingly.
     */
    public void onDropCompleted(View target, boolean success);

    /**
     * Gives the source the controller that runs its drags.
     */
    public void setDragController(DragController dragger);

    /**
     * Returning false keeps a drag from starting from this source.
     */
    public boolean allowDrag();
}
