/*
 * Pairs one of a fixed set of scan failures with an optional cause, as passed to
 * ScanSurfaceListener.onError.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils

/** An error of the scan screens: what failed, and the exception behind it when there is one. */
data class DocumentScannerErrorModel(
    val errorMessage: ErrorMessage,
    val throwable: Throwable? = null
) {
    /**
     * Each case carries a readable text for the failure.
     */
    enum class ErrorMessage(val error: String) {
        CAMERA_USE_CASE_BINDING_FAILED("Camera use case binding failed"),
        PHOTO_CAPTURE_FAILED("Photo capture failed"),
        INVALID_IMAGE("Invalid image"),
        CROPPING_FAILED("Cropping failed")
    }
}
