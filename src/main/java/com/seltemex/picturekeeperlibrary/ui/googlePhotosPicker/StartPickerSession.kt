/*
 * Suspends while delegating to createGooglePhotosPickerSession, so it must be called from a
 * coroutine.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

suspend fun GooglePhotosPickerInstructionsFragment.startPickerSession() {

    createGooglePhotosPickerSession()

}
