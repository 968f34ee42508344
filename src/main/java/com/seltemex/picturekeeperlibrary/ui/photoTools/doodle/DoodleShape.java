/*
 * Turns a stroke's touch points into its Path. DoodlePath calls buildPath after every added point
 * with the full list, so the shape resets and redraws the path from scratch each time.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.graphics.Path;
import android.graphics.PointF;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleShape;

import java.util.List;

public enum DoodleShape implements IDoodleShape {

    /** A free-hand line through every touch point, smoothed between them. */
    HAND_WRITE {
        @Override
        public void buildPath(List<PointF> points, Path path) {
            path.reset();
            // The list is never empty here, because DoodlePath adds its first point in its
            // constructor.
            PointF first = points.get(0);
            path.moveTo(first.x, first.y);
            if (points.size() == 1) {
                // A tap: a zero-length line, which the round cap draws as a dot.
                path.lineTo(first.x, first.y);
                return;
            }
            // Each point is a control point; the curve passes through the midpoints between them.
            for (int i = 1; i < points.size() - 1; i++) {
                PointF point = points.get(i);
                PointF next = points.get(i + 1);
                path.quadTo(point.x, point.y, (point.x + next.x) / 2, (point.y + next.y) / 2);
            }
            PointF last = points.get(points.size() - 1);
            path.lineTo(last.x, last.y);
        }
    }
}
