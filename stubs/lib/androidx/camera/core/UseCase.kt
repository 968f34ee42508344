// Device stand-in for CameraX (androidx.camera:camera-core): what a use case shares, whether it is
// bound to the stand-in camera (com.seltemex.standins.StandInCamera).
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Matrix
import com.seltemex.standins.StandInCamera

abstract class UseCase {
    var isBound = false
        private set

    /** Called by the camera provider when the use case is bound or unbound. */
    open fun onBound(bound: Boolean) {
        isBound = bound
    }
}

/** Degrees a frame must turn clockwise to stand upright: the sensor of a phone held upright lies on its side. */
internal const val SENSOR_ROTATION = 90

/** The stand-in camera's picture as the sensor reads it (turned back by [SENSOR_ROTATION]); null without one. */
internal fun sensorPicture(): Bitmap? = StandInCamera.picture()?.let {
    Bitmap.createBitmap(it, 0, 0, it.width, it.height, Matrix().apply { postRotate(-SENSOR_ROTATION.toFloat()) }, true)
}
