/*
 * Handles a failure while showing the output image: logs the full stack trace under the scope's
 * tag, then has the fragment show its error message.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.CoroutineScope

internal suspend fun logOutputImageError(
    scope: CoroutineScope,
    mostRecentError: Throwable,
    fragment: MagicEraseFragment
) {
    logMessage(scope.TAG, "Error in displayOutputImage(), likely from the execute() call: ${mostRecentError.stackTraceToString()}")
    fragment.displayErrorMessage()
}
