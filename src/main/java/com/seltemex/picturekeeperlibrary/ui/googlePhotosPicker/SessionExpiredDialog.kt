/*
 * Hides progress and shows a non-cancelable alert saying the session expired, with a single
 * Dismiss button.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import androidx.appcompat.app.AlertDialog

fun GooglePhotosPickerInstructionsFragment.showSessionExpiredDialog() {
    dismissProgressView()
    showAlertDialog { builder: AlertDialog.Builder ->
        builder.setTitle("Session expired")
        builder.setMessage("Your Google Photos session expired. Please try again.")
        builder.positiveButton("Dismiss")
        builder.setCancelable(false)
    }
}
