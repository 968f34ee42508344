/*
 * Handles a failed request for the log upload URL: logs the error body under the scope's tag,
 * hides progress and, unless phone support was requested, shows a dismissible bar.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetLogUrlResponse
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal fun ContactSupportFragment.showLogUrlErrorBar(
    scope: CoroutineScope,
    logUrlResponse: Response<GetLogUrlResponse>,
) {
    logMessage(scope.TAG, "${logUrlResponse.errorBody()}")

    dismissProgressView()
    if (!isUserRequestingPhoneSupport) {
        // This bar stays fifteen seconds, longer than the five-second bars for the other upload
        // failures.
        showCafeBar(
            requireActivity(),
            binding.root,
            "Something went wrong. Please try again or contact us via phone.",
            "DISMISS",
            15_000,
            null,
        )
    }
}
