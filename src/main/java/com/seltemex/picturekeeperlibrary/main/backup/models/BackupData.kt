/*
 * Holds the state of one backup run: the assets picked for copying, grouped into images, videos,
 * documents, contacts and audio, plus byte and asset counters and the final status. Callers share
 * the single companion instance. resetBackupData replaces the lists and counters before a run.
 * addUriToBackup then sorts each Uri by file extension into the matching list and bumps
 * assetsToCopy.
 */
package com.seltemex.picturekeeperlibrary.main.backup.models

import android.net.Uri
import android.webkit.MimeTypeMap
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.utils.Tools
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class BackupData {
    enum class BackupType {
        INCREMENTAL,
        SELECT_FILES,
    }

    enum class BackupStatus {
        DID_FAIL_LOW_STORAGE,
        DID_FAIL_LOW_BATTERY,
        DID_FAIL_DRIVE_DISCONNECTED,
        DID_FAIL_LOST_CONNECTION,
        DID_CANCEL,
        DID_SUCCEED,
        DID_FAIL_UNKNOWN_ERROR
    }

    var backupType = BackupType.INCREMENTAL
    var isManualBackup = false
    /**
     * The asset lists can only be swapped from inside the class, and resetBackupData swaps in new
     * lists rather than clearing the old ones.
     */
    var backupImages: ArrayList<PKAsset> = ArrayList<PKAsset>()
        private set
    var backupVideos: ArrayList<PKAsset> = ArrayList<PKAsset>()
        private set
    var backupDocuments: ArrayList<PKAsset> = ArrayList<PKAsset>()
        private set
    var backupContacts: ArrayList<PKAsset> = ArrayList<PKAsset>()
        private set
    var backupAudio: ArrayList<PKAsset> = ArrayList<PKAsset>()
        private set
    /**
     * resetBackupData replaces this AtomicLong, and assetsToCopy likewise, with a new object, so a
     * reference kept from before a reset no longer tracks the current run.
     */
    var bytesToCopy = AtomicLong()
    var bytesCopied: Long = 0
    var assetsCopied = 0
    var assetsToCopy = AtomicInteger()
    var assetsFailed = 0
    /**
     * Starts as DID_SUCCEED, so a run reports success unless something sets a failure value.
     */
    var backupStatus = BackupStatus.DID_SUCCEED

    /**
     * Clears the run state so the next backup starts fresh. isManualBackup is not touched here,
     * so it carries over from the previous run.
     */
    fun resetBackupData() {
        backupType = BackupType.INCREMENTAL
        backupImages = ArrayList<PKAsset>()
        backupVideos = ArrayList<PKAsset>()
        backupDocuments = ArrayList<PKAsset>()
        backupContacts = ArrayList<PKAsset>()
        backupAudio = ArrayList<PKAsset>()
        bytesToCopy = AtomicLong()
        bytesCopied = 0
        assetsCopied = 0
        assetsToCopy = AtomicInteger()
        assetsFailed = 0
        backupStatus = BackupStatus.DID_SUCCEED
    }

    /**
     * With an album name, the asset is filed under that album. The overload without one lets
     * addUri pick a default album per category.
     */
    fun addUriToBackup(uri: Uri, albumName: String) {
        addUri(uri, albumName)
    }

    fun addUriToBackup(uri: Uri) {
        addUri(uri, null)
    }

    private fun addUri(uri: Uri, albumName: String?) {
        val contentResolver = PictureKeeperConnect.mContext.contentResolver

        var fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.path)

        // Fall back to the content's MIME type when the path has no extension
        if (fileExtension.isEmpty()) {
            // If the MIME type is unknown or has no extension mapping, this falls back to an empty
            // string, so the category checks below still get a non-null value.
            fileExtension =
                MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
                    ?: ""
        }

        // The checks run photo, audio, document, video, so an extension that passes more than one
        // test lands in the first list that matches. An extension that passes none is dropped and
        // not counted. For example, an extension that passes isPhotoFile with no album name is
        // filed under "Photos" and raises assetsToCopy by one.
        if (Tools.isPhotoFile(fileExtension)) {
            val backupAsset = PKPhoneAsset(
                uri,
                PKAsset.PKAssetType.kAssetPicture,
                albumName ?: "Photos",
                fileExtension
            )
            backupAsset.fileType = fileExtension
            instance.backupImages.add(backupAsset)
            assetsToCopy.getAndIncrement()
        } else if (Tools.isAudioFile(fileExtension)) {
            val backupAsset = PKPhoneAsset(
                uri,
                PKAsset.PKAssetType.kAssetAudio,
                albumName ?: "Audio",
                fileExtension
            )
            instance.backupAudio.add(backupAsset)
            backupAsset.fileType = fileExtension
            assetsToCopy.getAndIncrement()
        } else if (Tools.isDocumentFile(fileExtension)) {
            val backupAsset = PKPhoneAsset(
                uri,
                PKAsset.PKAssetType.kAssetDocument,
                albumName ?: "Documents",
                fileExtension
            )
            instance.backupDocuments.add(backupAsset)
            backupAsset.fileType = fileExtension
            assetsToCopy.getAndIncrement()
        } else if (Tools.isVideoFile(fileExtension)) {
            val backupAsset = PKPhoneAsset(
                uri,
                PKAsset.PKAssetType.kAssetVideo,
                albumName ?: "Videos",
                fileExtension
            )
            instance.backupVideos.add(backupAsset)
            backupAsset.fileType = fileExtension
            assetsToCopy.getAndIncrement()
        }
    }

    companion object {
        /**
         * Single shared instance. addUri writes its lists through this object.
         */
        val instance = BackupData()
    }
}
