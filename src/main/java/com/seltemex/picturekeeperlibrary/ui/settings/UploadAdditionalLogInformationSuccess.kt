package com.seltemex.picturekeeperlibrary.ui.settings

import com.seltemex.picturekeeperlibrary.ui.prefs

internal fun ContactSupportFragment.uploadAdditionalLogInformationSuccess() {
    // ensures the user didn't leave this fragment while waiting for the call to finish
    if (activity == null) return
    // Runs after the upload; the timestamp written depends on which flow started it.
    dismissProgressView()
    if (isUserRequestingPhoneSupport) {
        // Automatic submissions record their own timestamp and show no dialog, keeping them apart
        // from manual requests.
        prefs.lastAutomaticLogSubmissionTimestamp = System.currentTimeMillis()
    } else {
        // only display the alert and set the last support timestamp if this was a manually
        // requested input (not being initiated by pressing the call support button).

        prefs.lastSupportRequestTimestamp = System.currentTimeMillis()
        showSuccessAlertDialog()
    }
}
