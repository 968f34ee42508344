/*
 * Extension functions that drive ViewPrintFragment's inline rating prompt. updateRatingPrompt
 * shows the prompt only while no answer has been given in this process, the app is not marked
 * rated in prefs, and shouldShowRating is true. Either answer hides the prompt, sets
 * wasRatingPrompted and opens a dialog that cannot be cancelled. A yes offers the store listing
 * and a no offers EmailSupportFragment.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.settings.EmailSupportFragment
import com.seltemex.picturekeeperlibrary.prefs

/**
 * Starts false, and the prompt can appear only while it is true.
 */
var shouldShowRating = false

/* ------------------------------------------------------------------------------------------ */
fun ViewPrintFragment.promptYesWasTapped() {
    wasRatingPrompted = true
    showAlertDialog {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRatingPrompt).visibility = View.GONE
        setTitle(getString(R.string.rating_prompt_positive_title))
        setMessage(getString(R.string.rating_prompt_positive_message))
        setCancelable(false)
        negativeButton(getString(R.string.common_maybe_later))
        positiveButton(getString(R.string.common_sure)) {
            // The app is marked rated as soon as "Sure" is tapped, before any launch, so the
            // prompt never returns even when no store or browser opens.
            prefs.isAppRated = true
            val uri = Uri.parse("market://details?id=" + getString(R.string.app_id))
            val storeIntent = Intent(Intent.ACTION_VIEW, uri)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_NEW_DOCUMENT + Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            } else {
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            }
            // resolveActivity checks that some app handles the store link. If none does, the web
            // listing built from the context's package name is tried instead.
            if (storeIntent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(storeIntent)
            } else {
                val uriBrowser = Uri.parse("http://play.google.com/store/apps/details?id=" + this@showAlertDialog.context.packageName)
                val storeIntentBrowser = Intent(Intent.ACTION_VIEW, uriBrowser)
                if (storeIntentBrowser.resolveActivity(activity!!.packageManager) != null) {
                    startActivity(storeIntentBrowser)

                } else {
                    // Shown when neither a store app nor a browser can handle the link.
                    Toast.makeText(activity, "No play store or browser app", Toast.LENGTH_LONG).show()
                }
            }
        }

    }
}
/* ------------------------------------------------------------------------------------------ */
fun ViewPrintFragment.promptNoWasTapped() {
    // Here the prompt is hidden before the dialog opens, while in the yes path it is hidden inside
    // the dialog builder block.
    requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRatingPrompt).visibility = View.GONE
    wasRatingPrompted = true
    showAlertDialog {
        setTitle(getString(R.string.rating_prompt_negative_title))
        setMessage(getString(R.string.rating_prompt_negative_message))
        setCancelable(false)
        negativeButton(getString(R.string.common_maybe_later))
        positiveButton(getString(R.string.rating_prompt_button_leave_feedback)) {
            // The feedback screen goes into the fragment's own container and back stack, so back
            // returns to the listing.
            childFragmentManager.beginTransaction()
                    .add(R.id.frameLayoutContainer, EmailSupportFragment(), "emailSupportFragment")
                    .addToBackStack(null)
                    .commit()
        }
    }
}
/* ------------------------------------------------------------------------------------------ */

fun ViewPrintFragment.updateRatingPrompt() {
    if (!wasRatingPrompted && !prefs.isAppRated && shouldShowRating) {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRatingPrompt).visibility = View.VISIBLE
    } else {
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutRatingPrompt).visibility = View.GONE
    }
}
