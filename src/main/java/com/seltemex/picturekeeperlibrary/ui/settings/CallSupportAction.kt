/*
 * Optionally submits an automatic log built from the stored user's name and email plus fixed
 * phone, album and message values, then dials the support number.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import com.seltemex.picturekeeperlibrary.ui.prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ContactSupportFragment.callSupport(
    shouldSubmitNewAutomaticLog: Boolean,
) {
    // Both flags must hold; otherwise no log is sent and dialing follows at once.
    if (isUserRequestingPhoneSupport && shouldSubmitNewAutomaticLog) {
        val name = "${prefs.user.first_name} ${prefs.user.last_name}"
        val email = prefs.user.email
        val phone = "(888) 888-8888"
        val albumId = "unknown"
        val message = "This log was collected automatically after the user pressed the \"Call Support\" " +
                "button, but before actually making the call. The customer name and email address are " +
                "taken from the user's account."

        // don't fire and forget: the log is submitted before the call is made.
        getLogUploadUrl(name, email, phone, albumId, message)
    }

    // Dialing switches to the main dispatcher whatever context the caller runs in.
    withContext(Dispatchers.Main) {
        dialSupportOnMain()
    }
}
