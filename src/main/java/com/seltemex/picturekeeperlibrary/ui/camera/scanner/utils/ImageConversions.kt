/*
 * Converts between CameraX frames, Android bitmaps and OpenCV matrices, and rotates bitmaps. toMat
 * and toBitmap pack and unpack pixels byte by byte in RGBA order, so a matrix made by toMat turns
 * back into the same ARGB pixels.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.camera.core.ImageProxy
import org.opencv.core.CvType
import org.opencv.core.Mat

/** The camera frame as a bitmap, or null when its format can't be converted. */
fun imageProxyToBitmap(image: ImageProxy): Bitmap? {
    return try {
        // An IllegalArgumentException from the conversion becomes null instead of reaching the
        // caller.
        image.toBitmap()
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** The bitmap turned clockwise by [degrees]. */
fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
    // Any multiple of 360, including 0 and -360, returns the same bitmap object without copying.
    if (degrees % 360 == 0) return bitmap
    val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
    // The last argument turns on filtering, so rotated pixels are smoothed.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Both functions would compile to a static rotateBitmap(Bitmap, int) in the same class, so the
 * extension needs another JVM name.
 */
@JvmName("rotateBitmapExtension")
fun Bitmap.rotateBitmap(degrees: Int): Bitmap = rotateBitmap(this, degrees)

/** The bitmap's pixels as an RGBA OpenCV matrix. */
fun Bitmap.toMat(): Mat {
    // ARGB ints, one per pixel, row after row.
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    val bytes = ByteArray(pixels.size * 4)
    for ((i, pixel) in pixels.withIndex()) {
        // toByte keeps the low 8 bits: the pixel 0x80FF2010 gives the bytes FF, 20, 10 and 80,
        // that is red, green, blue and alpha; ushr keeps alpha from carrying the sign.
        bytes[i * 4] = (pixel shr 16).toByte()
        bytes[i * 4 + 1] = (pixel shr 8).toByte()
        bytes[i * 4 + 2] = pixel.toByte()
        bytes[i * 4 + 3] = (pixel ushr 24).toByte()
    }
    return Mat(height, width, CvType.CV_8UC4).apply { put(0, 0, bytes) }
}

/** An RGBA, RGB or gray OpenCV matrix as a bitmap. */
internal fun Mat.toBitmap(): Bitmap {
    val channels = channels()
    // total() is rows times columns, so this holds every channel of every pixel.
    val bytes = ByteArray((total() * channels).toInt())
    get(0, 0, bytes)
    val pixels = IntArray(rows() * cols()) { i ->
        val o = i * channels
        val r = bytes[o].toInt() and 0xff
        // A one-channel matrix copies its single value into red, green and blue, giving gray.
        val g = if (channels >= 3) bytes[o + 1].toInt() and 0xff else r
        val b = if (channels >= 3) bytes[o + 2].toInt() and 0xff else r
        // A matrix without an alpha channel becomes fully opaque.
        val a = if (channels == 4) bytes[o + 3].toInt() and 0xff else 0xff
        (a shl 24) or (r shl 16) or (g shl 8) or b
    }
    return Bitmap.createBitmap(pixels, cols(), rows(), Bitmap.Config.ARGB_8888)
}
