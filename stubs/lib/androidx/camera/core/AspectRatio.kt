// Device stand-in for CameraX (androidx.camera:camera-core), whose camera cannot run under
// Robolectric: the stand-in camera is com.seltemex.standins.StandInCamera. Only the members the scanner
// calls.
package androidx.camera.core

object AspectRatio {
    const val RATIO_4_3 = 0
}
