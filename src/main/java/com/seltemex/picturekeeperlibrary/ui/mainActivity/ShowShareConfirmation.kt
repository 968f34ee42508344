package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.net.Uri

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun showShareConfirmation(
    activity: MainActivity,
    sharedUris: ArrayList<Uri>,
) {
    // show a message to the user and if they want to continue
    // to copy the selected files
    // ----------------------------------------------------------
    activity.dismissProgressDialog()
    // Size 1 picks the singular wording; an empty list shows the plural.
    activity.showAlertDialog { builder ->
        builder.setTitle(
            if (sharedUris.size == 1) "Backing up shared file"
            else "Backing up shared files"
        )
        builder.setMessage(
            "Would you like to proceed with backing up the " +
                    "${if (sharedUris.size == 1) "file" else "files"} " +
                    "which you shared with this app?"
        )
        // No listener, so Cancel only closes the dialog and nothing is added.
        builder.setNegativeButton("Cancel", null)
        // Copying starts only after Proceed is pressed.
        builder.setPositiveButton("Proceed") { dialog, which ->

            // let the user know we are copying the files
            // ---------------------------------------------
            activity.showProgressDialogWithMessage(
                "Preparing shared files. " +
                        "Please wait..."
            )

            // launch a coroutine to backup the selected files
            // ------------------------------------------------
            activity.lifecycleScope.launch(Dispatchers.Default) {
                // Launched in the activity's lifecycle scope on Default, so the copy is cancelled
                // if the activity is destroyed.
                copySharedUris(
                    scope = this,
                    sharedUris = sharedUris,
                    activity = activity
                )
            }
        }
    }
}
