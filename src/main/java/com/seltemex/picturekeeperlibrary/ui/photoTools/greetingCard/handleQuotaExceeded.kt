/*
 * Builds the quota alert for the card designer through the fragment's own showAlertDialog and
 * positiveButton helpers.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import com.seltemex.picturekeeperlibrary.utils.fetchFormattedPhotoToolResetTime

/**
 * Tells the user that the day's photo tools quota is used up, as the other photo tools do; the
 * card stays open. Does nothing while the quota lasts.
 */
fun handleQuotaExceeded(quotaExceeded: Boolean, fragment: CardDesignerFragment) {
    if (!quotaExceeded) return
    fragment.showAlertDialog {
        // The reset time is fetched and formatted when the dialog is built.
        setTitle("Try again in ${fetchFormattedPhotoToolResetTime()}")
        setMessage("To keep the service working well for everyone, we limit each user to 50 Photo Tools operations in a 24-hour period.")
        fragment.positiveButton(this, "Dismiss")
    }
}
