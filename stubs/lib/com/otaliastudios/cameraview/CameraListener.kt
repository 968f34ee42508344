// Device stand-in for CameraView (com.otaliastudios:cameraview): the listener, its results and error,
// and the file callback, as the snap screen calls them (see CameraView.kt here).
package com.otaliastudios.cameraview

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException

abstract class CameraListener {
    open fun onPictureTaken(result: PictureResult) {}
    open fun onVideoTaken(result: VideoResult) {}
    open fun onVideoRecordingStart() {}
    open fun onVideoRecordingEnd() {}
    open fun onCameraError(exception: CameraException) {}
}

/** A taken picture: its JPEG bytes. */
class PictureResult internal constructor(private val data: ByteArray) {
    /** Writes the JPEG to [file], then calls back on the main thread with it, or with null when writing failed. */
    fun toFile(file: File, callback: FileCallback) {
        // Writes on the calling thread, unlike the library, which writes in the background; only
        // the callback is posted.
        val saved = try {
            file.writeBytes(data)
            file
        } catch (e: IOException) {
            null
        }
        Handler(Looper.getMainLooper()).post { callback.onFileReady(saved) }
    }
}

fun interface FileCallback {
    fun onFileReady(file: File?)
}

/** A taken video: its file. */
class VideoResult internal constructor(val file: File)

class CameraException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
