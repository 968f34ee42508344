/*
 * Binds the top item of the permission list. It loads a message from string resources, emphasizes
 * two fixed character ranges with larger size, bold and 80% black, and wires the help and video
 * tutorial buttons to callbacks supplied by the holder's creator.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsTopInstructionsItemLayoutBinding

class TopInstructionsHolder(private var binding: PermissionStepsTopInstructionsItemLayoutBinding,
                            private val helpClickLambda: () -> Unit,
                            private val videoTutorialClickLambda: () -> Unit
): PermissionItemViewHolder(binding.root) {
    override fun bind(position: Int) {
        // The offsets below are fixed against this resource's text. The string must be at least
        // 133 characters or setSpan throws IndexOutOfBoundsException, and any edit or translation
        // shifts which words are emphasized.
        val string = binding.root.context.getString(R.string.pkc_saf_permission_message)
        val spannableString = SpannableString(string)

        // "Bold-Large" text
        spannableString.setSpan(
            RelativeSizeSpan(1.07f),
            42,
            54,
            0
        )
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            42,
            54,
            0
        )
        // Characters 42 to 53 (12 characters) and later 116 to 132 (17) each get all three spans.
        // A SpannableString's text cannot change, so flag 0 and SPAN_EXCLUSIVE_EXCLUSIVE behave
        // alike here.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            42,
            54,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            RelativeSizeSpan(1.07f),
            116,
            133,
            0
        )
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            116,
            133,
            0
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            116,
            133,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewSafPermissionInstructions.text = spannableString

        // Set on every bind, replacing earlier listeners.
        binding.buttonHelp.setOnClickListener { helpClickLambda() }
        binding.buttonVideoTutorial.setOnClickListener { videoTutorialClickLambda() }
    }
}
