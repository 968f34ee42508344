/*
 * Common contract that lets the surface size and paint strokes, texts and photos alike, all in
 * picture pixels.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core;

import android.graphics.Canvas;

/** One thing drawn over the picture: a stroke, a text or a photo. */
public interface IDoodleItem {

    /** Stroke width for strokes, text size for texts, width for photos, in picture pixels. */
    float getSize();

    /**
     * Takes the same unit and meaning as getSize for the item's kind.
     */
    void setSize(float size);

    /** Draws the item on a canvas whose coordinates are the picture's pixels. */
    void draw(Canvas canvas);
}
