/*
 * Restores the assets selected in a USB drive's "Backups" folder onto the phone, one at a time
 * inside a coroutine, and reports start, per-asset start, progress, per-asset result, cancellation
 * and completion through RestoreCopierInterface. Contacts are appended to one vCard file in the
 * external cache dir. Other files are written either straight to public storage paths below
 * Android 11, or through MediaStore rows on Android 11 and above. The copier registers itself with
 * PKDrive in init, so a USB disconnect cancels the job, and it unregisters when the loop finishes
 * or when cancelRestore runs. startRestore is the only entry point that starts copying.
 */
package com.seltemex.picturekeeperlibrary.ui.restore

import android.content.ContentUris
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.DriveStateInterface
import com.seltemex.picturekeeperlibrary.interfaces.RestoreCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.utils.bytesToGiB
import com.seltemex.picturekeeperlibrary.utils.fetchBufferSize
import com.seltemex.picturekeeperlibrary.utils.getContactStringForUri
import com.seltemex.picturekeeperlibrary.utils.getMimeType
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAudioFile
import com.seltemex.picturekeeperlibrary.utils.isFileLargeEnoughToShowProgress
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.isVideoFile
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Uses the fragment for its lifecycle scope, activity, context, string resources and dialogs, and
 * forwards every restore event to restoreCopierInterface.
 */
class RestoreCopier(
    val fragment: BaseFragment,
    private val restoreCopierInterface: RestoreCopierInterface
) : DriveStateInterface {
    /**
     * Forwarded unchanged to restoreCopierCancelled, so the listener can tell a lost drive from a
     * user cancel.
     */
    enum class CancellationCause {
        USB_DISCONNECTED,
        CANCEL_BUTTON_PRESSED
    }

    /**
     * Job of the copy loop. It stays null until startRestore launches it, so a cancelRestore
     * before that only unregisters and notifies.
     */
    private var coroutineJob: Job? = null
    /**
     * Set at the top of each loop iteration. It is lateinit, so reading it before the first asset
     * throws.
     */
    private lateinit var currentAsset: UsbAsset
    /**
     * Set from the selection size in startRestore. cancelRestore subtracts assetsRestoredCount
     * from it to report how many assets remain.
     */
    var assetsToRestoreCount = 0
    var assetsFailedCount = 0
    var assetsRestoredCount = 0
    /**
     * Wall-clock millis when the current asset started copying; -1 means no asset has started yet.
     */
    var currentAssetCopyingBeganTimestamp = -1L
    /**
     * Passed to restoreCopierComplete to say whether the concat vCard file was used.
     */
    private var isRestoringContacts = false
    /**
     * Shared target for every contact asset. It stays null when there is no external cache dir,
     * and then each contact asset fails.
     */
    private var restoreContactsConcatFile: File? = null

    init {
        PKDrive.instance.addInterface(this)
        currentAssetCopyingBeganTimestamp = -1L
        // externalCacheDir can be null when shared storage is unavailable, so the file is only set
        // up when a path exists.
        fragment.requireActivity().externalCacheDir?.path?.let { cacheDirPath ->
            restoreContactsConcatFile = File(cacheDirPath + File.separator + "Your restored contacts.VCF")
            restoreContactsConcatFile?.delete() // Avoid appending to a file left over from a previous restore.
        }
    }

    fun startRestore() {
        restoreCopierInterface.restoreCopierDidStart()
        // rootDirectory!! throws if the drive has no root. A Match gives its asset's selected
        // assets, or null when the match carries no usbAsset. A Conflict gives an empty list,
        // which copies nothing and goes straight to completion.
        val assetsToRestore: List<UsbAsset>? = when (
            val usbDriveBackupsFolder =
                PKDrive.instance.rootDirectory!!.findAssetInThisDirectory("Backups")
        ) {
            is FindAssetState.Match -> {
                usbDriveBackupsFolder.usbAsset?.selectedAssets
            }
            FindAssetState.Conflict -> {
                emptyList()
            }
        }

        // A null selection is treated as a lost drive. On a fresh copier the cancel report is 0
        // remaining of 0, because both counters are still zero.
        if (assetsToRestore == null) {
            vibrateForSpecifiedTime(100)
            Toast.makeText(
                fragment.requireActivity(),
                "Aborting restore. Couldn't access USB drive.",
                Toast.LENGTH_LONG
            )
                .show()
            logMessage(
                this.TAG,
                "Aborting restore because we couldn't access the selected assets on the USB drive."
            )
            cancelRestore(
                CancellationCause.USB_DISCONNECTED
            )
            return
        }
        assetsToRestoreCount = assetsToRestore.size
        // Runs on Dispatchers.Default under the fragment's lifecycleScope, so destroying the
        // fragment's lifecycle also cancels the loop.
        coroutineJob = fragment.lifecycleScope.launch(Dispatchers.Default) {
            for (asset in assetsToRestore) {
                currentAsset = asset
                logMessage(this.TAG, "Restoring asset named ${currentAsset.assetName}")
                currentAssetCopyingBeganTimestamp = System.currentTimeMillis()
                // Only this start callback and the progress callbacks are moved to the main
                // thread. The per-asset result and completion callbacks below run on the Default
                // dispatcher.
                withContext(Dispatchers.Main) {
                    restoreCopierInterface.restoreCopierDidStartCopyAsset(currentAsset)
                }
                // Contacts are gathered into the single vCard file; every other type is copied as
                // its own file on the phone.
                val copySucceeded: Boolean = when (asset.assetType) {
                    PKAssetType.CONTACT -> appendContactToConcatFile(asset)
                    else -> copyAssetToPhone(currentAsset)
                }
                restoreCopierInterface.restoreCopierDidCompleteCopyAsset(currentAsset, copySucceeded)
            }
            // The work has completed, so remove the interface.
            PKDrive.instance.removeInterface(this@RestoreCopier)
            logAnalyticsEvent("restore_successful")
            restoreCopierInterface.restoreCopierComplete(isRestoringContacts)
        }
    }

    /**
     * Reads the vCard text for the asset's URI and appends it in append mode, so contacts pile up
     * in selection order. Any throwable is logged and turned into false.
     */
    private fun appendContactToConcatFile(asset: UsbAsset): Boolean {
        // The elvis branch logs and then returns false from the function; let is only used to
        // chain the return after the log call.
        val concatFile = restoreContactsConcatFile ?: logMessage(this.TAG, "Skipped restoring contact because restoreContactsConcatFile is null").let { return false }
        try {
            // The flag is set before the read, so it is true even if this first contact then
            // fails.
            isRestoringContacts = true
            // Get contact info string.
            val contactString = getContactStringForUri(fragment.requireContext(), asset.uri)

            // Append contact info to concat file via stream.
            FileOutputStream(concatFile, true).use { it.write(contactString?.toByteArray()) }
            return true
        } catch (e: Throwable) {
            logMessage(this.TAG, e.stackTraceToString())
        }
        return false
    }

    /**
     * Called from startRestore, from usbWasDisconnected, and by whatever owns the cancel button.
     * Cancelling the job does not interrupt a blocking read; the loop stops at a later suspension
     * point.
     */
    fun cancelRestore(cancellationCause: CancellationCause) {
        logMessage(this.TAG, "restoreCancelled, caused by: $cancellationCause")
        coroutineJob?.cancel()
        PKDrive.instance.removeInterface(this)
        restoreCopierInterface.restoreCopierCancelled(
            assetsToRestoreCount - assetsRestoredCount,
            assetsToRestoreCount,
            cancellationCause
        )
    }

    /**
     * Android 11 (R) is the cutoff between direct file paths and MediaStore inserts.
     */
    private suspend fun copyAssetToPhone(usbAsset: UsbAsset): Boolean {
        return if (SDK_INT < Build.VERSION_CODES.R) {
            copyAssetUsingLegacyStorage(usbAsset)
        } else {
            copyAssetUsingMediaStore(usbAsset)
        }
    }

    /**
     * Writes to a public storage path, replacing any file of the same name, then asks the media
     * scanner to index it so gallery and music apps can see it.
     */
    private suspend fun copyAssetUsingLegacyStorage(asset: UsbAsset): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val copyPathString = getCopyPathForAssetUsingLegacyStorage(asset)
            val file = File(copyPathString)
            // Avoid writing to a file left over from a previous restore.
            if (file.exists()) file.delete()
            file.parentFile!!.mkdirs()
            file.createNewFile()
            // The !! throws when the resolver returns no stream; the catch below turns that into
            // false.
            inputStream = App.appContext.contentResolver.openInputStream(asset.uri)!!
            outputStream = FileOutputStream(file)
            val sizeOfAssetBeingCopiedInBytes = asset.fileSize
            val buffer = ByteArray(fetchBufferSize(asset))
            var read: Int
            var totalBytesCopied = 0L
            var percentageCopied = 0f
            // read returns -1 at end of stream; the > 0 test also ends the loop on a zero-length
            // read.
            while (inputStream.read(buffer).also { read = it } > 0) {
                outputStream.write(buffer, 0, read)
                totalBytesCopied += read

                // Only send a percentage when the percentage copied has increased.
                if (totalBytesCopied.toDouble() / sizeOfAssetBeingCopiedInBytes > percentageCopied) {
                    withContext(Dispatchers.Main) {
                        percentageCopied = (totalBytesCopied.toDouble() / sizeOfAssetBeingCopiedInBytes).toFloat()
                        restoreCopierInterface.restoreCopierAssetDidProgress(asset, percentageCopied)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        restoreCopierInterface.restoreCopierAssetDidProgress(asset, -1f)
                    }
                }
            }
            // Fire-and-forget scan with no callback; the copy counts as a success before indexing
            // finishes.
            MediaScannerConnection.scanFile(App.appContext, arrayOf(file.toString()), null, null)

            logMessage("RestoreCopier", "Successfully copied file at ${asset.relativeOrFullPath}")
            return true
        } catch (e: Throwable) {
            val assetName = asset.assetName
            val stackTrace = e.stackTraceToString()
            logMessage("RestoreCopier", "Copying asset named $assetName failed with error: $e and stack trace: $stackTrace")
            return false
        } finally {
            // Runs on success and on failure alike, so both streams are released either way.
            inputStream?.close()
            outputStream?.close()
        }
    }

    /**
     * Chooses a collection and relative path from the file name, reuses a row with the same path
     * and name or inserts a pending one, writes with truncation, then clears IS_PENDING.
     */
    private suspend fun copyAssetUsingMediaStore(usbAsset: UsbAsset): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val asset = usbAsset
            // With parent folder "Camera", an image ends up in
            // Pictures/<restore_directory_name>/Camera. Without a parent it sits directly under
            // the restore directory.
            val folderName = asset.parentAsset?.assetName?.let { "${fragment.getString(R.string.restore_directory_name)}${File.separator}$it" } ?: fragment.getString(R.string.restore_directory_name)
            val mimeType = getMimeType(asset.assetName)
            val values = ContentValues().apply {
                // MediaStore DATE_ADDED is in seconds, hence the division by 1000.
                put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.DISPLAY_NAME, asset.assetName)
                // A pending row is hidden from other apps until the update after the write clears
                // the flag.
                put(MediaStore.MediaColumns.IS_PENDING, true)
            }
            val directory: String
            val collection: Uri
            // The first matching check wins, and any name that matches none goes to Downloads.
            when {
                isImageFile(asset.assetName) -> {
                    directory = "${Environment.DIRECTORY_PICTURES}${File.separator}$folderName"
                    collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                isVideoFile(asset.assetName) -> {
                    directory = "${Environment.DIRECTORY_MOVIES}${File.separator}$folderName"
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                isAudioFile(asset.assetName) -> {
                    directory = "${Environment.DIRECTORY_MUSIC}${File.separator}$folderName"
                    collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                else -> {
                    directory = "${Environment.DIRECTORY_DOWNLOADS}${File.separator}$folderName"
                    collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                }
            }
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory)

            // The source is opened before any row is inserted, so an unreadable source fails
            // without creating a MediaStore entry.
            inputStream = App.appContext.contentResolver.openInputStream(usbAsset.uri)!!

            // If a media item with the same name and directory exists, write to that item instead of inserting a new one.
            // The directory is passed with a trailing slash, matching the format of the stored relative path.
            val existingAssetId = getExistingAssetIdOrNull(collection, "$directory${File.separator}", asset.assetName)

            // When a row is reused, values are not applied at this point; the update after the
            // copy writes them to that row.
            val pictureUri = existingAssetId?.let { existingAssetId ->
                ContentUris.withAppendedId(collection, existingAssetId)
            } ?: App.appContext.contentResolver.insert(collection, values)!!

            // Open an output stream using the file URI.
            outputStream = App.appContext.contentResolver.openOutputStream(pictureUri, "wt")!!
            val sizeOfAssetBeingCopiedInBytes: Long = asset.fileSize
            val buffer = ByteArray(fetchBufferSize(asset))
            var totalBytesCopied = 0L
            var read: Int
            var percentageCopied = 0f
            while (inputStream.read(buffer).also { read = it } > 0) {
                outputStream.write(buffer, 0, read)
                totalBytesCopied += read

                // Only send a percentage for files large enough to show progress.
                if (isFileLargeEnoughToShowProgress(usbAsset) &&
                    totalBytesCopied.toDouble() / sizeOfAssetBeingCopiedInBytes > percentageCopied
                ) {
                    withContext(Dispatchers.Main) {
                        percentageCopied = (totalBytesCopied.toDouble() / sizeOfAssetBeingCopiedInBytes).toFloat()
                        restoreCopierInterface.restoreCopierAssetDidProgress(usbAsset, percentageCopied)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        restoreCopierInterface.restoreCopierAssetDidProgress((usbAsset), -1f)
                    }
                }
            }
            // Clear the pending flag.
            values.put(MediaStore.MediaColumns.IS_PENDING, false)
            // The same values are sent again, so this update also rewrites DATE_ADDED, MIME type,
            // name and relative path, not just the pending flag.
            App.appContext.contentResolver.update(pictureUri, values, null, null)

            logMessage("RestoreCopier", "Successfully copied file at ${asset.relativeOrFullPath}")
            return true
        } catch (e: Throwable) {
            logMessage("RestoreCopier", e.stackTraceToString())
            return false
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
    }

    /**
     * Returns the _ID of the first row whose RELATIVE_PATH and DISPLAY_NAME both match, or null
     * when there is no row or the query returns no cursor. The query runs against the collection
     * the caller writes to.
     */
    private fun getExistingAssetIdOrNull(collection: Uri, relativePathWithTrailingSlash: String, assetName: String): Long? {
        val projection = arrayOf(MediaStore.MediaColumns._ID)
        val selection = "${MediaStore.MediaColumns.RELATIVE_PATH} = ? AND ${MediaStore.MediaColumns.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(relativePathWithTrailingSlash, assetName)
        var existingAssetId: Long? = null
        App.appContext.contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // A match was found.
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                existingAssetId = cursor.getLong(idColumn)
            }
        }
        return existingAssetId
    }

    /**
     * Builds the absolute destination path for Android 10 and below, and throws on Android 11 and
     * above. Unlike the MediaStore path, names that match no media type go to Documents rather
     * than Downloads.
     */
    private fun getCopyPathForAssetUsingLegacyStorage(asset: PKAsset): String {
        if (SDK_INT >= Build.VERSION_CODES.R) {
            throw RuntimeException("This method can't be used for Android SDK >= ANDROID_11_SDK_VERSION.")
        }
        val folderName = asset.parentAsset?.assetName?.let { "${fragment.getString(R.string.restore_directory_name)}${File.separator}$it" } ?: fragment.getString(R.string.restore_directory_name)
        val sdkv11AndHigherDirectoryPath = when {
            isImageFile(asset.assetName) -> Environment.DIRECTORY_PICTURES
            isAudioFile(asset.assetName) -> Environment.DIRECTORY_MUSIC
            isVideoFile(asset.assetName) -> Environment.DIRECTORY_MOVIES
            else -> Environment.DIRECTORY_DOCUMENTS
        }
        // mkdirs creates the whole folder chain, for example Pictures/<restore dir>/Camera, and
        // does nothing if it already exists.
        val file = File("${Environment.getExternalStoragePublicDirectory(sdkv11AndHigherDirectoryPath).absolutePath}${File.separator}$folderName")
        file.mkdirs()
        return "$file${File.separator}${asset.assetName}"
    }

    // region alert dialog
    private suspend fun showNotEnoughSpaceAlertDialog(sizeOfSelectedAssets: Long, freeSpaceOnGoogleDrive: Long) {
        // Dialog work is moved to the main thread because the caller is a suspend function that
        // may run on a background dispatcher.
        withContext(Dispatchers.Main) {
            fragment.showAlertDialog { builder ->
                builder.setTitle("Not enough free space on Google Drive")
                builder.setMessage(
                    "The size of your selected files (${sizeOfSelectedAssets.bytesToGiB()} GB) is less the your remaining space on Google Drive (${freeSpaceOnGoogleDrive.bytesToGiB()} GB). " +
                        "\n\nTo proceed, either select fewer files or free up space on Google Drive."
                )
                builder.apply {
                    // The OK button has an empty action; leaving the screen is handled by the
                    // dismiss listener.
                    fragment.positiveButton(this, App.appContext.getString(R.string.common_ok)) {
                    }
                }
                // The cast throws ClassCastException if the fragment is not a
                // RestoreCopierFragment.
                builder.setOnDismissListener {
                    (fragment as RestoreCopierFragment).goBack()
                }
            }
        }
    }
    // endregion

    // region DriveStateInterface
    override fun usbWasDisconnected() {
        // PKDrive calls this on the listener registered in init, and it ends the restore just as a
        // cancel button would, only with a different cause.
        cancelRestore(CancellationCause.USB_DISCONNECTED)
    }
    // endregion DriveStateInterface
}
