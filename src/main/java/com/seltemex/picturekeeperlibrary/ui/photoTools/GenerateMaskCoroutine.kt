/*
 * Turns the user's strokes into a black-and-white mask and starts an API request with it and the
 * displayed source image. Strokes are redrawn widened onto a copy of the doodle bitmap and
 * compared pixel by pixel with the source. Both images are then cached and sent with a fetched
 * token. A failed image load, a detached fragment or a missing token ends the run without a
 * request.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import java.io.File

class GenerateMaskCoroutine(private val doodleBitmap: Bitmap,
                            private val fragment: MagicEraseFragment) {

    suspend fun run() {
        // A mutable copy lets strokes be drawn without altering the doodle bitmap; a null config
        // makes the !! throw.
        val mask = doodleBitmap.copy(doodleBitmap.config!!, true)

        val canvas = Canvas(mask)
        for (doodle in fragment.doodleView.allItems) {
            // Strokes are drawn 5 units wider than their own width so the mask covers the stroke edges,
            // then reset to that width below.
            val originalSize = doodle.size
            doodle.size = originalSize + 5 * fragment.doodleView.unitSize
            doodle.draw(canvas)
            doodle.size = originalSize
        }

        val originalBitmap =
                fragment.sourceFileList[fragment.indexOfCurrentlyDisplayedSourceFile].let { file
                                                                                            ->
                    fragment.getBitmapFromFile(file) ?: return
                }

        // Remove all items following the currently displayed item.
        val subListToClear: MutableList<File> = fragment.sourceFileList.subList(
                fragment.indexOfCurrentlyDisplayedSourceFile + 1,
                fragment.sourceFileList.size)
        // Clearing the subList view removes those entries from the fragment's own list; when the
        // displayed file is last, the range is empty and nothing changes.
        subListToClear.clear()

        // Pixels untouched by the doodle become black, painted pixels become white.
        for (x in 0 until originalBitmap.width) {
            for (y in 0 until originalBitmap.height) {
                // Exact ARGB match; the loops use the original's size, so the mask must be at
                // least as large or getPixel throws.
                if (originalBitmap.getPixel(x, y) == mask.getPixel(x, y)) {
                    mask.setPixel(x, y, Color.rgb(0, 0, 0))
                } else {
                    mask.setPixel(x, y, Color.rgb(255, 255, 255))
                }
            }
        }

        fragment.activity ?: return

        val sourceFile = fragment.saveBitmapAsFileToCacheFolder(originalBitmap, "source.jpg", false)
        val maskFile = fragment.saveBitmapAsFileToCacheFolder(mask, "mask.jpg", false)
        val token =
                fragment.performMagicStudioApiTokenRequest() ?: return
        fragment.performInitialMagicStudioApiRequest(sourceFile, maskFile, token)
    }
}
