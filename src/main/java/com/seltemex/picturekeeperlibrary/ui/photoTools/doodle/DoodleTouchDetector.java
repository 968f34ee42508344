/*
 * Sits between a DoodleView and a DoodleOnTouchGestureListener. Every touch event goes to both
 * platform detectors, and mScrolling tracks whether the current gesture has turned into a drag.
 * That flag supplies onScrollBegin on the first scroll and onScrollEnd when the last finger lifts
 * or the gesture is cancelled.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleTouchDetector;

/**
 * Feeds a DoodleView's touch events to the platform's tap, drag and pinch detectors and hands the
 * gestures to a DoodleOnTouchGestureListener, adding the start and end of each drag.
 */
public class DoodleTouchDetector implements IDoodleTouchDetector {

    private final DoodleOnTouchGestureListener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * True from the first onScroll of a gesture until the finger goes up or the gesture is
     * cancelled.
     */
    private boolean mScrolling;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return mListener.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector first reports a scroll once the finger passes the touch slop, so
                // this marks the drag's start.
                if (!mScrolling) {
                    mScrolling = true;
                    mListener.onScrollBegin(e2);
                }
                return mListener.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // A finger held still before drawing must still draw, not turn into a long press.
        mGestureDetector.setIsLongpressEnabled(false);
        // The listener gets the scale callbacks directly.
        mScaleGestureDetector = new ScaleGestureDetector(context, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector goes first, so mScaling is already set when the gesture detector
        // handles the same event.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A cancelled gesture also finishes the stroke in progress rather than dropping it.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling) {
            mScrolling = false;
            mListener.onScrollEnd(event);
        }
        // Always claims the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
