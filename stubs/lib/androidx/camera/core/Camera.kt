// Device stand-in for CameraX (androidx.camera:camera-core): the bound camera, a phone's back camera
// with a flash unit (the flash itself does nothing here). Only the members the scanner calls.
package androidx.camera.core

interface Camera {
    val cameraInfo: CameraInfo
}

interface CameraInfo {
    fun hasFlashUnit(): Boolean
}
