package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.content.Intent
import android.net.Uri

import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun collectResultUris(
    scope: CoroutineScope,
    data: Intent,
    activity: MainActivity,
) {
    val assetUris: ArrayList<Uri> = ArrayList()

    // collect the selected uri(s) from the clip data
    // ---------------------------------------------------
    data.clipData?.let {
        // A multiple selection arrives in clipData; every item is taken in order.
        for (i in 0 until it.itemCount) {
            assetUris.add(it.getItemAt(i).uri)
        }
    }

    // otherwise collect the single data uri
    data.clipData ?: run {
        // A single pick may arrive only in data, so data is read only when clipData is null.
        data.data?.let { assetUris.add(it) }
    }
    // An empty result still reaches finishShareCopy below.
    val uriCount = assetUris.size

    // add the files which were selected for backup
    // ------------------------------------------------
    logMessage(scope.TAG, "$uriCount files selected for backup")
    // Each step hops to Main to update the progress text, then adds the uri back in the caller's
    // context.
    assetUris.forEachIndexed { uriIndex, uri ->
        // show a progress to let the user know we are copying
        // the selected files
        // ----------------------------------------------------
        withContext(Dispatchers.Main) {
            showLoadingProgress(
                activity = activity,
                uriIndex = uriIndex,
                uriCount = uriCount
            )
        }
        // Added one at a time, so the progress text always leads the uri being added.
        BackupData.instance.addAssetToBackupFromUri(uri)
    }

    // update the progress and show any warnings
    // ------------------------------------------------
    withContext(Dispatchers.Main) {
        finishShareCopy(
            activity = activity,
            uriCount = uriCount
        )
    }
}
