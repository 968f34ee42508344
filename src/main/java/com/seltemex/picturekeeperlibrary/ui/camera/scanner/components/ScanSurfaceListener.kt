/*
 * Callbacks through which the camera scan view drives its screen: progress while a picture is
 * taken, the picture's result, errors, and the flash mode and flash display.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.components

import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.DocumentScannerErrorModel
import org.tensorflow.lite.task.gms.vision.detector.Detection

/** What the scan camera view tells its screen. */
interface ScanSurfaceListener {
    fun scanSurfaceShowProgress()
    fun scanSurfaceHideProgress()

    /** The picture is saved to the original image file; the photos found in it are passed on. */
    fun scanSurfacePictureTaken(detectedBoundingBoxes: List<Detection>)
    fun onError(error: DocumentScannerErrorModel)
    fun showFlashModeOn()
    fun showFlashModeOff()
    fun showFlash()
    fun hideFlash()
}
