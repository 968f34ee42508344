/*
 * Maps seek-bar progress onto the font size of one DoodleText, keeping the number shown to the
 * user on the fragment and in the text-size label.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.widget.SeekBar
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleText

class DoodleTextSizeListener(private val fragment: PhotoEditorFragment,
                                    private val minimumTextSize: Int,
                                    private val currentDoodleText: DoodleText ): SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The shown size is progress plus the minimum, e.g. progress 10 with minimum 8 gives 18;
        // only the text itself receives that size multiplied by the scale factor.
        fragment.doodleTextFontSizeShownToUser = progress + minimumTextSize
        currentDoodleText.setTextSize(fragment.doodleTextFontSizeShownToUser * fragment.doodleTextFontSizeScaleFactor)
        fragment.binding.textViewTextModeSizeSelectorValue.text = fragment.doodleTextFontSizeShownToUser.toString()
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
