// Device stand-in for CameraView (com.otaliastudios:cameraview), whose GL preview cannot run under
// Robolectric: the camera is com.seltemex.standins.StandInCamera. It shows the camera's picture once its
// lifecycle owner resumes; takePicture hands the listeners the picture as JPEG bytes; takeVideo records
// until stopVideo and then hands over the run's video file, copied to the given file. Without a picture
// or video the listeners get onCameraError. Listeners are called on the main thread, as the library does.
// Only the members the snap screen calls.
package com.otaliastudios.cameraview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.otaliastudios.cameraview.controls.Mode
import com.seltemex.standins.StandInCamera
import java.io.File
import java.io.IOException

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val preview = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val listeners = mutableListOf<CameraListener>()
    private val handler = Handler(Looper.getMainLooper())
    /** The file being recorded to, and the run's video it will hold. */
    private var recording: Pair<File, File>? = null

    /**
     * No call here reads the mode, so takePicture and takeVideo work in either mode, unlike the
     * library, which throws when the mode does not allow the capture.
     */
    var mode = Mode.PICTURE
    var isTakingVideo = false
        private set

    init {
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setLifecycleOwner(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) preview.setImageBitmap(StandInCamera.picture())
        })
    }

    fun addCameraListener(listener: CameraListener) {
        listeners.add(listener)
    }

    fun takePicture() {
        val picture = StandInCamera.picture()
        if (picture == null) return fail("The camera has no picture")
        val result = PictureResult(StandInCamera.jpeg(picture))
        handler.post { listeners.forEach { it.onPictureTaken(result) } }
    }

    fun takeVideo(file: File) {
        val video = StandInCamera.nextVideo ?: return fail("The camera has no video")
        recording = file to video
        isTakingVideo = true
        handler.post { listeners.forEach { it.onVideoRecordingStart() } }
    }

    fun stopVideo() {
        val (file, video) = recording ?: return
        recording = null
        isTakingVideo = false
        handler.post { listeners.forEach { it.onVideoRecordingEnd() } }
        try {
            video.copyTo(file, overwrite = true)
        } catch (e: IOException) {
            return fail("Failed to write the video", e)
        }
        handler.post { listeners.forEach { it.onVideoTaken(VideoResult(file)) } }
    }

    private fun fail(reason: String, cause: Throwable? = null) {
        handler.post { listeners.forEach { it.onCameraError(CameraException(reason, cause)) } }
    }
}
