/*
 * Handles drag events on a target view and reports where a dragged item was dropped. A drag start
 * is accepted only for a plain-text clip whose local state is a View, and that view is remembered.
 * On drop, the integer tag of the view's image_item child is read and passed, with the drop
 * coordinates, to the ImageTrayDragListener.
 */
package com.elsadex.libs.spa.listeners;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import com.elsadex.libs.spa.R;

public class DragEventListener implements View.OnDragListener {

    private final ImageTrayDragListener dragListener;
    /**
     * Set when a drag start is accepted and read at drop time; nothing here resets it.
     */
    private View draggedView;

    public DragEventListener(ImageTrayDragListener imageTrayDragListener) {
        dragListener = imageTrayDragListener;
    }

    @Override
    public boolean onDrag(View v, DragEvent dragEvent) {
        boolean returnVal = false;
        switch(dragEvent.getAction()) {
            case (DragEvent.ACTION_DRAG_STARTED) :
                ClipDescription clipDescription = dragEvent.getClipDescription();
                if (null != clipDescription && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    draggedView = (View)dragEvent.getLocalState();
                    if (draggedView != null) {
                        // Returning true at drag start is what keeps the system sending this
                        // drag's later events, including the drop, to this view.
                        returnVal = true;
                    }
                }
                break;
            case (DragEvent.ACTION_DROP) :
                if (draggedView != null) {
                    ImageView iv = draggedView.findViewById(R.id.image_item);
                    // Stays -1 when the tag is not an integer: a tag of 3 reports 3, while "abc"
                    // reports -1.
                    int position = -1;
                    if (iv != null && iv.getTag() != null) {
                        try {
                            position = Integer.parseInt(iv.getTag().toString());
                        }
                        catch (NumberFormatException numberFormatException) {
                            //ignore it
                        }

                        float x = dragEvent.getX();
                        float y = dragEvent.getY();
                        // On a drop, the coordinates are relative to the view this listener is
                        // attached to.
                        dragListener.onDragComplete(x, y, position);
                    }
                    returnVal = true;
                    break;
                }
        }
        // False for any other action, for a rejected start and for a drop with no remembered view.
        return returnVal;
    }
}
