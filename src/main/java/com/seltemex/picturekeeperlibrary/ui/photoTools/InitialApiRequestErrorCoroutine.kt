/*
 * Handles a failed initial API request by logging the full stack trace under the scope's tag, then
 * showing the fragment's error message.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope

class InitialApiRequestErrorCoroutine(
        private val throwable: Throwable,
        private val fragment: MagicEraseFragment
) {
    fun run(coroutineScope: CoroutineScope) {
        logMessage(
                coroutineScope.TAG,
                "Error in performApiCall(), likely from the execute() call: ${throwable.stackTraceToString()}"
        )
        fragment.displayErrorMessage()
    }
}
