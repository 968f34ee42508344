package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.widget.Toast

import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData

/**
 * Touches the dialog and fragments, so callers switch to the main thread first.
 */
internal fun reportShareCopyResult(activity: MainActivity, uriCount: Int) {
    // update the progress and show any warnings
    // --------------------------------------------
    activity.dismissProgressDialog()
    // The shared count is compared with assetsToCopy; a mismatch only warns, and the copier still
    // opens below when any asset counted.
    if (BackupData.instance.assetsToCopy.get() != uriCount) {
        Toast.makeText(
            activity,
            "Problem locating file(s)",
            Toast.LENGTH_SHORT
        ).show()
    }

    // since we have selected files to copy we
    // can now open the backup copier fragment
    // ---------------------------------------------------------
    if (BackupData.instance.assetsToCopy.get() > 0) {
        BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
        activity.mainViewModel.addFragment(BackupCopierFragment())
    }
}
