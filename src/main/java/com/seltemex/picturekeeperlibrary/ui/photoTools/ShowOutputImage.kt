/*
 * Puts the Magic Erase screen into its finished state: loads the downloaded result into the doodle
 * view, stops the shimmer, restores the normal brush and shows the Save, Discard, undo, redo and
 * brush-size controls.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.view.View
import com.seltemex.picturekeeperlibrary.R
import java.io.File

internal suspend fun showOutputImage(
    fragment: MagicEraseFragment,
    downloadedFile: File
) {
    // If getBitmapFromFile returns null, the function returns here and the progress UI stays as it
    // was.
    fragment.getBitmapFromFile(downloadedFile)?.let { outputBitmap ->
        fragment.doodleView.setNewBitmapAndClearItems(outputBitmap)
    } ?: return

    fragment.binding.textViewProgress.text = "Your new photo is ready!"
    fragment.binding.imageViewProgress.setBackgroundResource(0)
    fragment.binding.imageViewProgress.setImageResource(R.drawable.success_icon_small)
    fragment.binding.shimmerFrameLayout.hideShimmer()
    // Restores the brush color that showErasingProgress set to transparent, so drawing works
    // again.
    fragment.doodleView.setColor(fragment.normalDoodleColor)
    fragment.binding.buttonEraseRetryOrSave.visibility = View.VISIBLE
    fragment.binding.buttonEraseRetryOrSave.text = "Save"
    fragment.binding.buttonDiscard.visibility = View.VISIBLE
    fragment.binding.buttonCancel.visibility = View.GONE
    fragment.binding.buttonUndo.visibility = View.VISIBLE
    fragment.binding.buttonRedo.visibility = View.VISIBLE
    fragment.binding.buttonBrushSize.visibility = View.VISIBLE
    fragment.setUndoRedoButtonTint()
}
