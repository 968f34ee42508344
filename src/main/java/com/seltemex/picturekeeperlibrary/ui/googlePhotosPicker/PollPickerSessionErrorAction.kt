/*
 * Handles a failed session poll: hides the progress view, then shows an alert whose text depends
 * on the exception type.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import java.net.UnknownHostException

/**
 * Shows an error dialog after polling the Google Photos Picker session failed.
 */
class PollPickerSessionErrorAction(
	private val fragment: GooglePhotosPickerInstructionsFragment,
	private val throwable: Throwable
) {

	fun invokeSuspend() {
		fragment.dismissProgressView()

		// An UnknownHostException gets a connectivity hint, and other failures append their own
		// message.
		val errorMessage = if (throwable is UnknownHostException) {
			"Please check your network connection and try again."
		} else {
			"An error occurred while fetching photos from your Google Photos library: " +
				throwable.message
		}

		fragment.showAlertDialog {
			setTitle("Something went wrong")
			setMessage(errorMessage)
			setPositiveButton("Dismiss", null)
			// Not cancelable, so only Dismiss closes it.
			setCancelable(false)
		}
	}
}
