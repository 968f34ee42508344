// Device stand-in for CameraX's ImageCapture and ImageCaptureException (androidx.camera:camera-core):
// takePicture writes the stand-in camera's picture (com.seltemex.standins.StandInCamera) to the file as
// a phone's camera does, the sensor's JPEG with its EXIF orientation, and calls back on the executor;
// without a picture or a bound camera it reports onError.
package androidx.camera.core

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

class ImageCapture private constructor() : UseCase() {

    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val picture = if (isBound) sensorPicture() else null
        if (picture == null) {
            val reason = if (isBound) "The camera has no picture" else "Not bound to a camera"
            executor.execute { callback.onError(ImageCaptureException(reason)) }
            return
        }
        val file = outputFileOptions.file
        try {
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            ExifInterface(file).apply {
                setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
                saveAttributes()
            }
            executor.execute { callback.onImageSaved(OutputFileResults()) }
        } catch (e: IOException) {
            executor.execute { callback.onError(ImageCaptureException("Failed to write the picture", e)) }
        }
    }

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor()

    class Builder {
        /**
         * In this stub the flash mode is ignored and the picture is the same either way, unlike
         * CameraX, which fires the flash as set.
         */
        fun setFlashMode(flashMode: Int) = this
        fun build() = ImageCapture()
    }

    companion object {
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}

/**
 * Here the exception carries only a message and a cause. CameraX's ImageCaptureException also
 * takes an error code, which getImageCaptureError returns.
 */
class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)
