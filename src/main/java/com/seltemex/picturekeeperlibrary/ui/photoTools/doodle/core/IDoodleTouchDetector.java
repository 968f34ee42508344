/*
 * A doodle view hands each of its touch events to this detector rather than handling gestures
 * itself.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core;

import android.view.MotionEvent;

/** Turns the touch events a doodle view receives into gestures. */
public interface IDoodleTouchDetector {

    boolean onTouchEvent(MotionEvent event);
}
