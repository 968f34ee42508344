/*
 * Starts a file-selection backup from the card designer, passing this fragment and its hosting
 * activity to a new copier.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity

fun CardDesignerFragment.startDriveBackup() {
    // Set before the copier is built, so the type is already in place when startBackup runs.
    BackupData.instance.setBackupType(BackupData.BackupType.SELECT_FILES)
    BackupCopier.newInstance(
        this,
        requireActivity() as MainActivity,
        this).startBackup()
}
