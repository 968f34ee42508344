/*
 * Shrinks images in two ways: resize scales an already decoded bitmap to fit a box while keeping
 * its aspect ratio, and decodeSampledBitmapFromFile decodes a file at reduced resolution so large
 * photos are never fully loaded into memory. The file path reads the image header first, asks
 * calculateInSampleSize for a power-of-two reduction, then decodes the pixels.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.File

object BitmapTools {
    fun resize(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var image = image
        var maxWidth = maxWidth
        var maxHeight = maxHeight
        // A non-positive bound on either side returns the input bitmap unscaled. Example:
        // 4000x3000 into 1000x1000 gives ratioBitmap 1.33, which is not below ratioMax 1.0, so the
        // height becomes 1000/1.33 = 750 and the result is 1000x750. A 3000x4000 portrait instead
        // takes the other branch and becomes 750x1000.
        if (maxHeight > 0 && maxWidth > 0) {
            val width = image.width
            val height = image.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()
            var finalWidth = maxWidth
            var finalHeight = maxHeight
            if (ratioMax > ratioBitmap) {
                finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            } else {
                finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
            return image
        } else {
            return image
        }
    }

    fun decodeSampledBitmapFromFile(file: File, reqWidth: Int, reqHeight: Int): Bitmap? {
        // A missing file yields null, and so does any file the decoder cannot read.
        if (!file.exists())return null

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // The returned bitmap is ignored here; only the size fields this fills in on options are
        // used.
        BitmapFactory.decodeFile(file.getPath(), options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file.getPath(), options)
    }

    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
    ): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Images already within the requested size keep a sample size of 1. Example: 4000x3000
        // with a 500x500 request halves to 2000x1500, and the loop goes 1 to 2 to 4, stopping
        // because 1500/4 = 375 is below 500. The decode is then 1000x750.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                && (halfWidth / inSampleSize) >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}
