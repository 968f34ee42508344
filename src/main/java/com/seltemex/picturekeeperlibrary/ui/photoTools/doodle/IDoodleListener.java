/*
 * Lets the screen that hosts a doodle surface learn when items can first be placed and receive the
 * finished, flattened picture.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle;

import android.graphics.Bitmap;

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle;

public interface IDoodleListener {

    /** Called by DoodleView.save with the picture and its items drawn at the picture's size. */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap);

    /** Called once, when the view first has a size and items can be placed. */
    void onReady(IDoodle doodle);
}
