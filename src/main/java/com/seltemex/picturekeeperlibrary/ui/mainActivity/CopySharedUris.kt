/*
 * Adds every shared uri to the backup, then switches to the main thread to report the outcome. No
 * per-file progress is shown here, so the dialog shown before launch stays up until that report
 * dismisses it.
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.net.Uri

import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copySharedUris(
    scope: CoroutineScope,
    sharedUris: ArrayList<Uri>,
    activity: MainActivity
) {
    val uriCount = sharedUris.size
    logMessage(scope.TAG, "$uriCount shared files selected for backup")
    for (uri in sharedUris) {
        BackupData.instance.addAssetToBackupFromUri(uri)
    }

    // update the progress on the main thread and optionally show any warnings
    // -----------------------------------------------------------------------------
    withContext(Dispatchers.Main) {
        // reportShareCopyResult compares uriCount with assetsToCopy and warns when some files were
        // not added.
        reportShareCopyResult(activity, uriCount)
    }
}
