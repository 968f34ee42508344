/*
 * Handles a failed log-file upload on the contact support screen. It logs the throwable under the
 * scope's tag and hides the progress view. It then shows an error bar with a dismiss action, but
 * only when the user is not requesting phone support.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import kotlinx.coroutines.CoroutineScope

private suspend fun ContactSupportFragment.reportUploadLogFileFailure(scope: CoroutineScope, throwable: Throwable) {
    logMessage(scope.TAG, "Error occurred while uploading log file: $throwable")

    // Dismiss the progress view
    dismissProgressView()

    // Display an error message to the user
    if (!isUserRequestingPhoneSupport) {
        showCafeBar(
            requireActivity(),
            binding.root,
            "Something went wrong. Please try again or contact us via phone.",
            "DISMISS",
            5000,
            null
        )
    }
}
