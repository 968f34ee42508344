// Device stand-in for CameraX's ImageProxy and ImageInfo (androidx.camera:camera-core): an analysis
// frame of the stand-in camera (com.seltemex.standins.StandInCamera), its picture as the sensor reads it.
package androidx.camera.core

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicBoolean

interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val imageInfo: ImageInfo
    fun toBitmap(): Bitmap
}

interface ImageInfo {
    val rotationDegrees: Int
}

/** A frame holding [bitmap]; [onClose] runs once, when the analyzer closes it. */
internal class Frame(private val bitmap: Bitmap, private val onClose: () -> Unit) : ImageProxy {
    private val closed = AtomicBoolean()
    override val width get() = bitmap.width
    override val height get() = bitmap.height
    override val imageInfo = object : ImageInfo {
        override val rotationDegrees = SENSOR_ROTATION
    }

    override fun toBitmap() = bitmap

    override fun close() {
        if (closed.compareAndSet(false, true)) onClose()
    }
}
