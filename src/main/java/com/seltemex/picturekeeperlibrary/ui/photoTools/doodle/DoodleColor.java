/*
 * Wraps one colour int that is set once at construction and never changes; DoodlePath copies it
 * into its paint.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

/** The colour new strokes are drawn in (ARGB). */
public class DoodleColor {

    private final int mColor;

    public DoodleColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
