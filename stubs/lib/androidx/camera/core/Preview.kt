// Device stand-in for CameraX's Preview (androidx.camera:camera-core): while bound, it shows the
// stand-in camera's picture (com.seltemex.standins.StandInCamera) on its surface provider, a PreviewView.
package androidx.camera.core

import android.graphics.Bitmap
import com.seltemex.standins.StandInCamera

class Preview private constructor() : UseCase() {
    private var surfaceProvider: SurfaceProvider? = null

    /** Shows what the camera sees. */
    fun interface SurfaceProvider {
        /**
         * In this stub the provider receives the picture itself, or null. CameraX instead hands it
         * a SurfaceRequest to be answered with a Surface.
         */
        fun onSurfaceRequested(picture: Bitmap?)
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
        if (isBound) provider?.onSurfaceRequested(StandInCamera.picture())
    }

    override fun onBound(bound: Boolean) {
        super.onBound(bound)
        if (bound) surfaceProvider?.onSurfaceRequested(StandInCamera.picture())
    }

    class Builder {
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = Preview()
    }
}
