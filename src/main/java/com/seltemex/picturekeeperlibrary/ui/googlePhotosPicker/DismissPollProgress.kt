/*
 * Hides the fragment's progress view by delegating to dismissProgressView.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

fun GooglePhotosPickerInstructionsFragment.dismissPollProgress() {
    dismissProgressView()
}
