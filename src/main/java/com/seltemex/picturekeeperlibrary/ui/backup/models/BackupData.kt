/*
 * Every way in, whether a Uri, a File the app wrote or a Google Photos asset, goes through
 * addAssetToBackup, which sorts the asset into its per-kind list and raises the to-copy counters
 * in one step. addAssetToBackupData on its own only sorts. allAssets joins the lists into a new
 * list each time it is read, so changes to that list never reach the per-kind lists.
 * resetBackupData has to run before a new selection, or the previous assets and counts carry over
 * into it.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.CAMERA_DIR
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.parseCreationTimestampFromFileName
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * What the current backup copies, sorted by kind, and its counters; one shared object
 * ([instance]) that the searchers and pickers fill and the copiers and result screens read.
 */
class BackupData {
    enum class BackupType {
        INCREMENTAL,
        SELECT_FILES,
        GOOGLE_PHOTOS
    }

    enum class BackupStatus {
        INACTIVE,
        IN_PROGRESS,
        SUCCESS,
        USER_CANCELLED,
        FAILURE_LOW_DRIVE_STORAGE,
        FAILURE_LOW_BATTERY,
        FAILURE_LOST_CONNECTION,
        FAILURE_DRIVE_DISCONNECTED,
        FAILURE_IO_ERROR,
        FAILURE_GOOGLE_PHOTOS_API_EXCEPTION
    }

    var backupType = BackupType.INCREMENTAL
    var backupStatus = BackupStatus.INACTIVE

    /**
     * Callers can read each list and add to it, but only resetBackupData replaces it, with a new
     * empty list. A reference taken before a reset keeps the old contents.
     */
    var backupPhotos = ArrayList<PhoneAsset>()
        private set
    var backupVideos = ArrayList<PhoneAsset>()
        private set
    var backupAudio = ArrayList<PhoneAsset>()
        private set
    var backupDocuments = ArrayList<PhoneAsset>()
        private set
    var backupContacts = ArrayList<PhoneAsset>()
        private set
    var backupOthers = ArrayList<PhoneAsset>()
        private set

    /**
     * These are atomic, so updates need no lock. addAssetToBackup raises bytesToCopy and
     * assetsToCopy, and resetBackupData zeroes all six counters and the two weighted values below.
     */
    val bytesToCopy = AtomicLong()
    val bytesCopied = AtomicLong()
    val assetsToCopy = AtomicInteger()
    val assetsCopied = AtomicInteger()
    val assetsFailed = AtomicInteger()
    val assetsSkipped = AtomicInteger()

    /**
     * The copy phase's progress bar counts weight, not files: each file weighs its size plus a
     * fixed share for the work every file costs, so large files move the bar more.
     */
    val weightedProgressTotalForCopyPhase = AtomicLong()
    val weightedProgressCurrentValueForCopyPhase = AtomicLong()

    /**
     * A Kotlin var named backupType already compiles to a JVM method setBackupType(BackupType), so
     * this function needs another JVM name to avoid the clash. From Kotlin, both set the same
     * field.
     */
    @JvmName("changeBackupType")
    fun setBackupType(backupType: BackupType) {
        this.backupType = backupType
    }

    /**
     * Empties the lists and counters for a new selection. The backup type goes back to
     * INCREMENTAL unless shouldKeepBackupType is set.
     */
    fun resetBackupData(shouldKeepBackupType: Boolean = false) {
        if (!shouldKeepBackupType) backupType = BackupType.INCREMENTAL
        backupStatus = BackupStatus.INACTIVE
        backupPhotos = ArrayList()
        backupVideos = ArrayList()
        backupAudio = ArrayList()
        backupDocuments = ArrayList()
        backupContacts = ArrayList()
        backupOthers = ArrayList()
        for (counter in listOf(assetsToCopy, assetsCopied, assetsFailed, assetsSkipped)) counter.set(0)
        for (counter in listOf(bytesToCopy, bytesCopied, weightedProgressTotalForCopyPhase, weightedProgressCurrentValueForCopyPhase)) counter.set(0)
    }

    /** Every asset of the backup, in the order they are copied: small and quick kinds first. */
    val allAssets: List<PhoneAsset>
        get() = backupContacts + backupPhotos + backupDocuments + backupAudio + backupOthers + backupVideos

    /** Puts the asset in the list of its kind (the counters are the caller's). */
    fun addAssetToBackupData(asset: PhoneAsset) {
        // Any type not listed, OTHER included, lands in backupOthers. Nothing here checks for
        // duplicates; isAssetAlreadyCachedInBackupData can be asked first.
        when (asset.assetType) {
            PKAssetType.PHOTO -> backupPhotos.add(asset)
            PKAssetType.VIDEO -> backupVideos.add(asset)
            PKAssetType.MUSIC -> backupAudio.add(asset)
            PKAssetType.DOCUMENT -> backupDocuments.add(asset)
            PKAssetType.CONTACT -> backupContacts.add(asset)
            else -> backupOthers.add(asset)
        }
    }

    /** True when a file with the same path on the same volume is in this backup already. */
    fun isAssetAlreadyCachedInBackupData(asset: PhoneAsset): Boolean =
        allAssets.any { it.relativePathWithVolume == asset.relativePathWithVolume }

    /**
     * Adds only to the total, for callers that use addAssetToBackupData on its own. For example, a
     * 1,048,576-byte file adds 1,048,576 + 524,288 = 1,572,864.
     */
    fun updateWeightedProgressForCopyPhase(asset: PhoneAsset) {
        weightedProgressTotalForCopyPhase.addAndGet(weightOf(asset))
    }

    /** Adds an asset to the backup and to its counters. */
    private fun addAssetToBackup(asset: PhoneAsset) {
        addAssetToBackupData(asset)
        updateWeightedProgressForCopyPhase(asset)
        bytesToCopy.addAndGet(asset.fileSize)
        assetsToCopy.incrementAndGet()
    }

    /**
     * A GooglePhotosAsset is a PhoneAsset, so it takes the same path and is sorted by its own
     * assetType.
     */
    fun addGooglePhotosAssetToBackup(asset: GooglePhotosAsset) {
        addAssetToBackup(asset)
    }

    /**
     * Adds a file the app made (a scan, a card, a photo tool's result), which the backup copies to
     * relativePathOnDrive, in a folder named folderName.
     */
    fun addAssetToBackupFromFile(file: File, relativePathOnDrive: String, fileName: String, folderName: String) {
        // now is passed for both times. file.length() gives 0 for a missing file, so such a file
        // counts as 0 bytes but still weighs WEIGHT_PER_FILE.
        val now = System.currentTimeMillis()
        addAssetToBackup(
            PhoneAsset(
                Uri.fromFile(file), relativePathOnDrive, fileName, folderName, PKAssetType.fromFileName(fileName),
                file.length(), false, now, now
            )
        )
    }

    /**
     * Adds a file picked, shared or captured on the phone. Its kind comes from its name or, without
     * an extension, from its MIME type; a file of no known kind is left out. A camera capture is
     * named after the time it was taken and goes to the Camera folder; other files go to a folder
     * of their kind.
     */
    fun addAssetToBackupFromUri(uri: Uri, isCameraCapture: Boolean = false) {
        val contentResolver = App.appContext.contentResolver
        var name: String? = null
        var size = 0L
        try {
            // In this projection, column 0 is the display name and column 1 the size. A null size
            // stays 0. A provider that throws or returns no row leaves both unset, and the failure
            // is only logged.
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst()) {
                    name = it.getString(0)
                    size = if (it.isNull(1)) 0L else it.getLong(1)
                }
            }
        } catch (e: Exception) {
            logMessage(TAG, "Couldn't read the name of $uri: $e")
        }
        if (uri.scheme == "file") {
            val file = File(uri.path ?: "")
            name = name ?: file.name
            if (size == 0L) size = file.length()
        }
        // With no display name and no last path segment, the Uri is skipped with no log and no
        // count.
        var fileName = name ?: uri.lastPathSegment ?: return
        // A name without a dot gets the extension of the provider's MIME type; for example,
        // "IMG_1" with image/jpeg becomes "IMG_1.jpg". When no extension is known, the Uri is
        // skipped.
        if (!fileName.contains('.')) {
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: return
            fileName = "$fileName.$extension"
        }
        val assetType = PKAssetType.fromFileName(fileName)
        if (assetType == PKAssetType.OTHER) {
            logMessage(TAG, "Left out $fileName from the backup, as its kind isn't backed up")
            return
        }
        val now = System.currentTimeMillis()
        // The capture time goes before the name's last segment, so "IMG_1.jpg" becomes the
        // formatted time, a hyphen, then "IMG_1.jpg".
        if (isCameraCapture) fileName = "${getFormattedStringForFilename(now)}-${fileName.substringAfterLast('/')}"
        val albumName = when {
            isCameraCapture -> CAMERA_DIR
            else -> when (assetType) {
                PKAssetType.PHOTO -> "Photos"
                PKAssetType.VIDEO -> "Videos"
                PKAssetType.MUSIC -> "Music"
                PKAssetType.CONTACT -> "Contacts"
                else -> "Documents"
            }
        }
        // The creation time comes from the name when parseCreationTimestampFromFileName finds one,
        // and is now otherwise. The Uri's path fills the drive-path argument, or the file name
        // when the Uri has no path.
        val creationTimestamp = parseCreationTimestampFromFileName(fileName) ?: now
        addAssetToBackup(
            PhoneAsset(uri, uri.path ?: fileName, fileName, albumName, assetType, size, false, creationTimestamp, now)
        )
    }

    companion object {
        /**
         * Created once with the companion object, so every caller shares the same lists and
         * counters.
         */
        val instance = BackupData()

        /** The fixed share of progress weight each file carries, in bytes. */
        private const val WEIGHT_PER_FILE = 512L * 1024

        /**
         * For example, a 0-byte file weighs 524,288, so a thousand empty files move the bar as
         * much as 500 MiB of data.
         */
        fun weightOf(asset: PhoneAsset): Long = asset.fileSize + WEIGHT_PER_FILE
    }
}
