/*
 * Handles a failed token request: logs the full stack trace under the scope's tag, then asks the
 * fragment to show its error message.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope

class TokenRequestErrorCoroutine(private val throwable: Throwable,
                                 private val fragment: MagicEraseFragment) {

    fun run(scope: CoroutineScope) {
        logMessage(
                scope.TAG,
                "Error in performMagicStudioApiTokenRequest(): ${throwable.stackTraceToString()}"
        )
        fragment.displayErrorMessage()
    }
}
