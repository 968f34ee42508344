package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core;

import android.graphics.Bitmap;

/**
 * A drawing surface: a picture with items drawn over it. Item coordinates and sizes are in the
 * picture's pixels.
 */
public interface IDoodle {

    /** The picture under the items. */
    Bitmap getBitmap();

    /** Picture pixels per screen pixel while the picture is fitted to the view. */
    float getUnitSize();

    /** Redraws the surface after an item changed. */
    void refresh();
}
