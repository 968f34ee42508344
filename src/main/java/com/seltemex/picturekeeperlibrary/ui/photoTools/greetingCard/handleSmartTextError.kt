/*
 * Handles a failed Smart Text request: it shows a short toast, logs the full stack trace under the
 * scope's tag, and hides the progress overlay that showSmartTextProgress made visible.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.view.View
import android.widget.Toast

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope

fun CardDesignerFragment.handleSmartTextError(scope: CoroutineScope, error: Throwable) {
    Toast.makeText(
        requireActivity(),
        "A network error occurred while fetching Smart Text response",
        Toast.LENGTH_SHORT
    )
        .show()
    logMessage(scope.TAG, "Error in performSmartTextRequest(): " + error.stackTraceToString())

    // Hidden last so the spinner clears even though the text field is left unchanged.
    binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE
}
