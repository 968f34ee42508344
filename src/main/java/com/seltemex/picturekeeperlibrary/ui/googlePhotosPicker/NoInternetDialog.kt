/*
 * Hides any progress view, then shows an alert telling the user that Google Photos backup needs an
 * internet connection.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity

/**
 * The host activity must be a MainActivity, because any other host makes the cast throw
 * ClassCastException.
 */
fun GooglePhotosPickerInstructionsFragment.showNoInternetDialog() {

    dismissProgressView()

    (requireActivity() as MainActivity).showAlertDialog { builder ->
        builder.setTitle("No internet access")
        builder.setMessage(
            "To backup from Google Photos, you must be connected " +
                "to the internet. Check your connection and try again."
        )
        // A null listener means tapping Dismiss only closes the dialog.
        builder.setPositiveButton("Dismiss", null)
    }

}
