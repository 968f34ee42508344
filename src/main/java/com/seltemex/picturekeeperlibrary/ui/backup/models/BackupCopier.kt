/*
 * A backup is one coroutine on the IO dispatcher: startBackup walks BackupData's assets in order,
 * checks battery and drive space, copies each asset, records the outcome and reports the end on
 * the main thread. Any cancel only sets a volatile flag, which the loops see between buffer reads
 * or between assets. BackupData's shared counters and status carry the results.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.interfaces.DriveStateInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData.BackupStatus
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosTools
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.BACKUPS_DIR
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.TIME_BETWEEN_PROGRESS_UPDATES_IN_MILLIS
import com.seltemex.picturekeeperlibrary.utils.fetchBufferSize
import com.seltemex.picturekeeperlibrary.utils.fetchCorrectedAssetNameForDocumentsContract
import com.seltemex.picturekeeperlibrary.utils.getFileName
import com.seltemex.picturekeeperlibrary.utils.isFileLargeEnoughToShowProgress
import com.seltemex.picturekeeperlibrary.utils.isOutOfSpaceException
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Copies the assets of [BackupData] to the drive, each to Backups/<device name>/<folder>/<name>
 * (a file the app made for the drive goes to the path it names), and reports through
 * [BackupCopierInterface]. A file already on the drive with the same size is not written again,
 * unless clone backups are on. Each copied file joins the backup records, so the next backup
 * leaves it out. In manual mode [newInstance] gives the cloud copier, BackupCopierAWS.
 */
open class BackupCopier(
    val fragment: BaseFragment,
    val activity: BaseActivity,
    private val backupCopierInterface: BackupCopierInterface?
) : DriveStateInterface {

    /**
     * Holds the records of assets already backed up; assetCopySuccess adds one per asset.
     */
    val backupDbHelper = BackupDbHelper(App.appContext)
    /**
     * The asset being copied, read by backupFileFailed; it is lateinit, so reading it before the
     * first asset throws.
     */
    lateinit var currentPhoneAsset: PhoneAsset
    var currentAssetCopyingBeganTimestamp = -1L
    /**
     * Set by assetCopyFailed. At the end it picks backupFailed over backupComplete unless the run
     * was cancelled.
     */
    var backupDidFail = false
    @Volatile
    var isCancelled = false
        private set
    private var hasReportedEnd = false

    init {
        // Creating a copier marks the shared backup as in progress, which backupComplete and
        // reportBackupStatusIoError check before they set a status.
        BackupData.instance.backupStatus = BackupStatus.IN_PROGRESS
    }

    open fun startBackup() {
        logMessage(TAG, "Starting backup to the drive")
        prefs.backupsAttemptedCount = prefs.backupsAttemptedCount + 1
        // Registered so that usbWasDisconnected cancels this backup; it is removed again after the
        // loop.
        PKDrive.instance.addInterface(this)
        val assets = BackupData.instance.allAssets
        // The lists may have been trimmed since they were counted (files already backed up left out).
        BackupData.instance.assetsToCopy.set(assets.size)

        // Runs in the fragment's lifecycleScope, which cancels the coroutine if the fragment is
        // destroyed.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            // Read once, then lowered by each newly written file: 10 MB free and a 4 MB write
            // leave 6 MB for the next check.
            var driveSpaceLeft = PKDrive.instance.getDriveStorageCalculations().first
            for (asset in assets) {
                // Checked before each asset; a cancel during a copy is seen first by the copy
                // loop.
                if (isCancelled) break
                // Low battery stops the whole backup with its own status rather than failing one
                // file.
                if (!hasEnoughBattery()) {
                    cancelBackupDueToFailure(BackupStatus.FAILURE_LOW_BATTERY)
                    break
                }
                // Set before the copy so that backupFileFailed reports this asset.
                currentPhoneAsset = asset
                currentAssetCopyingBeganTimestamp = System.currentTimeMillis()
                // -1 means the free space couldn't be measured.
                if (driveSpaceLeft >= 0 && asset.fileSize > driveSpaceLeft) {
                    // With 3 MB left, a 5 MB file ends the backup before it is copied, and smaller
                    // files after it are not tried.
                    cancelBackupLowDriveStorage()
                    break
                }
                backupCopierInterface?.backupCopierDidStartCopyAsset(asset)
                // Any exception is caught as this asset's failure and the loop goes on; an
                // IOException meaning the drive is full also cancels the backup.
                val result = try {
                    copyAssetToDrive(asset)
                } catch (e: IOException) {
                    if (isOutOfSpaceException(TAG, e)) cancelBackupLowDriveStorage()
                    logMessage(TAG, "Copying ${asset.assetName} failed: ${e.stackTraceToString()}")
                    null
                } catch (t: Throwable) {
                    logMessage(TAG, "Copying ${asset.assetName} failed: ${t.stackTraceToString()}")
                    null
                }
                // Checked again after the copy, so a cancelled asset counts as neither success nor
                // failure and adds no progress.
                if (isCancelled) break
                if (result != null) {
                    if (result.second) driveSpaceLeft -= asset.fileSize
                    // takeIf passes the drive file only when it was written now, so a skipped file
                    // isn't added to the drive's totals.
                    assetCopySuccess(asset, result.first.takeIf { result.second })
                } else {
                    // The asset is counted as failed, the status is marked as an I/O error unless
                    // it already has a reason, and then the listener is told.
                    assetCopyFailed(asset)
                    reportBackupStatusIoError()
                    backupFileFailed()
                }
                // Progress grows by the asset's weight whether it succeeded or failed, so the bar
                // still reaches its end.
                BackupData.instance.weightedProgressCurrentValueForCopyPhase.addAndGet(BackupData.weightOf(asset))
            }
            // Clone mode lasts one run; after it, files already on the drive are skipped again.
            prefs.isCloneBackupEnabled = false
            PKDrive.instance.removeInterface(this@BackupCopier)
            withContext(Dispatchers.Main) {
                // Cancel wins over failure, and failure wins over completion: two failed files
                // followed by a user cancel give backupCancelled.
                when {
                    isCancelled -> backupCancelled()
                    backupDidFail -> backupFailed()
                    else -> backupComplete()
                }
            }
        }
    }

    /**
     * Copies one asset; gives the file on the drive and whether it was written now (false when the
     * same file was there already), or null when the copy failed or was cancelled.
     */
    private suspend fun copyAssetToDrive(asset: PhoneAsset): Pair<UsbAsset, Boolean>? {
        // Split at the last slash: Backups/Phone/Camera/a.jpg gives the directory
        // Backups/Phone/Camera and the name a.jpg.
        val path = relativePathOnDrive(asset)
        // If the directory can't be obtained, the asset counts as a failure.
        val directory = UsbAsset.getAssetAtRelativePath(path.substringBeforeLast('/'), addToIndex = true, loadFromDiskIfNeeded = true)
            ?: return null
        val fileName = path.substringAfterLast('/')
        val existing = (directory.findAssetInThisDirectory(fileName) as? FindAssetState.Match)?.usbAsset
        if (existing != null && !existing.isDirectory) {
            // Equal size counts as the same file, so a 2048-byte photo that meets a 2048-byte file
            // of that name is skipped; a phone size of 0 never matches.
            if (!prefs.isCloneBackupEnabled && asset.fileSize > 0 && existing.fileSize == asset.fileSize) {
                logMessage(TAG, "Skipped writing $path, as it is already on the drive")
                return Pair(existing, false)
            }
            // A file of that name with another size, or any such file when clone backups are on,
            // is replaced.
            existing.deleteThisAsset()
        }
        // Opened before the file is created, so an asset that can't be read leaves no empty file
        // on the drive.
        val inputStream = openInputStream(asset) ?: return null
        val target = directory.createFile(fileName) ?: return null.also { inputStream.close() }
        var written = 0L
        // use closes both streams whether the loop ends normally, by cancel or by an exception.
        inputStream.use { input ->
            target.getOutputStream().use { output ->
                val buffer = ByteArray(fetchBufferSize(asset))
                val showsProgress = isFileLargeEnoughToShowProgress(asset)
                var lastProgressReport = 0L
                while (true) {
                    if (isCancelled) break
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    written += read
                    val now = System.currentTimeMillis()
                    if (showsProgress && now - lastProgressReport >= TIME_BETWEEN_PROGRESS_UPDATES_IN_MILLIS) {
                        lastProgressReport = now
                        // 30,000,000 of 120,000,000 bytes gives 0.25; an unknown size of 0 gives
                        // -1.
                        val progress = if (asset.fileSize > 0) written.toFloat() / asset.fileSize else -1f
                        backupCopierInterface?.backupAssetDidProgress(asset, progress)
                    }
                }
            }
        }
        if (isCancelled) {
            // A partly written file is not left on the drive.
            target.deleteThisAsset()
            return null
        }
        target.fileSize = written
        // An asset of unknown size takes the written size, which the space left and bytesCopied
        // then use.
        if (asset.fileSize == 0L) asset.fileSize = written
        return Pair(target, true)
    }

    /**
     * Picked cloud photos come over the network; every other asset is read from its content URI.
     */
    private suspend fun openInputStream(asset: PhoneAsset): InputStream? = if (asset is GooglePhotosAsset) {
        GooglePhotosTools.fetchMediaFileInputStream(asset, true)
    } else {
        App.appContext.contentResolver.openInputStream(asset.uri)
    }

    private fun hasEnoughBattery(): Boolean {
        // A null receiver returns the last battery broadcast without subscribing; if there is
        // none, the battery counts as enough.
        val battery = App.appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return true
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        val isCharging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
        // Integer percent: level 11 of scale 200 gives 5, which is not above 5, so an uncharged
        // device stops; 12 gives 6 and the backup goes on.
        return isCharging || level < 0 || scale <= 0 || level * 100 / scale > LOW_BATTERY_PERCENT
    }

    /**
     * Counts a copied asset and records it as backed up. newFileOnDrive is the file the copy wrote
     * on the drive, which joins the drive's totals; null when nothing new was written (a cloud
     * upload, or a file that was on the drive already).
     */
    suspend fun assetCopySuccess(phoneAsset: PhoneAsset, newFileOnDrive: UsbAsset?) {
        BackupData.instance.assetsCopied.incrementAndGet()
        BackupData.instance.bytesCopied.addAndGet(phoneAsset.fileSize)
        // Recorded even when the file was found on the drive and not written.
        phoneAsset.assetAlreadyBackedUp = true
        backupDbHelper.saveBackupRecord(phoneAsset)
        // Updated with every asset, not only at the end.
        prefs.lastBackupTimestamp = System.currentTimeMillis()
        if (newFileOnDrive != null) {
            with(DriveData.instance) {
                filesSaved += 1
                when (phoneAsset.assetType) {
                    PKAssetType.PHOTO -> { photosSaved += 1; photoSize += phoneAsset.fileSize }
                    PKAssetType.VIDEO -> { videosSaved += 1; videoSize += phoneAsset.fileSize }
                    else -> { othersSaved += 1; otherSize += phoneAsset.fileSize }
                }
                cacheDriveSyncData(newFileOnDrive)
            }
        }
        logMessage(TAG, "Backed up ${phoneAsset.assetName} (${BackupData.instance.assetsCopied.get()} of ${BackupData.instance.assetsToCopy.get()})")
        backupCopierInterface?.backupCopierDidCompleteCopyAsset(phoneAsset, true)
    }

    /**
     * Only counts; startBackup then tells the listener through backupFileFailed.
     */
    suspend fun assetCopyFailed(phoneAsset: PhoneAsset) {
        BackupData.instance.assetsFailed.incrementAndGet()
        backupDidFail = true
        logMessage(TAG, "Backing up ${phoneAsset.assetName} failed")
    }

    /** Tells the listener that the current asset failed. */
    suspend fun backupFileFailed() {
        backupCopierInterface?.backupCopierDidCompleteCopyAsset(currentPhoneAsset, false)
    }

    fun backupComplete() {
        // Only an untouched IN_PROGRESS status becomes SUCCESS; any reason set earlier stays.
        if (BackupData.instance.backupStatus == BackupStatus.IN_PROGRESS) {
            BackupData.instance.backupStatus = BackupStatus.SUCCESS
        }
        reportEnd("backupComplete") { it.backupCopierComplete() }
    }

    fun backupCancelled() = reportEnd("backupCancelled") { it.backupCopierCancelled() }

    fun backupFailed() = reportEnd("backupFailed") { it.backupCopierFailed() }

    /** Only the first end of a backup reaches the listener. */
    private fun reportEnd(event: String, callback: (BackupCopierInterface) -> Unit) {
        if (hasReportedEnd) return
        hasReportedEnd = true
        logMessage(TAG, event)
        backupCopierInterface?.let(callback)
    }

    /** Stops the backup after the current asset, with the status that explains why. */
    fun cancelBackupDueToFailure(backupStatus: BackupStatus) {
        logMessage(TAG, "Cancelling backup: $backupStatus")
        // The status is written before the volatile flag, so a loop that sees the flag sees the
        // reason too; a later cancel overwrites an earlier status.
        BackupData.instance.backupStatus = backupStatus
        isCancelled = true
    }

    open fun cancelBackupUserPrompted() {
        PhoneHomeData.instance.setBoolValue("is_backup_canceled", true)
        cancelBackupDueToFailure(BackupStatus.USER_CANCELLED)
    }

    open fun cancelBackupLostDataConnection() {
        cancelBackupDueToFailure(BackupStatus.FAILURE_LOST_CONNECTION)
    }

    fun cancelBackupLowDriveStorage() {
        PhoneHomeData.instance.setBoolValue("is_drive_full", true)
        cancelBackupDueToFailure(BackupStatus.FAILURE_LOW_DRIVE_STORAGE)
    }

    fun cancelBackupGooglePhotosApiException() {
        cancelBackupDueToFailure(BackupStatus.FAILURE_GOOGLE_PHOTOS_API_EXCEPTION)
    }

    /** Marks the backup as hurt by a read or write error, unless it already has a reason. */
    fun reportBackupStatusIoError() {
        if (BackupData.instance.backupStatus == BackupStatus.IN_PROGRESS) {
            BackupData.instance.backupStatus = BackupStatus.FAILURE_IO_ERROR
        }
    }

    /**
     * PKDrive calls this while the copier is registered, from startBackup until its loop ends.
     */
    override fun usbWasDisconnected() {
        PhoneHomeData.instance.setBoolValue("is_drive_removed_before_completing_backup", true)
        cancelBackupDueToFailure(BackupStatus.FAILURE_DRIVE_DISCONNECTED)
    }

    companion object {
        private const val LOW_BATTERY_PERCENT = 5

        fun newInstance(parentFragment: BaseFragment, baseActivity: BaseActivity, backupCopierInterface: BackupCopierInterface?): BackupCopier =
            if (App.isManualBackup) {
                BackupCopierAWS(parentFragment, baseActivity, backupCopierInterface)
            } else {
                BackupCopier(parentFragment, baseActivity, backupCopierInterface)
            }

        /**
         * Where an asset goes on the drive: Backups/<device name>/<folder>/<name>, names made safe
         * for the drive; a file the app made for the drive keeps the Backups path it was given.
         */
        fun relativePathOnDrive(asset: PhoneAsset): String {
            // A path already under the backups folder is kept as given, without its names being
            // made safe.
            if (asset.relativeOrFullPath.startsWith("$BACKUPS_DIR/")) return asset.relativeOrFullPath
            // Each part goes through getFileName, and the asset name also through
            // fetchCorrectedAssetNameForDocumentsContract: device Phone, album Camera and asset
            // a.jpg give Backups/Phone/Camera/a.jpg if those functions leave the names unchanged.
            return listOf(
                BACKUPS_DIR,
                getFileName(App.deviceName),
                getFileName(asset.albumName),
                fetchCorrectedAssetNameForDocumentsContract(getFileName(asset.assetName))
            ).joinToString("/")
        }
    }
}
