/*
 * Maps seek-bar progress onto the editor fragment's brush size, then pushes it to the doodle view
 * and the size label.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.widget.SeekBar

class DoodleBrushSizeListener(private val fragment: PhotoEditorFragment, private val minimumBrushSize: Int): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress counts up from the minimum, so progress 0 with minimum 5 gives size 5, and the
        // view receives that size times unitSize.
        fragment.paintBrushSize = minimumBrushSize + progress
        fragment.doodleView.setSize(fragment.paintBrushSize * fragment.doodleView.unitSize)
        fragment.binding.textViewPaintModeSizeSelectorValue.text = fragment.paintBrushSize.toString()
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
