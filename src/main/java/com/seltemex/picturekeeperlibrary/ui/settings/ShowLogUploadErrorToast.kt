/*
 * Hides progress and, unless phone support was requested, shows a long toast reporting the failed
 * send.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.widget.Toast

internal fun ContactSupportFragment.showLogUploadErrorToast() {
    dismissProgressView()
    if (!isUserRequestingPhoneSupport) {
        Toast.makeText(
            requireContext(), "Error sending message to support", Toast.LENGTH_LONG
        ).show()
    }
}
