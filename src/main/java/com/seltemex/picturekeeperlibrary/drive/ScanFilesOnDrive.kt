/*
 * Scans a removable drive opened through the Storage Access Framework and builds the counts and
 * metadata the app keeps for it. setUpRootDirectory restores the persisted tree Uri, stores a root
 * UsbAsset on PKDrive, records which drive is inserted and adds .nomedia files. It then calls
 * scanAndCacheAllFilesOnUsb on the main dispatcher. That method walks the tree recursively on the
 * IO dispatcher, tallying files under the root "Backups" folder into DriveData and filling in
 * media creation dates, then finishes bookkeeping and posts USB_READY. The scan depends on the
 * root asset, drive uuid and new-drive flag that setup stores in this object, so setup must run
 * first.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import androidx.exifinterface.media.ExifInterface
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.DUMMY_FILE_FOR_DESKTOP_APP
import com.seltemex.picturekeeperlibrary.utils.DUMMY_FILE_SIZE_IN_BYTES
import com.seltemex.picturekeeperlibrary.utils.NO_MEDIA_FILE_NAME
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.bytesToGiB
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.foldersToIgnoreOnUsbDrive
import com.seltemex.picturekeeperlibrary.utils.getUuidForUsbDrive
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logExifParseFailedEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logPersistedUriIsWrongEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logScanStartedWithWrongDriveStateEventToFirebase
import com.seltemex.picturekeeperlibrary.utils.parseCreationTimestampFromFileName
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanFilesOnDrive {

    /**
     * Guards against overlapping scans: a scan refuses to start while this is IN_PROGRESS. It is
     * only changed on the main dispatcher.
     */
    var status: ScanFilesStatus = ScanFilesStatus.NOT_STARTED

    private val backupDbHelper = BackupDbHelper(App.appContext)
    internal val macAppFolderName = App.appContext.getString(R.string.mac_app_folder_name_prefix)
    /**
     * Set during setup and read after a successful scan to add this drive to the set of known
     * drives; when it is null that step is skipped.
     */
    private var currentlyInsertedDriveUuid: String? = null
    /**
     * True when the uuid is not yet in prefs.validDetectedDriveUuidSet; drives the
     * new_drive_connected event at scan end.
     */
    private var isNewDriveInserted: Boolean = false

    /**
     * Every directory visited by scanDirectory, parents before children. It is cleared at the
     * start of setup and consumed by logAssetsFoundByDirectory.
     */
    internal var directoryAssetsFoundDuringScan = mutableListOf<UsbAsset>()

    suspend fun setUpRootDirectory() {
        logMessage(TAG, "setUpRootDirectory started")

        // Reset state
        prefs.lastSafPermissionPromptResult = "User was successful"
        directoryAssetsFoundDuringScan.clear()

        // An existing cached root is treated as a conflict: the cache is dropped, the drive is
        // marked disconnected, CACHE_CONFLICT is posted and no scan runs from this call.
        if (PKDrive.instance.rootDirectory != null) {
            logMessage(TAG, "Exited setUpRootDirectory early because rootDirectory cache is not null. Refetching cache now.")
            PKDrive.instance.rootDirectory = null
            PKDrive.instance.noDriveConnected(true)
            PKDrive.instance.driveState.postValue(DriveState.CACHE_CONFLICT)
            return
        }

        try {
            val persistedUri = Uri.parse(prefs.lastRecordedPersistableUri) ?: return

            // An empty stored Uri ends setup quietly, without posting any drive state.
            if (persistedUri.toString().isEmpty()) return

            // Log if the restored persisted `Uri` isn't the drive's root directory URI.
            // The root directory `Uri` has the format <prefix><drive_id>%3A, where drive_id is four characters
            // followed by a dash, followed by another four characters. %3A represents the ASCII colon ":"
            val logDeviceRootDirRegex = Regex(".+/[\\w\\d]{4}-[\\w\\d]{4}%3A")
            // The pattern must match the whole string, for example ".../tree/1A2B-3C4D%3A"; a Uri
            // pointing at a subfolder fails and is logged. ChromeOS is exempt.
            if (!logDeviceRootDirRegex.matches(persistedUri.toString()) && !isChromeOS()) {
                logPersistedUriIsWrongEvent("User's persisted Uri is: $persistedUri")
            }

            // A null tree document throws here; like the other failures in this block, it ends in
            // the catch below and USB_UNAVAILABLE.
            val persistedRootDirectory = DocumentFile.fromTreeUri(App.appContext, persistedUri)!!
            val documentId = DocumentsContract.getDocumentId(persistedRootDirectory.uri)

            PKDrive.instance.rootDirectory = UsbAsset(
                persistedRootDirectory.uri,
                "",
                persistedRootDirectory.name ?: "",
                "",
                null,
                PKAssetType.DIRECTORY,
                0L,
                true,
                persistedRootDirectory.lastModified(),
                persistedRootDirectory.lastModified(),
                false,
                documentId
            )

            val lastDetectedDriveUuid = prefs.lastRecordedDriveUuid
            currentlyInsertedDriveUuid = persistedUri.getUuidForUsbDrive()
            // Compares the stored uuid with the one read from the Uri; if both are null, the drive
            // counts as previously seen.
            val isPreviouslySeenDrive = lastDetectedDriveUuid == currentlyInsertedDriveUuid

            if (!isPreviouslySeenDrive) {
                prefs.lastRecordedDriveSerialNumber = "Unknown"
            }

            // Logged as an analytics event once the scan is complete.
            isNewDriveInserted = !prefs.validDetectedDriveUuidSet.contains(currentlyInsertedDriveUuid)

            // The drive-size query is skipped only for the same drive on Android 12 or newer, when
            // stored free space and capacity are not -1 and an update timestamp exists. Skipping
            // leaves lastRecordedDriveUuid untouched, which is harmless because skipping requires
            // it to already equal the current uuid.
            val isAndroid12AndHaveReliableDriveSizeData = isPreviouslySeenDrive && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                prefs.lastRecordedDriveFreeSpace != -1L && prefs.lastRecordedDriveCapacity != -1L &&
                prefs.lastDriveStorageUpdateTimestamp != 0L

            if (!isAndroid12AndHaveReliableDriveSizeData) {
                currentlyInsertedDriveUuid?.let {
                    prefs.lastRecordedDriveUuid = it
                }

                // The second element of the storage pair is taken as the drive's total size and
                // reported in GiB.
                val driveSize = PKDrive.instance.getDriveStorageCalculations().second
                PhoneHomeData.instance.setIntegerValue("drive_size", driveSize.bytesToGiB())
            }

            writeNoMediaFilesToSpecificFolders(persistedRootDirectory)

            // The scan reads and writes LiveData values with .value, so it is started from the
            // main dispatcher.
            withContext(Dispatchers.Main) {
                logMessage(TAG, "setUpRootDirectory successful")
                scanAndCacheAllFilesOnUsb()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                logMessage(TAG, "setUpRootDirectory failed with exception: $e")
                PKDrive.instance.driveState.value = DriveState.USB_UNAVAILABLE
            }
        }
    }

    /**
     * Only direct children of the root whose names are in foldersToIgnoreOnUsbDrive are handled; a
     * folder that already holds a .nomedia file is left unchanged.
     */
    private suspend fun writeNoMediaFilesToSpecificFolders(rootDocumentFile: DocumentFile) {
        //  Add a .nomedia file to the ignored folders on the connected drive, so that Android's media scanner skips them.
        withContext(Dispatchers.IO) {
            rootDocumentFile.listFiles()
                .filter { directory -> directory.isDirectory && foldersToIgnoreOnUsbDrive.contains(directory.name) }
                .forEach { directory ->
                    val hasNoMediaFile = directory.listFiles().any { it.name == NO_MEDIA_FILE_NAME }
                    if (!hasNoMediaFile) directory.createFile("application/octet-stream", NO_MEDIA_FILE_NAME)
                }
        }
    }

    /**
     * Writes a zero-filled file of DUMMY_FILE_SIZE_IN_BYTES under the app's data folder. Nothing
     * happens if the asset cannot be resolved, and the write is skipped if the file already has
     * exactly that size. Errors while writing are only logged. A failure to open the stream is not
     * caught here, so it propagates to the scan's catch.
     */
    private suspend fun writeDummyFileToDrive() {
        withContext(Dispatchers.IO) {
            val pkDirPath = App.appContext.getString(R.string.pk_dir)
            val dataDirPath = App.appContext.getString(R.string.data_dir)
            val dummyFilePath = "$pkDirPath${File.separator}$dataDirPath${File.separator}$DUMMY_FILE_FOR_DESKTOP_APP"
            val dummyAsset = UsbAsset.getAssetAtRelativePath(dummyFilePath, true, false, false)

            if (dummyAsset != null) {
                val writeSize = DUMMY_FILE_SIZE_IN_BYTES
                if (dummyAsset.fileSize == writeSize.toLong()) {
                    // If the dummy file already exists, and is the desired size, don't write it again.
                    logMessage(TAG, "Skipped writing dummy file because it's already present and has the correct size.")
                    return@withContext
                }

                val byteArray = ByteArray(8000)
                var bytesRemainingToWrite = writeSize
                val outputStream = dummyAsset.getOutputStream()
                try {
                    while (bytesRemainingToWrite > 0) {
                        // The last chunk is shortened: for a 20000-byte target, the writes are
                        // 8000, 8000 and then 4000 bytes.
                        val numberOfBytesToWrite = bytesRemainingToWrite.coerceAtMost(byteArray.size)
                        outputStream.write(byteArray, 0, numberOfBytesToWrite)
                        bytesRemainingToWrite -= numberOfBytesToWrite
                    }

                    logMessage(TAG, "Wrote ${fetchUserFormattedFileSize(writeSize.toLong())} dummy file.")
                } catch (e: Throwable) {
                    logMessage(TAG, "Error occurred while writing dummy file: ${e.stackTraceToString()}")
                } finally {
                    outputStream.close()
                }
            }
        }
    }

    /**
     * Runs one full scan and leaves the drive in USB_READY on success. On any failure it sets
     * FAILED and marks the drive as disconnected.
     */
    internal suspend fun scanAndCacheAllFilesOnUsb() {
        // Only scan when no scan is running and the SAF folder permission has been granted.
        if (status == ScanFilesStatus.IN_PROGRESS || (PKDrive.instance.driveStateMediator.value != DriveState.SAF_PERMISSION_GRANTED)) {
            withContext(Dispatchers.Main) {
                logMessage(TAG, "Leaving ScanFilesOnDrive early, since we shouldn't be here.")
                logScanStartedWithWrongDriveStateEventToFirebase(PKDrive.instance.driveStateMediator.value!!::class.java.simpleName)
            }
            return
        }

        withContext(Dispatchers.Main) {
            logMessage(TAG, "ScanFilesOnDrive started")

            status = ScanFilesStatus.IN_PROGRESS
        }

        try {
            // Reset state
            DriveData.instance.resetData()
            val rootDirectory = PKDrive.instance.rootDirectory!!
            // The root's cached children are dropped, so scanDirectory reloads them from the
            // drive.
            rootDirectory.files.clear()
            // The root itself is not inside Backups; only its direct "Backups" child switches
            // counting on.
            scanDirectory(PKDrive.instance.rootDirectory!!, false)

            // Reports the number of entries directly inside Backups as the device count.
            val backupAsset = UsbAsset.getAssetAtRelativePath("Backups", false, true, false)
            if (backupAsset != null) {
                PhoneHomeData.instance.setIntegerValue("devices_backed_up_to_drive", backupAsset.files.size)
            }
            val salesChannel = DriveData.instance.fetchSalesChannelFromDrive() ?: "Unknown"
            PhoneHomeData.instance.setStringValue("purchased_from", salesChannel)

            DriveData.instance.maybeWriteAccountObjectToSyncFile()

            writeDummyFileToDrive()

            // The reported count is the old set size plus one, for example 2 known drives give
            // "3". The plus one is applied even when the uuid was null and so not added.
            if (isNewDriveInserted) {
                val existingValidDriveUuidSet = prefs.validDetectedDriveUuidSet
                currentlyInsertedDriveUuid?.let {
                    val updatedValidDetectedDriveUuidSet = existingValidDriveUuidSet.plus(it)
                    prefs.validDetectedDriveUuidSet = updatedValidDetectedDriveUuidSet
                }

                logAnalyticsEvent(
                    "new_drive_connected",
                    listOf(
                        Pair("drive_sales_channel", salesChannel),
                        Pair("valid_drives_detected_count", (existingValidDriveUuidSet.size + 1).toString()),
                    )
                )
            }

            withContext(Dispatchers.Main) {
                logAssetsFoundByDirectory()

                val lastRecordedFileCountsInBackupsDirectory = "${DriveData.instance.photosSaved} photos, ${DriveData.instance.videosSaved} videos, ${DriveData.instance.othersSaved} others"
                prefs.lastRecordedFileCountsInBackupsDirectory = lastRecordedFileCountsInBackupsDirectory

                logMessage(TAG, "ScanFilesOnDrive completed: ${DriveData.instance.filesSaved} files found (${lastRecordedFileCountsInBackupsDirectory}).")
                PhoneHomeData.instance.logDriveData(false)
                // COMPLETED is set before USB_READY is posted, so observers of the ready state see
                // a finished scan.
                status = ScanFilesStatus.COMPLETED

                PKDrive.instance.driveState.value = DriveState.USB_READY
            }
        } catch (t: Throwable) {
            withContext(Dispatchers.Main) {
                logMessage(TAG, "ScanFilesOnDrive failed: ${t.stackTraceToString()}")
                logMessage(TAG, t.stackTraceToString())
                status = ScanFilesStatus.FAILED
                PKDrive.instance.noDriveConnected()
            }
        }
    }

    /**
     * Depth-first walk. Each directory is recorded before its children, and its drive-state
     * progress is posted only after all its subdirectories finish, so the root posts last with the
     * final total.
     */
    internal suspend fun scanDirectory(directory: UsbAsset, isInsideBackupsDirectory: Boolean) {
        withContext(Dispatchers.IO) {
            directoryAssetsFoundDuringScan.add(directory)

            // Lists the folder from the drive and walks its subfolders; files inside Backups (but
            // not in the desktop app's folders) count toward the drive's totals.
            directory.loadFilesFromDrive()
            for (asset in directory.files) {
                asset as UsbAsset
                if (asset.isDirectory) {
                    // Only a folder named "Backups" directly under the root, compared
                    // case-insensitively, starts the counted region.
                    val isBackupsDirectory = directory == PKDrive.instance.rootDirectory && asset.assetName.equals("Backups", true)
                    // Inside Backups, a folder whose name starts with macAppFolderName and
                    // everything below it are excluded. For example, Backups/Phone/a.jpg is
                    // counted, but a.jpg in a folder under Backups named with that prefix is not.
                    scanDirectory(asset, isBackupsDirectory || (isInsideBackupsDirectory && !asset.assetName.startsWith(macAppFolderName)))
                } else if (isInsideBackupsDirectory) {
                    // A date in the file's name is taken already; otherwise photos and videos give theirs.
                    val isMedia = asset.assetType == PKAssetType.PHOTO || asset.assetType == PKAssetType.VIDEO
                    // Metadata is read only for photos and videos whose file names yield no
                    // timestamp.
                    if (isMedia && parseCreationTimestampFromFileName(asset.assetName) == null) {
                        try {
                            // A null result keeps whatever creationTimestamp the asset already
                            // had.
                            fetchCreationDateFromExif(asset)?.let { asset.creationTimestamp = it }
                        } catch (e: FileNotFoundException) {
                            logMessage(TAG, "Couldn't read the creation date of ${asset.relativeOrFullPath}: $e")
                        }
                    }
                    // Every counted file adds to the total and to exactly one of the photo, video
                    // or other buckets, along with its size.
                    DriveData.instance.filesSaved++
                    when (asset.assetType) {
                        PKAssetType.PHOTO -> { DriveData.instance.photosSaved++; DriveData.instance.photoSize += asset.fileSize }
                        PKAssetType.VIDEO -> { DriveData.instance.videosSaved++; DriveData.instance.videoSize += asset.fileSize }
                        else -> { DriveData.instance.othersSaved++; DriveData.instance.otherSize += asset.fileSize }
                    }
                }
            }

            // Report scan progress to the UI
            withContext(Dispatchers.Main) {
                PKDrive.instance.driveState.value = DriveState.SCANNING_FILES_ON_DRIVE(DriveData.instance.filesSaved)
            }
        }
    }

    /**
     * Photos use EXIF DateTimeOriginal, falling back to DateTime; videos use the container date
     * key. SimpleDateFormat parses in the default time zone and stops after the matched prefix, so
     * "20210615T103000.000Z" reads as 2021-06-15 10:30:00 local time, ignoring ".000Z". Other
     * asset types and unparseable dates return null. A FileNotFoundException from opening a photo
     * propagates to the caller.
     */
    @Throws(FileNotFoundException::class)
    internal fun fetchCreationDateFromExif(asset: UsbAsset): Long? {
        if (asset.assetType == PKAssetType.PHOTO) {
            App.appContext.contentResolver.openInputStream(asset.uri)?.use {
                try {
                    val exif = ExifInterface(it)
                    val dtg = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                        ?: exif.getAttribute(ExifInterface.TAG_DATETIME)
                    // A photo with neither EXIF date tag returns null at once.
                    if (dtg == null) return null
                    try {
                        // The EXIF format uses a :, but some files use a / instead
                        return SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dtg)?.time
                    } catch (ignored: Throwable) {
                    }

                    try {
                        // Second attempt for slash-separated dates, for example "2021/06/15
                        // 10:30:00", after the colon pattern has thrown.
                        return SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(dtg)?.time
                    } catch (t: Throwable) {
                        logExifParseFailedEvent("Error reading EXIF creation date from file at path: ${asset.relativeOrFullPath} and exception: ${t.stackTraceToString()}")
                    }
                } catch (t: Throwable) {
                    // Reached when the EXIF reader itself fails on the stream.
                    logMessage(TAG, "Error occurred while trying to read EXIF creation date from file at path: ${asset.relativeOrFullPath} and exception: ${t.stackTraceToString()}")
                    return null
                }
            }
        } else if (asset.assetType == PKAssetType.VIDEO) {
            try {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(App.appContext, asset.uri)
                // A missing date becomes "unknown", which fails both patterns below and is logged
                // as a parse failure.
                val dtg = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE) ?: "unknown"
                mediaMetadataRetriever.release()

                try {
                    return SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).parse(dtg)?.time
                } catch (ignored: Throwable) {
                }

                try {
                    // Fallback for dates such as "2021 06 15"; no time of day is read.
                    return SimpleDateFormat("yyyy MM dd", Locale.getDefault()).parse(dtg)?.time
                } catch (t: Throwable) {
                    logExifParseFailedEvent("Error parsing date from MediaMetadataRetriever for file at path: ${asset.relativeOrFullPath} with exception: ${t.stackTraceToString()}")
                }
            } catch (t: Throwable) {
                logExifParseFailedEvent("Couldn't fetch media metadata for file at path: ${asset.relativeOrFullPath} with exception: ${t.stackTraceToString()}")
            }
        }

        return null
    }

    /**
     * Logs each scanned directory's file count, sorted by path. When the drive is no longer
     * connected, it logs only a heading and keeps the list.
     */
    internal fun logAssetsFoundByDirectory() {
        if (!PKDrive.instance.isDriveConnected()) {
            logMessage(TAG, "Incomplete scan results before drive disconnected are as follows:")
            return
        }

        // Don't show the last scanned directory
        directoryAssetsFoundDuringScan.removeAt(directoryAssetsFoundDuringScan.lastIndex)
        if (directoryAssetsFoundDuringScan.size > 1) {
            directoryAssetsFoundDuringScan.sortBy { it.relativeOrFullPath }
        }
        directoryAssetsFoundDuringScan.forEach { asset ->
            val fileCount = asset.directoryFileCount
            logMessage(TAG, "Scan of drive directory \"${asset.relativeOrFullPath}\" found $fileCount files.")
        }
    }

    enum class ScanFilesStatus {
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED,
        FAILED
    }

    companion object {
        val instance = ScanFilesOnDrive()
    }
}
