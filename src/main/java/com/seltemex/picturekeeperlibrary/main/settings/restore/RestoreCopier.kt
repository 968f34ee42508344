/*
 * Restores the assets selected in the drive's "Backups" folder, either by copying each one to
 * phone storage or, on ChromeOS with a Google access token, by uploading pictures and videos to
 * Google Photos. startRestore runs the copy loop on a background thread. Each progress and outcome
 * callback is posted to the main looper as a Runnable, and those Runnables read the shared
 * currentAsset field when they run. Registering with PKC_Drive lets a USB disconnect set the
 * cancel flag, and the registration is removed once the loop ends.
 */
package com.seltemex.picturekeeperlibrary.main.settings.restore

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.google.photos.library.v1.PhotosLibraryClient
import com.seltemex.picturekeeperlibrary.drive.PKCDriveInterface
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset.PKAssetType.kAssetContact
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset.PKAssetType.kAssetPicture
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset.PKAssetType.kAssetVideo
import com.seltemex.picturekeeperlibrary.utils.GooglePhotosTools
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.Tools
import com.seltemex.picturekeeperlibrary.utils.toFile
import java.io.File

class RestoreCopier(private val restoreCopierInterface: RestoreCopierInterface): PKCDriveInterface {
    /**
     * Must be set before startRestore, since the Google Photos client is only built when this is
     * non-null on ChromeOS.
     */
    var googleAccessToken: String? = null
    private var googlePhotosClient: PhotosLibraryClient? = null
    /**
     * Volatile because cancel() and usbWasDisconnected write it from other threads while the
     * worker loop reads it.
     */
    @Volatile private var isCancelled = false
    private var restoreDidFail = false
    private var wasDriveDisconnected = false
    /**
     * Assigned in the loop before any Runnable that reads it is posted for that asset.
     */
    private lateinit var currentAsset: PKC_USBAsset
    var assetsToRestore = 0
    var assetsRestored = 0

    /**
     * Registering at construction means a disconnect at any time during the restore cancels it.
     */
    init {
        PKC_Drive.getInstance().addInterface(this)
    }

    /**
     * The loop finishes the asset in progress, skips the rest and then posts restoreCancelled.
     */
    override fun usbWasDisconnected() {
        wasDriveDisconnected = true
        isCancelled = true
    }

    fun startRestore() {
        LogTools.logMessage(TAG, "starting restore")
        Thread {
            mainHandler.post(backupStarted)
            if (Tools.isChromeOS() && googleAccessToken != null) {
                googlePhotosClient = GooglePhotosTools.createClient(googleAccessToken!!)
            }
            // If the root, the "Backups" folder or its selected assets are null, assetsToRestore
            // stays 0, the loop never runs and restoreComplete is posted unless cancelled.
            val rootDirectory = PKC_Drive.getInstance().rootDirectory
            val backupDirectory = rootDirectory?.findFile("Backups")
            val backupAssets = backupDirectory?.selectedAssets

            assetsToRestore = backupAssets?.size ?: 0

            // Once isCancelled is set, the remaining assets are skipped.
            backupAssets?.forEach { asset ->
                if (isCancelled) return@forEach

                // Null entries are skipped but still counted in assetsToRestore; with 5 entries,
                // one of them null, and 4 copies succeeding, restoreComplete is still posted
                // because restoreDidFail stays false.
                if (asset != null) {
                    // The cast assumes that every selected backup asset is a PKC_USBAsset.
                    currentAsset = asset as PKC_USBAsset
                    LogTools.logMessage(TAG, "Restoring asset ${currentAsset.assetName}")
                    mainHandler.post(restoreAssetDidStart)
                    if (Tools.isChromeOS()) {
                        if (restoreToGooglePhotos(currentAsset)) {
                            assetCopySuccess()
                        } else {
                            assetCopyFailed()
                        }

                    } else {
                        val copied = PKC_FileSystem.getFileSystem()
                            .copyAssetToPhone(currentAsset, getCopyPathForAsset(asset))
                        if (copied) {
                            LogTools.logMessage(TAG, "Successfully restored asset ${currentAsset.assetName}")
                            assetCopySuccess()
                        } else {
                            assetCopyFailed()
                        }
                    }
                }
            }
            // Unregistering before the final callback stops a later disconnect from touching this
            // finished copier.
            PKC_Drive.getInstance().removeInterface(this@RestoreCopier)
            // Cancellation wins over failure; restoreDidFail is set on this thread by
            // assetCopyFailed.
            if (isCancelled) {
                mainHandler.post(restoreCancelled)
            } else if (restoreDidFail) {
                mainHandler.post(restoreFailed)
            } else {
                mainHandler.post(restoreComplete)
            }
        }.start()
    }

    /**
     * Returns false, which counts as a failed asset, when the client or token is missing or the
     * asset is neither a picture nor a video. Otherwise it stages the stream to a file in
     * pkcDirectory, uploads it and deletes the staged file.
     */
    private fun restoreToGooglePhotos(asset: PKC_USBAsset?): Boolean {
        if (googlePhotosClient != null && googleAccessToken != null) {
            if (asset!!.assetType == kAssetVideo || asset.assetType == kAssetPicture) {
                val path = pkcDirectory.absolutePath + File.separator + asset.assetName
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
                val iStream = asset.inputStream
                iStream.toFile(path)

                //Album path will be the file path
                val fullFilePath = asset.filePath
                // For a filePath of ".../Backups/2020/Trip/img.jpg", the album path becomes
                // "2020/Trip/img.jpg", and the cleansed name becomes "2020_Trip". With no "/"
                // after "Backups/", the whole remainder, file name included, is used.
                val index = fullFilePath.indexOf("Backups/") + ("Backups/").length
                val albumPath = fullFilePath.substring(index)

                val cleansedAlbumPath = albumPath.substringBeforeLast("/").replace("/", "_")

                val result = GooglePhotosTools.uploadPhoto(file, googleAccessToken!!, googlePhotosClient!!, cleansedAlbumPath)
                if (file.exists()) {
                    file.delete()
                }
                return result
            }

            return false
        }
        return false
    }

    /**
     * Posting through this handler runs every listener callback on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val backupStarted = Runnable {
        LogTools.logMessage(TAG, "backupStarted")
        restoreCopierInterface.restoreCopierDidStart()
    }
    private val restoreAssetDidStart = Runnable {
        LogTools.logMessage(TAG, "restoreAssetDidStart")
        restoreCopierInterface.restoreCopierDidStartCopyAsset(currentAsset)
    }
    private val restoreFileSuccessful = Runnable {
        LogTools.logMessage(TAG, "restoreFileSuccessful")
        restoreCopierInterface.restoreCopierDidCompleteCopyAsset(currentAsset, true)
    }
    private val restoreFileFailed = Runnable {
        // The worker thread has already set this flag in assetCopyFailed, so setting it here does
        // not decide the final outcome.
        restoreDidFail = true
        LogTools.logMessage(TAG, "restoreFileFailed")
        restoreCopierInterface.restoreCopierDidCompleteCopyAsset(currentAsset, false)
    }
    private val restoreComplete = Runnable {
        LogTools.logMessage(TAG, "restoreComplete")
        restoreCopierInterface.restoreCopierComplete()
    }
    private val restoreCancelled = Runnable {
        LogTools.logMessage(TAG, "restoreCancelled")
        restoreCopierInterface.restoreCopierCancelled()
    }
    private val restoreFailed = Runnable {
        LogTools.logMessage(TAG, "restoreFailed")
        // Reports the assets not restored against the total; for example, 10 to restore with 7
        // restored gives 3 of 10.
        restoreCopierInterface.restoreCopierFailed(assetsToRestore - assetsRestored, assetsToRestore)
    }

    /**
     * Points to a "pkc" folder under the external storage root and creates it on each access if it
     * is missing.
     */
    val pkcDirectory: File
        get() {
            val baseDirectory = Environment.getExternalStorageDirectory()
            val path = baseDirectory.absolutePath + File.separator + "pkc"
            val result = File(path)
            if (!result.exists()) {
                result.mkdirs()
            }
            return result
        }

    private fun assetCopySuccess() {
        // Runs on the worker thread, so restoreFailed reads the final count only after the loop
        // ends.
        assetsRestored += 1
        LogTools.logMessage(TAG, "Asset successfully restored ${currentAsset.assetName}")
        val restoreString = String.format("Restore progress: %d of %d files restored", assetsRestored, assetsToRestore)
        LogTools.logMessage(TAG, restoreString)
        mainHandler.post(restoreFileSuccessful)
    }

    private fun assetCopyFailed() {
        restoreDidFail = true
        LogTools.logMessage(TAG, "Asset restore failed ${currentAsset.assetName}")
        mainHandler.post(restoreFileFailed)
    }

    private fun cancelBackupUserPrompted() {
        isCancelled = true
    }

    /**
     * Only sets the flag; the asset being copied still completes before the loop stops.
     */
    fun cancel() {
        cancelBackupUserPrompted()
    }

    companion object {
        /**
         * Contacts go to "Picture_Keeper_Contacts" at the storage root. Other assets go to
         * Pictures/<parent name>, falling back to "PK Connect" when there is no parent or it has
         * no name, so a photo whose parent is "Trip" lands in Pictures/Trip/<asset name>.
         */
        fun getCopyPathForAsset(asset: PKAsset): String {
            var fullPath: String
            if (asset.assetType == kAssetContact) {
                val copyLocation = File(Environment.getExternalStorageDirectory().toString() + "/Picture_Keeper_Contacts")
                copyLocation.mkdirs()
                fullPath = copyLocation.toString() + File.separator + asset.assetName
            } else {
                val parent : PKAsset? = asset.parent
                val nameOfParent: String = (if (parent != null) parent.assetName else null)?: "PK Connect"
                val folderPath: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator + nameOfParent
                val copyLocation = File(folderPath)
                copyLocation.mkdirs()
                fullPath = copyLocation.toString() + File.separator + asset.assetName
            }
            return fullPath
        }
    }
}
