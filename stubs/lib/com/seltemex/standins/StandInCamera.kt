// Device stand-in: the phone's camera, behind the CameraX stand-in (androidx/camera/) and the
// CameraView stand-in (com/otaliastudios/cameraview/). The run (a test or the start runner) sets what
// the lens sees: a picture file (JPEG or PNG, upright as the user holds the phone) and a short video
// file. Without one, captures and recordings fail through the code's error callbacks.
package com.seltemex.standins

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

object StandInCamera {
    /** What the lens sees: every preview, analysis frame and picture shows it. */
    @JvmStatic var nextPicture: File? = null

    /** What a recording hands over. */
    @JvmStatic var nextVideo: File? = null

    /** The picture, upright; null without one or when it can't be read. */
    fun picture(): Bitmap? = nextPicture?.let { BitmapFactory.decodeFile(it.path) }

    /** The picture as JPEG bytes, as a camera takes it. */
    fun jpeg(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
}
