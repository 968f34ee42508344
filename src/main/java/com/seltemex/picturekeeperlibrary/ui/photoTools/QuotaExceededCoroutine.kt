/*
 * Shows a quota alert only when the flag is true; closing the dialog in any way sends the fragment
 * back.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import com.seltemex.picturekeeperlibrary.utils.fetchFormattedPhotoToolResetTime

class QuotaExceededCoroutine(private val userHasExceededQuota: Boolean,
                             private val fragment: MagicEraseFragment) {

    fun run() {
        // When false, run does nothing at all.
        if (userHasExceededQuota) {
            fragment.showAlertDialog {
                // The reset time is formatted once, when the dialog is built.
                setTitle("Try again in ${fetchFormattedPhotoToolResetTime()}")
                setMessage("To keep the service working well for everyone, we limit each user to 50 Photo Tools operations in a 24-hour period.")
                fragment.positiveButton(this, "Dismiss")
                setOnDismissListener {
                    fragment.goBack()
                }
            }
        }
    }
}
