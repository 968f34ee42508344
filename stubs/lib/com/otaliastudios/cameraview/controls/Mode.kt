// Device stand-in for CameraView (com.otaliastudios:cameraview): the capture mode (see CameraView.kt).
package com.otaliastudios.cameraview.controls

enum class Mode { PICTURE, VIDEO }
