/*
 * Adds what selection and dragging need on top of a drawn item: hit testing that honours rotation,
 * placement by the bounds' corner, a selected flag and a lock that keeps template placeholders in
 * place.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core;

import android.graphics.Rect;

/** An item that can be selected and moved: a text or a photo. */
public interface IDoodleSelectableItem extends IDoodleItem {

    /** A locked item (a template's placeholder) can be selected but not moved. */
    boolean isLocked();

    boolean isSelected();

    void setSelected(boolean selected);

    /** Whether the item is cut off at the picture's edges on screen (true by default). */
    boolean isNeedClipOutside();

    /**
     * Passing false lets the item draw past the picture's edges on screen.
     */
    void setNeedClipOutside(boolean needClipOutside);

    /** The item's rectangle in picture pixels, before its rotation. */
    Rect getBounds();

    /** Rotation in degrees around the centre of the bounds. */
    float getRotation();

    /** Moves the item so that its bounds start at (x, y). */
    void setLocation(float x, float y);

    /** Whether the picture point (x, y) lies on the item, its rotation included. */
    boolean contains(float x, float y);
}
