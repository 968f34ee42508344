package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/** How a stroke's touch points become the path that is drawn. */
public interface IDoodleShape {

    /** Replaces the content of path with the shape through points (picture pixels, at least one). */
    void buildPath(List<PointF> points, Path path);
}
