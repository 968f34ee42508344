/*
 * Turns seek bar movement into a brush size by offsetting progress by the minimum, so the bar's
 * zero means the smallest brush, then scales it into doodle view units.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.widget.SeekBar

class BrushSizeChangeListener(private val fragment: MagicEraseFragment,
                              private val minimumBrushSize: Int) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Example: minimum 5 with progress 0 gives 5, progress 20 gives 25; fromUser is not
        // checked, so programmatic changes apply too.
        fragment.brushSize = progress + minimumBrushSize
        fragment.doodleView.size = fragment.brushSize * fragment.doodleView.unitSize
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // nothing to do
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // nothing to do
    }
}
