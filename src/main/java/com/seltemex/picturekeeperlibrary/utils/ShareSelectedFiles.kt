/*
 * Builds a share intent for a list of image URIs and hands it to the system chooser. The caller
 * sets both boolean refs: the unsupported flag only adds a vibration and a warning toast, while
 * the supported flag decides whether anything is shared. One URI is sent as a single stream and
 * any other count as a stream list. If starting the chooser throws, an alert dialog is shown and
 * the item count, intent and stack trace are logged.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.utils.logging.logSharingProblemInDriveFileFragmentEventToFirebase

import kotlin.jvm.internal.Ref

fun BaseFragment.shareSelectedFiles(
    listContainsUnsupportedFiles: Ref.BooleanRef,
    listContainsSupportedFiles: Ref.BooleanRef,
    filesToShare: ArrayList<Uri>
) {
    // User previously selected to share one or more files.
    if (listContainsUnsupportedFiles.element) {
        // Display a warning to let user know some selected files can't be shared.
        vibrateForSpecifiedTime(100)
        Toast.makeText(
            requireActivity(), "Sharing is only supported for photos",
            Toast.LENGTH_LONG
        ).show()
    }

    val shareIntent: Intent
    // When no supported file was flagged, nothing is shared, even if filesToShare is not empty.
    if (listContainsSupportedFiles.element) {
        shareIntent = Intent()
        if (filesToShare.size == 1) {
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, filesToShare[0])
        } else {
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToShare)
        }

        shareIntent.type = "image/*"

        try {
            startActivity(Intent.createChooser(shareIntent, "Share Image"))

        } catch (t: Throwable) {
            showAlertDialog { builder ->
                builder.setTitle("Problem sharing images")
                // For 21 or more items the message asks the user to select fewer; for 20 or fewer
                // it says the problem was reported.
                builder.setMessage(
                    "Something went wrong while trying to share the images. ${
                        if (filesToShare.size > 20) {
                            "Select fewer images and try again."
                        } else {
                            "We've been alerted to the problem."
                        }
                    }"
                )
                builder.setPositiveButton("Dismiss", null)
            }

            logSharingProblemInDriveFileFragmentEventToFirebase("Exception thrown in " +
                    "DriveFileFragment. User selected ${filesToShare.size} items to share.\n\n" +
                    " intent: $shareIntent\n\nstack trace: ${t.stackTraceToString()}")
        }
    }
}
