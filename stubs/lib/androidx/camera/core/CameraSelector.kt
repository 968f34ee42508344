// Device stand-in for CameraX (androidx.camera:camera-core): there is one camera, the stand-in
// (com.seltemex.standins.StandInCamera). Only the members the scanner calls.
package androidx.camera.core

class CameraSelector private constructor() {
    companion object {
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
