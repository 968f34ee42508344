/*
 * Runs a drive reset of a chosen ResetType on a coroutine tied to the fragment's lifecycle, or to
 * the activity's when no fragment is given, and reports start, progress, completion and
 * cancellation through ResetInterface. startReset stores the type and zeroes the counters. For
 * MANUAL it then calls the reset-uploads API; for every other type it clears the image disk cache,
 * counts the files and deletes backup folders on the USB drive. resetCancelled reads the lateinit
 * coroutineJob, so it throws if no startReset call has launched a job yet.
 */
package com.seltemex.picturekeeperlibrary.ui.settings.reset

import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.ResetInterface
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.ResetUploadsRequest
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResetManager(val fragment: BaseFragment?, private val activity: BaseActivity, private val resetInterface: ResetInterface) {

    private val backupDbHelper = BackupDbHelper(App.appContext)
    /**
     * Read inside the launched coroutine, so it holds the type passed to the latest startReset
     * call.
     */
    private var resetType: ResetType = ResetType.ALL_FILES_AND_BACKUP_RECORDS
    /**
     * Set by updateAssetsToDelete before any deletion, so it is the fixed denominator of progress.
     */
    private var assetsToDelete = 0
    /**
     * Counts only deleted files, not directories, so it is on the same scale as
     * directoryFileCount.
     */
    private var assetsDeleted = 0
    private lateinit var coroutineJob:Job


    private fun resetStarted() {
        logMessage(TAG, "resetDidStart")
        resetInterface.resetStarted()
    }

    internal fun resetCompleted() {
        logMessage(TAG, "resetDidComplete")
        PhoneHomeData.instance.setBoolValue("is_drive_reset_successful", true)
        DriveData.instance.resetData()
        resetInterface.resetCompleted()
    }

    internal fun resetProgressed() {
        // Example: 3 of 12 files deleted gives 0.25. With nothing to delete, 0/0 is NaN and fails
        // the check below, so no progress is sent.
        val progress = (assetsDeleted.toFloat() / assetsToDelete.toFloat())
        logMessage(TAG, "resetDidProgress $progress")
        // A full 1.0 is not forwarded because resetCompleted reports the end.
        if(progress < 1.0){
            resetInterface.resetProgressed(progress)
        }
    }

    fun resetCancelled() {
        coroutineJob.cancel()
        resetInterface.resetCanceled()
    }


    fun startReset(type : ResetType){
        resetType = type
        assetsToDelete = 0
        assetsDeleted = 0

        // Returns silently with no callbacks unless the drive is USB_READY. MANUAL is exempt from
        // this check.
        if(PKDrive.instance.driveStateMediator.value != DriveState.USB_READY && resetType != ResetType.MANUAL){
            return
        }

        logMessage(TAG, "Starting reset")
        logAnalyticsEvent("reset_started")
        resetStarted()

        coroutineJob = (fragment ?: activity).lifecycleScope.launch(Dispatchers.Default) {
            // FILES keeps the transfer log, and every other type clears it.
            if(resetType != ResetType.FILES) {
                backupDbHelper.resetPkTransferLog()
            }
            if (resetType == ResetType.MANUAL) {
                prefs.lastBackupTimestamp = 0
                // The request runs on the computation scheduler and its result is observed on the
                // main thread.
                val single = ApiService.createRxJavaApiService().resetUploads(ResetUploadsRequest())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                // resetCompleted runs on both success and error, so the listener always hears the
                // end. A non-success status is only logged.
                single.subscribe({ genericResponse ->
                    resetCompleted()
                    if (genericResponse != null && !genericResponse.status.equals("success", true)) {
                        logMessage(TAG, genericResponse.message ?: "unknown error")
                    }
                }, { t ->
                    resetCompleted()
                    logMessage(TAG, t.message ?: "unknown error")
                })
                // Skips the completion call at the end of the coroutine, because the subscription
                // callbacks report completion for MANUAL.
                return@launch
            } else {
                prefs.lastBackupTimestamp = 0
                GlideApp.get(App.appContext).clearDiskCache()
                // Counted before deleting, so the total does not shrink as files go.
                updateAssetsToDelete()

                // FACTORY removes the whole Backups folder and the data directory's contents.
                // Other types remove only this device's folder, except BACKUP_RECORDS, which
                // deletes no files.
                if (resetType == ResetType.FACTORY) {
                    val backupsDirCont = UsbAsset.getAssetAtRelativePath("Backups", false, true)
                    recursivelyDeleteDirectory(backupsDirCont)
                    selectivelyDeleteItemsFromDataDirectory()
                } else if (resetType != ResetType.BACKUP_RECORDS) {
                    val backupDir = UsbAsset.getAssetAtRelativePath("Backups${File.separator}${App.deviceName}", false, true)
                    if (backupDir != null) {
                        recursivelyDeleteDirectory(backupDir)
                        // The removed path is recorded with a leading slash.
                        DriveData.instance.writeRemovedPathsToSyncFile(setOf("/" + backupDir.relativeOrFullPath))
                    }
                }
            }
            withContext(Dispatchers.Main){
                resetCompleted()
            }
        }
    }

   private fun updateAssetsToDelete() {
        assetsToDelete = 0
        // A missing folder counts as 0. BACKUP_RECORDS still counts this device's folder even
        // though it deletes nothing.
        assetsToDelete += if (resetType == ResetType.FACTORY) {
            val backupsDirCont = UsbAsset.getAssetAtRelativePath("Backups", false, true)
            backupsDirCont?.directoryFileCount ?: 0
        } else {
            val backupDir = UsbAsset.getAssetAtRelativePath("Backups${File.separator}${App.deviceName}", false, true)
            backupDir?.directoryFileCount ?: 0
        }
    }

   // Deletes everything in the data directory except the drive identity files
   private fun selectivelyDeleteItemsFromDataDirectory() {
        val dataDirCont = UsbAsset.getAssetAtRelativePath("${App.appContext.getString(R.string.pk_dir)}${File.separator}${App.appContext.getString(R.string.data_dir)}", false, true)
        if (dataDirCont != null) {
            val files = dataDirCont.files
            for (i in files.size - 1 downTo 0) {
                val file = files[i] as UsbAsset
                // Keeps DriveIdentifier.json and the file named by the drive_uuid_file resource.
                if (!listOf("DriveIdentifier.json", App.appContext.getString(R.string.drive_uuid_file)).contains(file.assetName)) {
                    file.deleteThisAsset()
                }
            }
        }
    }

    /**
     * Depth-first: every child goes before the directory itself, and a null directory is a no-op.
     */
    private suspend fun recursivelyDeleteDirectory(directory: UsbAsset?) {
        if(directory == null){
            return
        }
        val files = directory.files
        for (i in files.size - 1 downTo 0) {
            // Entries that are not UsbAsset are skipped.
            val file = files[i] as? UsbAsset ?: continue
            if (file.isDirectory) {
                recursivelyDeleteDirectory(file)
            } else {
                file.deleteThisAsset()
                assetsDeleted++
                withContext(Dispatchers.Main){
                    resetProgressed()
                }
            }
        }
        directory.deleteThisAsset()
    }
}
