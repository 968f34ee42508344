/*
 * Turns seek bar progress into a text size, applies it to the doodle text being edited, and echoes
 * the number in the size field.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.widget.SeekBar

class TextSizeSeekBarListener(
    private val minimumTextSize: Int,
    private val fragment: CardDesignerFragment
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int, fromUser: Boolean
    ) {
        // Progress starts at zero, so adding the minimum lifts the range; for example, a minimum
        // of 8 and progress 12 give 20.
        val newTextSize = progress + minimumTextSize
        // A doodle text must be under edit whenever the bar moves, or the !! throws.
        fragment.doodleTextBeingEdited!!.setTextSize(newTextSize.toFloat())
        fragment.binding.textEditorLayout.spinnerTextSize.setText("$newTextSize")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
