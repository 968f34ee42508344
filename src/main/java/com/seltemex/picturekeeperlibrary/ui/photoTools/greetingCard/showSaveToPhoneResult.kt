/*
 * Reports the outcome of saving a greeting card: it closes the progress view, then shows a success
 * dialog or, on failure, a long toast.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.widget.Toast

fun CardDesignerFragment.showSaveToPhoneResult(fileSavedSuccessfully: Boolean) {
    // Dismissed on both outcomes before any message appears.
    dismissProgressView()

    if (fileSavedSuccessfully) {
        showAlertDialog {
            setTitle("Success")
            setMessage("Your greeting card has been saved to your \"Download\" folder.")
            positiveButton("OK")
        }
    } else {
        Toast.makeText(requireActivity(),
            "Something went wrong while saving your greeting card",
            Toast.LENGTH_LONG).show()
    }
}
