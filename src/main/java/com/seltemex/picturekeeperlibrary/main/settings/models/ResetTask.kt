/*
 * Runs a reset of stored records, saved preferences and drive files on a background thread, and
 * reports start, progress, completion or cancellation to a ResetInterface on the main thread.
 * startReset chooses the work by ResetType: every type clears saved preferences, and all but
 * RESET_FILES clear the transfer log. RESET_MANUAL asks the server to reset uploads, while the
 * other types delete the drive's .Trashes folder and, except RESET_RECORDS, backup folders.
 * Deletion walks directories recursively and counts deleted files against a total from
 * updateAssetsToDelete to derive progress. cancel sets a flag that the walk checks between files,
 * and the worker thread and main-thread callbacks share these fields.
 */
package com.seltemex.picturekeeperlibrary.main.settings.models

import android.os.Handler
import android.os.Looper

import com.jaredrummler.android.device.DeviceName
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.ResetUploadsRequest
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.drive.getFileAtPath
import com.seltemex.picturekeeperlibrary.infrastructure.BackupRecords
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp
import com.seltemex.picturekeeperlibrary.interfaces.LoadFilesOnDriveInterface
import com.seltemex.picturekeeperlibrary.main.viewPrint.models.LoadFilesOnDrive
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.jetbrains.anko.doAsync

class ResetTask(private val resetInterface: ResetInterface): LoadFilesOnDriveInterface {

    private var isCancelled = false
    private val backupRecords = BackupRecords(PictureKeeperConnect.mContext)
    private var resetType = ResetType.RESET_FULL
    /**
     * Every listener callback is posted through this handler, so ResetInterface methods run on the
     * main looper rather than on the worker thread.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    private var assetsToDelete = 0
    private var assetsDeleted = 0

    private val resetStarted = Runnable {
        LogTools.logMessage(TAG, "resetDidStart")
        resetInterface.resetDidStart()
    }

    private val resetCompleted = Runnable {
        LogTools.logMessage(TAG, "resetDidComplete")
        resetInterface.resetDidComplete()
    }

    private val resetCancelled = Runnable {
        LogTools.logMessage(TAG, "resetCancelled")
        resetInterface.resetDidCancel()
    }

    private val resetProgressed = Runnable {
        // For example, 3 of 4 files gives 0.75 and is reported, while 4 of 4 gives 1.0 and is held
        // back, which leaves the final signal to resetDidComplete. A zero total gives Infinity or
        // NaN, which also fails the check.
        val progress = assetsDeleted.toFloat() / assetsToDelete
        LogTools.logMessage(TAG, "resetDidProgress ${progress}")
        if (progress < 1F) {
            resetInterface.resetDidProgress(progress)
        }
    }

    /**
     * Only stops the deletion walk at its next check; work already under way, such as the server
     * call for RESET_MANUAL, still finishes and posts completion.
     */
    fun cancel() {
        LoadFilesOnDrive.getInstance().removeInterface(this)
        isCancelled = true
    }

    fun startReset(type: ResetType) {
        isCancelled = false
        resetType = type
        assetsToDelete = 0
        assetsDeleted = 0
        // While the shared file loader is busy, this returns without starting or notifying
        // anything. The type is already stored, so loadFilesCompleted or loadFilesFailed can rerun
        // the reset with it.
        if (LoadFilesOnDrive.getInstance().status == LoadFilesOnDrive.LoadFilesStatus.LOAD_FILES_LOADING) {
            return
        }
        // Drops any listener registration so that a later load finishing cannot start this reset
        // again.
        LoadFilesOnDrive.getInstance().removeInterface(this)
        LogTools.logMessage(TAG, "starting reset")
        Thread(Runnable {
            mainHandler.post(resetStarted)
            if (resetType != ResetType.RESET_FILES) {
                backupRecords.resetPkTransferLog()
            }
            if (resetType == ResetType.RESET_MANUAL) {
                prefs.resetSavedData()
                ApiService.create().resetUploads(ResetUploadsRequest(prefs.token))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        mainHandler.post(resetCompleted)
                        // Completion is posted for success, for a non-success status and for
                        // errors alike; failures are only logged.
                        if (response != null && !response.status.equals("success", true)) {
                            LogTools.logMessage(TAG, response.message ?: "unknown error")
                        }
                    }, { error ->
                        mainHandler.post(resetCompleted)
                        LogTools.logMessage(TAG, error.message ?: "unknown error")
                    })
            } else {
                prefs.resetSavedData()
                doAsync {
                    GlideApp.get(PictureKeeperConnect.mContext).clearDiskCache()
                }
                // The .Trashes folder is deleted before the total is computed, so files removed
                // here count against a total of zero and produce no progress reports.
                recursivelyDeleteDirectory(PKC_Drive.getInstance().rootDirectory?.findFile(".Trashes"))
                updateAssetsToDelete()
                if (resetType == ResetType.RESET_FACTORY && !isCancelled) {
                    recursivelyDeleteDirectory(PKC_FileSystem.getFileSystem().getFileAtPath("Backups", false))
                    PKC_FileSystem.getFileSystem().getFileAtPath("Picture Keeper${File.separator}Data", false)?.delete()
                } else if (!isCancelled && resetType != ResetType.RESET_RECORDS) {
                    // RESET_FULL and RESET_FILES remove only this device's backup folder, named
                    // from DeviceName, and then reset the drive's file system; RESET_RECORDS skips
                    // both steps.
                    recursivelyDeleteDirectory(PKC_FileSystem.getFileSystem().getFileAtPath("Backups${File.separator}${DeviceName.getDeviceName()}", false))
                    PKC_FileSystem.getFileSystem().resetDrive()
                }
                // A cancel during deletion reports cancellation instead of completion.
                if (isCancelled) {
                    mainHandler.post(resetCancelled)
                } else {
                    mainHandler.post(resetCompleted)
                }
            }
        }).start()
    }

    private fun updateAssetsToDelete () {
        assetsToDelete = 0
        val trashFileCount = PKC_Drive.getInstance().rootDirectory?.findFile(".Trashes")?.directoryFileCount ?: 0
        assetsToDelete += trashFileCount
        // A factory reset counts the whole Backups folder, and other types count only this
        // device's subfolder, matching what startReset deletes.
        val backupFileCount = if (resetType == ResetType.RESET_FACTORY) {
            PKC_FileSystem.getFileSystem().getFileAtPath("Backups", false)?.directoryFileCount ?: 0
        } else {
            PKC_FileSystem.getFileSystem().getFileAtPath("Backups${File.separator}${DeviceName.getDeviceName()}", false)?.directoryFileCount ?: 0
        }
        assetsToDelete += backupFileCount
    }

    private fun recursivelyDeleteDirectory(directory: PKC_USBAsset?) {
        directory?:return
        val directoryFileList = directory.listFiles()
        // Walks children from last to first. Entries that are not PKC_USBAsset are skipped, and
        // only files, not folders, add to the progress count.
        for (i in directoryFileList.indices.reversed()) {
            if (isCancelled) {
                return
            }
            val pKAsset = directoryFileList[i] as? PKC_USBAsset
            if (pKAsset!=null && !isCancelled) {
                if (pKAsset.isDirectory) {
                    recursivelyDeleteDirectory(pKAsset)
                } else {
                    pKAsset.delete()
                    assetsDeleted++
                    mainHandler.post(resetProgressed)
                }
            }
        }
        // A cancelled walk leaves this folder and any undeleted children in place.
        if (!isCancelled) {
            directory.delete()
        }
    }

    override fun loadFilesStarted() {
        //not implemented
    }

    /**
     * Reruns the reset with the last requested type once loading ends, whether the load succeeded
     * or failed.
     */
    override fun loadFilesCompleted() {
        startReset(resetType)
    }

    override fun loadFilesFailed() {
        startReset(resetType)
    }

}
