/*
 * Handles a failed log file upload: logs the response's error body, hides the progress view and,
 * unless the user asked for phone support, shows a five-second bar offering dismissal.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

internal fun ContactSupportFragment.showLogFileUploadError(
    scope: CoroutineScope,
    uploadLogResponse: Response<ResponseBody>,
) {
    logMessage(scope.TAG, "${uploadLogResponse.errorBody()}")

    dismissProgressView()
    // With phone support requested, the failure is only logged.
    if (!isUserRequestingPhoneSupport) {
        showCafeBar(
            requireActivity(),
            binding.root,
            "Something went wrong. Please try again or contact us via phone.",
            "DISMISS",
            5000,
            null,
        )
    }
}
