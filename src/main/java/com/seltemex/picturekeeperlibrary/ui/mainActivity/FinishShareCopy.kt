package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.widget.Toast

import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData

/**
 * Called on the main thread after every uri was added; it dismisses the loading dialog.
 */
internal fun finishShareCopy(activity: MainActivity, uriCount: Int) {
    // update the progress and show any warnings
    // ------------------------------------------------
    activity.dismissProgressDialog()
    // A mismatch between assetsToCopy and the picked count only warns; the copier still opens
    // below if any asset counted.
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
