/*
 * Applies a Smart Text chat completion to the card editor: it hides the progress overlay and takes
 * the first choice's message, then either reports a missing message or swaps it into the text
 * field while saving the old text for undo.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.view.View
import android.widget.Toast

import com.aallam.openai.api.chat.ChatCompletion
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope

fun CardDesignerFragment.handleSmartTextResponse(scope: CoroutineScope, response: ChatCompletion) {
    // Hidden first so the overlay clears on both the null path and the success path.
    binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE

    // Null when there are no choices or the first choice has no content; only the first choice is
    // ever used.
    val message = response.choices.firstOrNull()?.message?.content
    if (message == null) {
        Toast.makeText(
            requireActivity(),
            "Something went wrong while fetching Smart Text response",
            Toast.LENGTH_SHORT
        )
            .show()
        logMessage(scope.TAG, "Smart Text response message was null")
    } else {
        // The old text is pushed before it is overwritten so it can be restored; the undo button
        // is updated only after the list has grown.
        smartTextUndoList.add(binding.textEditorLayout.editTextChangeText.text.toString())
        binding.textEditorLayout.editTextChangeText.setText(message)

        updateSmartTextUndoButton()
    }
}
