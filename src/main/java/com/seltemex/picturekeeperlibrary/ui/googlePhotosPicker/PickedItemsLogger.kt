/*
 * Handles a finished fetch of picked items. It logs how many items were chosen, hides progress,
 * and then moves on to the backup step.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope

fun GooglePhotosPickerInstructionsFragment.onPickedItemsFetched(coroutineScope: CoroutineScope) {

    // The log tag comes from the passed coroutine scope, not from the fragment.
    logMessage(
        coroutineScope.TAG,
        "User picked a total of " +
            BackupData.instance.assetsToCopy +
            " Google Photos media items"
    )

    dismissProgressView()
    startBackupOrShowAlertDialog()

}
