/*
 * Gathers the uris from a share intent, then switches to the main thread to ask the user whether
 * to back them up. If the user confirms, showShareConfirmation launches copySharedUris.
 * ACTION_SEND gives at most one uri from EXTRA_STREAM, and any other action is read as a list.
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.content.Intent
import android.net.Uri

import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleShareIntent(
    scope: CoroutineScope,
    receivedAction: String?,
    tempIntent: Intent,
    activity: MainActivity
) {
    // collect the shared uris
    // ---------------------------------------------------------------
    val sharedUris = ArrayList<Uri>()
    // Any action other than ACTION_SEND, including null, is treated as sharing several files.
    if (receivedAction == Intent.ACTION_SEND) {
        logMessage(scope.TAG, "A single file was shared with this app")
        tempIntent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let {
            sharedUris.add(it)
        }
    } else {
        @Suppress("DEPRECATION")
        tempIntent.getParcelableArrayListExtra<Uri>(
            Intent.EXTRA_STREAM
        ).also {
            logMessage(
                scope.TAG,
                "${it?.size.toString()} files were shared with this app"
            )
        }?.let {
            // A missing extra leaves the list empty, and the log line above then reports "null"
            // files. The confirmation dialog is still shown.
            sharedUris.addAll(it)
        }
    }

    // show a message to the user and if they want to continue
    // to copy the selected files
    // ---------------------------------------------------------------
    withContext(Dispatchers.Main) {
        showShareConfirmation(
            activity = activity,
            sharedUris = sharedUris
        )
    }
}
