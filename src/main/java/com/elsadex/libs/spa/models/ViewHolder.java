/*
 * Holds one image row and starts a drag of the row when a press is held. A press arms the drag and
 * posts a Runnable that starts it 100 ms later unless the press has ended first. Rows whose image
 * tag is -1 ignore touches. The row view is passed as local state with a plain-text clip, which is
 * what DragEventListener checks for at drag start.
 */
package com.elsadex.libs.spa.models;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.libs.spa.R;

public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener{

    public final ImageView image;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or on a short-movement ACTION_CANCEL; the
     * delayed Runnable reads it to decide whether to start the drag.
     */
    private boolean dragArmed;
    private float touchDownY;
    /**
     * One eighth of the row height, measured again at each ACTION_DOWN, e.g. 40 for a 320-pixel
     * row.
     */
    private int dragThreshold;
    private float lastY;

    public ViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image_item);
        itemView.setOnTouchListener(this);
    }

    @Override public boolean onTouch(final View touchedView, MotionEvent event) {
        boolean returnVal = false;
        // Compared as strings, so an Integer -1 tag and a String "-1" tag both match; a null tag
        // throws NullPointerException.
        if (!(image.getTag().toString().equals(String.valueOf(-1)))) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownY = event.getY();
                dragThreshold = touchedView.getHeight() / 8;
                dragArmed = true;
                // Created on the thread that delivers touches, so the Runnable runs on that
                // thread's Looper.
                final Handler handler = new android.os.Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (dragArmed) {
                            // The casts need the row view's tag to be a CharSequence; any other
                            // type throws ClassCastException when the Runnable runs.
                            ClipData.Item item = new ClipData.Item((CharSequence) touchedView.getTag());
                            ClipData dragData = new ClipData((CharSequence) touchedView.getTag(),
                                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                                    item);
                            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(touchedView);
                            // The row view, passed as local state, is what DragEventListener reads
                            // back through getLocalState() and searches for image_item.
                            touchedView.startDrag(dragData, myShadow, touchedView, 0);
                        }
                    }
                }, 100);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                dragArmed = false;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL && Math.abs(lastY - touchDownY) < dragThreshold) {
                dragArmed = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                lastY = event.getY();
            }
            // Consuming every event on a draggable row keeps the later MOVE, UP and CANCEL events
            // coming to this listener.
            returnVal = true;
        }
        return returnVal;
    }
}
