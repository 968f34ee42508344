/*
 * Handles a failed upload of the log details: hides progress before logging the error body, then,
 * unless phone support was requested, shows a five-second dismissible bar.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import com.seltemex.picturekeeperlibrary.network.pkcApi.GenericResponse
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal fun ContactSupportFragment.showUploadLogInfoError(
    scope: CoroutineScope,
    apiResponse: Response<GenericResponse>,
) {
    dismissProgressView()
    logMessage(scope.TAG, "${apiResponse.errorBody()}")
    // Silent when phone support was requested, matching the other failure handlers here.
    if (!isUserRequestingPhoneSupport) {
        showCafeBar(
            requireActivity(),
            binding.root,
            "Something went wrong. Please try again or contact us via phone.",
            "DISMISS",
            5_000,
            null
        )
    }
}
