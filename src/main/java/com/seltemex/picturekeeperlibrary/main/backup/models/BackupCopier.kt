/*
 * Copies a chosen set of phone assets to a drive on a background thread and reports each step to a
 * listener on the main thread. startBackup registers for drive and drive-file-loading events; if
 * loading is still running it returns, and the loader's completed or failed callback calls
 * startBackup again. The worker joins BackupData's lists into one queue and copies each asset
 * while tracking free space. Each result goes through assetCopySuccess or assetCopyFailed, which
 * update the shared BackupData and DriveData counters and post runnables. Every cancel path sets
 * isCancelled, which the loop checks between assets; afterwards the paths of uncopied assets are
 * saved to prefs and one final runnable is posted, which drops the listener.
 */
package com.seltemex.picturekeeperlibrary.main.backup.models

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.drive.PKCDriveInterface
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.infrastructure.BackupRecords
import com.seltemex.picturekeeperlibrary.infrastructure.DriveData
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKGooglePhotosAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.interfaces.LoadFilesOnDriveInterface
import com.seltemex.picturekeeperlibrary.interfaces.WriteAssetInterface
import com.seltemex.picturekeeperlibrary.main.viewPrint.models.LoadFilesOnDrive
import com.seltemex.picturekeeperlibrary.utils.getTAG
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData

/**
 * The listener is nullable because each final runnable sets it to null, so runnables that run
 * later reach no listener.
 */
open class BackupCopier(private var backupCopierInterface: BackupCopierInterface?) : WriteAssetInterface, PKCDriveInterface,
    LoadFilesOnDriveInterface {
    /**
     * All listener callbacks except progress are posted through this handler, so they run on the
     * main looper, not the worker thread.
     */
    var mainHandler = Handler(Looper.getMainLooper())

    private val pkTransferLog = BackupRecords(PictureKeeperConnect.mContext)
    /**
     * Set by the worker loop before each copy; assetCopySuccess and assetCopyFailed post runnables
     * built from it, so they must only be called after the loop has set it.
     */
    lateinit var currentAsset: PKPhoneAsset
    /**
     * Look-ahead slot that holds an asset already taken from the iterator, which is why the loop
     * condition also checks it.
     */
    private var nextAsset: PKPhoneAsset? = null
    /**
     * These per-type counts are only incremented, in backupFileSuccessful on the main thread.
     */
    private var contactsCopied = 0
    private var photosCopied = 0
    private var videosCopied = 0
    /**
     * Set by assetCopyFailed; when the run was not cancelled, it selects backupFailed instead of
     * backupComplete.
     */
    var backupDidFail = false
    /**
     * Written by the cancel helpers and read by the worker loop and the posted runnables; the loop
     * checks it only between assets, so a copy already running finishes first.
     */
    var isCancelled = false

    companion object {
        /**
         * Manual backups use the BackupCopierAWS subclass; the context is passed only to that
         * subclass.
         */
        fun newInstance(context: Context, backupCopierInterface: BackupCopierInterface): BackupCopier {
            return if (BackupData.instance.isManualBackup) {
                BackupCopierAWS(context, backupCopierInterface)
            } else {
                BackupCopier(backupCopierInterface)
            }
        }
    }

    /**
     * A drive disconnect only marks the run cancelled; the worker stops at its next loop check.
     */
    override fun usbWasDisconnected() {
        cancelBackupDriveDisconnected()
    }

    override fun loadFilesStarted() {
    }

    /**
     * Called when the drive-file load ends, which resumes a startBackup that returned early.
     */
    override fun loadFilesCompleted() {
        startBackup()
    }

    /**
     * A failed load still starts the backup, the same as a completed one.
     */
    override fun loadFilesFailed() {
        startBackup()
    }

    /**
     * Progress is passed on directly, not posted, so it reaches the listener on the thread that
     * calls this method.
     */
    override fun didWriteToAsset(percentage: Float, asset: PKAsset) {
        backupCopierInterface?.backupAssetDidProgress(percentage)
    }

    open fun startBackup() {
        // Registering before the loading check means a disconnect during the wait still cancels
        // the run.
        PKC_Drive.instance.addInterface(this)
        LoadFilesOnDrive.instance.addInterface(this)
        LogTools.logMessage(getTAG(this), "starting backup")
        // While drive files are still loading, the backup is restarted from loadFilesCompleted/loadFilesFailed
        if (LoadFilesOnDrive.instance.status == LoadFilesOnDrive.LoadFilesStatus.LOAD_FILES_LOADING) {
            return
        }
        // Leaving the loader here stops a later load callback from starting a second backup.
        LoadFilesOnDrive.instance.removeInterface(this)
        Thread {
            mainHandler.post(backupStarted)
            // Each drive ID is added to the saved list only once.
            if (!prefs.drivesBackedUpTo.contains(PKC_Drive.instance.deviceID)) {
                prefs.saveDrive(PKC_Drive.instance.deviceID)
            }
            // Contacts are copied first, then images, documents, audio, and videos last.
            val backupAssets = ArrayList<PKAsset>()
            backupAssets.addAll(BackupData.instance.backupContacts)
            backupAssets.addAll(BackupData.instance.backupImages)
            backupAssets.addAll(BackupData.instance.backupDocuments)
            backupAssets.addAll(BackupData.instance.backupAudio)
            backupAssets.addAll(BackupData.instance.backupVideos)
            // These counts are the sizes of the selected lists, not how many assets were copied.
            PhoneHomeData.getInstance().setIntegerValue("photo_collection_count", BackupData.instance.backupImages.size)
            PhoneHomeData.getInstance().setIntegerValue("video_collection_count", BackupData.instance.backupVideos.size)
            PhoneHomeData.getInstance().setIntegerValue("contact_collection_count", BackupData.instance.backupContacts.size)
            var backupIterator = backupAssets.iterator()
            // Free space is read once and then reduced locally by each copied file, e.g. 1000 free
            // minus a 300-byte file leaves 700, so a following 800-byte asset fails checkSpace.
            var spaceLeft = PKC_FileSystem.fileSystem.freeSpace
            // With [A,B,C], the first pass takes A as current and B as next, the second takes B
            // and C, and the third takes C with no next, after which the loop ends; any element
            // that is not a PKPhoneAsset throws at the cast.
            while ((backupIterator.hasNext() || nextAsset != null) && !isCancelled) {
                if (nextAsset != null) {
                    currentAsset = nextAsset!!
                } else {
                    currentAsset = backupIterator.next() as PKPhoneAsset
                }
                nextAsset = if (backupIterator.hasNext()) {
                    backupIterator.next() as PKPhoneAsset
                } else {
                    null
                }
                // The posted runnables take currentAsset and nextAsset as they are when posted,
                // since the worker may move both on before they run on the main thread.
                mainHandler.post(assetWillBeCopiedNext(nextAsset))
                // A zero size with a URI is looked up through the content resolver so the space
                // check has a real value.
                if (currentAsset.fileSize == 0L && currentAsset.uri != null) {
                    currentAsset.fileSize = getSize(currentAsset.uri!!)
                }
                LogTools.logMessage(getTAG(this@BackupCopier), "Backing up asset ${currentAsset.assetName}")
                // A failed space check also sets isCancelled, so the run ends as cancelled after
                // the break.
                if (!checkSpace(currentAsset.fileSize, spaceLeft)) break
                mainHandler.post(backupAssetDidStart(currentAsset))
                // The success flag set here is what saveFailedBackups reads to decide which paths
                // to keep for a retry.
                if (PKC_FileSystem.fileSystem.copyAssetToUsbDrive(currentAsset, this@BackupCopier)) {
                    spaceLeft -= currentAsset.fileSize
                    assetCopySuccess(currentAsset)
                    currentAsset.wasAssetSuccessfullyCopied = true
                } else {
                    assetCopyFailed(currentAsset)
                }
            }
            // The clone flag is cleared whatever the outcome.
            prefs.isCloneBackupEnabled = false
            PKC_Drive.instance.removeInterface(this)
            // Uncopied assets are saved before the final runnable is posted.
            saveFailedBackups()
            // Cancellation wins over failure: one failed asset followed by a user cancel reports
            // backupCancelled.
            when {
                isCancelled -> mainHandler.post(backupCancelled)
                backupDidFail -> mainHandler.post(backupFailed)
                else -> mainHandler.post(backupComplete)
            }
        }.start()
    }

    /**
     * In select-files mode with the advanced picker, all saved selections are cleared instead of
     * saving the failed assets.
     */
    fun saveFailedBackups() {
        if(BackupData.instance.backupType == BackupData.BackupType.SELECT_FILES && prefs.isAdvancedPhotoPickerEnabled) {
            prefs.savedPhotosForBackup = null
            prefs.savedVideosForBackup = null
            prefs.savedAudiosForBackup = null
            prefs.savedDocumentsForBackup = null
            prefs.savedContactsForBackup = null
            prefs.savedBackupType = null
            return
        }

        saveBackupFiles(BackupData.instance.backupImages, PKAsset.PKAssetType.kAssetPicture)
        saveBackupFiles(BackupData.instance.backupVideos, PKAsset.PKAssetType.kAssetVideo)
        saveBackupFiles(BackupData.instance.backupAudio, PKAsset.PKAssetType.kAssetAudio)
        saveBackupFiles(BackupData.instance.backupDocuments, PKAsset.PKAssetType.kAssetDocument)
        saveBackupFiles(BackupData.instance.backupContacts, PKAsset.PKAssetType.kAssetContact)
        prefs.savedBackupType = BackupData.instance.backupType
    }

    /**
     * Each asset is cast to PKPhoneAsset, and only the URI paths of assets not marked as copied
     * are kept; an empty result still overwrites the saved set for that type, and a set merges
     * duplicate paths.
     */
    private fun saveBackupFiles(assets: ArrayList<PKAsset>, type: PKAsset.PKAssetType) {
        val failedBackups = mutableSetOf<String>()
        for (asset in assets) {
            asset as PKPhoneAsset
            if (!asset.wasAssetSuccessfullyCopied && asset.uri?.path != null) {
                failedBackups.add(asset.uri!!.path!!)
            }
        }

        when (type) {
            PKAsset.PKAssetType.kAssetPicture -> prefs.savedPhotosForBackup = failedBackups
            PKAsset.PKAssetType.kAssetVideo -> prefs.savedVideosForBackup = failedBackups
            PKAsset.PKAssetType.kAssetAudio -> prefs.savedAudiosForBackup = failedBackups
            PKAsset.PKAssetType.kAssetDocument -> prefs.savedDocumentsForBackup = failedBackups
            PKAsset.PKAssetType.kAssetContact -> prefs.savedContactsForBackup = failedBackups
            else -> Log.d(getTAG(this), "invalid type")
        }
    }

    /**
     * Returns 0 when the query gives no cursor or no row, when the size column is null, or when
     * its text is not a number.
     */
    private fun getSize(uri: Uri): Long {
        var fileSize: Long = 0
        val cursor: Cursor? = PictureKeeperConnect.mContext.contentResolver
            .query(uri, null, null, null, null, null)

        cursor.use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (!cursor.isNull(sizeIndex)) {
                    fileSize = cursor.getString(sizeIndex).toLongOrNull() ?: 0
                }
            }
        }
        return fileSize
    }

    /**
     * Manual backups skip the check; otherwise a size equal to the free space passes and only a
     * larger size fails.
     */
    private fun checkSpace(assetSize: Long, freeSpace: Long): Boolean {
        if (BackupData.instance.isManualBackup) return true

        return if (assetSize > freeSpace) {
            BackupData.instance.backupStatus = BackupData.BackupStatus.DID_FAIL_LOW_STORAGE
            cancelBackupLowStorage()
            false
        } else {
            true
        }
    }

    /**
     * Removing the loader listener first means a load still in progress cannot start the backup
     * after the cancel.
     */
    open fun cancel() {
        LoadFilesOnDrive.instance.removeInterface(this)
        cancelBackupUserPrompted()
    }


    /**
     * Progress is logged before assetsCopied is incremented, so the first asset of 10 logs "0 of
     * 10" and 0%.
     */
    fun assetCopySuccess(asset: PKAsset) {
        prefs.updateLastBackupDate()
        LogTools.logMessage(getTAG(this), "Asset successfully backed up ${asset.assetName}")
        LogTools.logMessage(
            getTAG(this),
            "Backup progress: %d of %d files copied".format(BackupData.instance.assetsCopied, BackupData.instance.assetsToCopy.get())
        )
        LogTools.logMessage(getTAG(this), "Backup progress: ${(BackupData.instance.assetsCopied.toDouble() / BackupData.instance.assetsToCopy.get() * 100).toInt()}%")
        BackupData.instance.assetsCopied += 1
        BackupData.instance.bytesCopied += asset.fileSize

        // Google Photos assets are recorded by their Google Photos ID instead of a file path.
        val filePath = if (asset is PKGooglePhotosAsset) {
            asset.googlePhotosId
        } else {
            asset.filePath
        }
        saveBackupRecord(pkTransferLog, filePath)
        // Drive statistics are kept only for non-manual backups.
        if (!BackupData.instance.isManualBackup) {
            DriveData.instance.filesSaved += 1
            when (asset.assetType) {
                PKAsset.PKAssetType.kAssetPicture -> DriveData.instance.photoSize += asset.fileSize
                PKAsset.PKAssetType.kAssetVideo -> DriveData.instance.videoSize += asset.fileSize
                else -> DriveData.instance.otherSize += asset.fileSize
            }
        }
        // The runnable is built from currentAsset as it is when posted.
        mainHandler.post(backupFileSuccessful(currentAsset))
    }

    fun assetCopyFailed(asset: PKAsset) {
        BackupData.instance.assetsFailed += 1
        LogTools.logMessage(getTAG(this), "Asset backup failed ${asset.assetName}")
        // Only a success status is replaced, so a more specific failure already set stays in
        // place.
        if (BackupData.instance.backupStatus == BackupData.BackupStatus.DID_SUCCEED) {
            BackupData.instance.backupStatus = BackupData.BackupStatus.DID_FAIL_UNKNOWN_ERROR
        }
        backupDidFail = true
        mainHandler.post(backupFileFailed(currentAsset))
    }

    /**
     * Only the name varies between records; the album, asset ID and service columns are fixed
     * text.
     */
    private fun saveBackupRecord(pr: BackupRecords, displayName: String) {
        val cv = ContentValues()
        cv.put(BackupRecords.ALBUM, "Camera Roll")
        cv.put(BackupRecords.ASSETID, "/DCIM/photo")
        cv.put(BackupRecords.ASSETNAME, displayName)
        cv.put(BackupRecords.SERVICE, "BACKUP RECORDS")
        pr.insert(cv)
    }

    /**
     * Runs on the main thread before any asset is copied; which start flags are sent depends on
     * the backup type and clone setting.
     */
    val backupStarted = Runnable {
        LogTools.logMessage(getTAG(this@BackupCopier), "backupStarted")
        if(BackupData.instance.backupType == BackupData.BackupType.INCREMENTAL) {
            PhoneHomeData.getInstance().setBoolValue("is_backup_new_files_started", true)
        }
        if(prefs.isCloneBackupEnabled) {
            PhoneHomeData.getInstance().setBoolValue("is_full_backup_started", true)
        }
        backupCopierInterface?.backupCopierDidStart()
    }
    /**
     * The asset is captured when the runnable is built, and cancellation is checked when it runs.
     */
    fun assetWillBeCopiedNext(asset: PKPhoneAsset?) = Runnable {
        if (asset != null && !isCancelled) {
            backupCopierInterface?.backupCopierWillCopyAssetNext(asset)
        }
    }
    fun backupAssetDidStart(asset: PKPhoneAsset) = Runnable {
        LogTools.logMessage(getTAG(this@BackupCopier), "backupAssetDidStart")
        if (!isCancelled) backupCopierInterface?.backupCopierDidStartCopyAsset(asset)
    }

    fun backupFileSuccessful(asset: PKPhoneAsset) = Runnable {
        LogTools.logMessage(getTAG(this@BackupCopier), "backupFileSuccessful")
        // These per-type counters change only on the main thread, keyed by the asset passed in.
        if(asset.assetType == PKAsset.PKAssetType.kAssetContact) contactsCopied ++
        if(asset.assetType == PKAsset.PKAssetType.kAssetVideo) videosCopied ++
        if(asset.assetType == PKAsset.PKAssetType.kAssetPicture) photosCopied ++
        if (!isCancelled) backupCopierInterface?.backupCopierDidCompleteCopyAsset(asset, true)
    }
    fun backupFileFailed(asset: PKPhoneAsset) = Runnable {
        LogTools.logMessage(getTAG(this@BackupCopier), "backupFileFailed")
        if (!isCancelled) backupCopierInterface?.backupCopierDidCompleteCopyAsset(asset, false)
    }

    /**
     * Each final runnable notifies the listener once and then clears it.
     */
    val backupComplete = Runnable {
        LogTools.logMessage(getTAG(this@BackupCopier), "backupComplete")
        backupCopierInterface?.backupCopierComplete()
        backupCopierInterface = null
    }

    val backupCancelled = Runnable {
        LogTools.logMessage(getTAG(this@BackupCopier), "backupCancelled")
        backupCopierInterface?.backupCopierCancelled()
        backupCopierInterface = null
    }

    val backupFailed = Runnable {
        LogTools.logMessage(getTAG(this@BackupCopier), "backupFailed")
        backupCopierInterface?.backupCopierFailed()
        backupCopierInterface = null
    }

    /**
     * Each cancel helper sets a failure status and the cancel flag; the worker stops after the
     * asset it is copying.
     */
    private fun cancelBackupLowStorage() {
        PhoneHomeData.getInstance().setBoolValue("is_drive_full", true)
        LogTools.logMessage(getTAG(this), "cancelBackupLowStorage")
        BackupData.instance.backupStatus = BackupData.BackupStatus.DID_FAIL_LOW_STORAGE
        isCancelled = true
    }

    private fun cancelBackupLowBattery() {
        LogTools.logMessage(getTAG(this), "cancelBackupLowBattery")
        BackupData.instance.backupStatus = BackupData.BackupStatus.DID_FAIL_LOW_BATTERY
        isCancelled = true
    }

    private fun cancelBackupDriveDisconnected() {
        PhoneHomeData.getInstance().setBoolValue("is_drive_removed_before_completing_backup", true)
        LogTools.logMessage(getTAG(this), "cancelBackupDriveDisconnected")
        BackupData.instance.backupStatus = BackupData.BackupStatus.DID_FAIL_DRIVE_DISCONNECTED
        isCancelled = true
    }

    /**
     * Open so subclasses can change how a lost data connection is handled.
     */
    open fun cancelBackupLostDataConnection() {
        LogTools.logMessage(getTAG(this), "cancelBackupConnectionLost")
        BackupData.instance.backupStatus = BackupData.BackupStatus.DID_FAIL_LOST_CONNECTION
        isCancelled = true
    }

    /**
     * Sends the cancel flag, then marks the run cancelled with the DID_CANCEL status.
     */
    private fun cancelBackupUserPrompted() {
        PhoneHomeData.getInstance().setBoolValue("is_backup_canceled", true)
        isCancelled = true
        BackupData.instance.backupStatus = BackupData.BackupStatus.DID_CANCEL
    }
}
