/*
 * Shows the same alert as for a fetch failure, but worded for a failure to reach the library.
 * Progress is hidden first, and DNS failures get a network hint.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import androidx.appcompat.app.AlertDialog

import java.net.UnknownHostException

fun GooglePhotosPickerInstructionsFragment.showPickerSessionError(throwable: Throwable) {

    dismissProgressView()

    val errorMessage = if (throwable is UnknownHostException) "Please check your network connection and try again."
        else "An error occurred while attempting to access your Google Photos library: " + throwable.message

    showAlertDialog { builder: AlertDialog.Builder ->
        builder.setTitle("Something went wrong")
        builder.setMessage(errorMessage)
        builder.setPositiveButton("Dismiss", null)
        // Only the Dismiss button closes the alert, because back presses and outside taps are
        // ignored.
        builder.setCancelable(false)
    }

}
