/*
 * Scans the phone for files and contacts to back up and reports each find to a
 * BackupSearcherInterface listener. startSearch registers with PKDrive for drive events, resets
 * BackupData and launches one background coroutine. That coroutine queries, in this order and each
 * only if preferences enable it, the MediaStore image, video and audio collections, the Downloads
 * location and the contacts provider. Every candidate goes through checkAssetNeedsBackup, which
 * drops paths the app itself created and decides from the backup database and BackupData whether
 * to copy it. It then updates the shared BackupData totals and calls the listener on the main
 * thread. When scanning ends, or stopSearch asks to skip ahead, prepareBackupSearcherResults logs
 * analytics once and reports completion; stopSearch without skipping, and a USB disconnect, cancel
 * the job and report cancellation instead.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.Manifest
import android.content.ContentUris
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.ContactsContract
import android.provider.MediaStore

import androidx.lifecycle.lifecycleScope

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.ContactPhoneAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.BackupSearcherInterface
import com.seltemex.picturekeeperlibrary.interfaces.DriveStateInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.FOUR_GIBIBYTES_IN_BYTES
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.bytesToGiBWithRoundingForGoogleAnalytics
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.getContactStringForUri
import com.seltemex.picturekeeperlibrary.utils.getContactsDirectoryPath
import com.seltemex.picturekeeperlibrary.utils.getFileNameForContact
import com.seltemex.picturekeeperlibrary.utils.getFileSizeUsingAssetFileDescriptor
import com.seltemex.picturekeeperlibrary.utils.isAudioFile
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.isConnectedToWiFi
import com.seltemex.picturekeeperlibrary.utils.isDirectory
import com.seltemex.picturekeeperlibrary.utils.isDocumentFile
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.isReadContactsPermissionGranted
import com.seltemex.picturekeeperlibrary.utils.isVideoFile
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.parseCreationTimestampFromFileName
import com.seltemex.picturekeeperlibrary.utils.phoneFreeSpace
import com.seltemex.picturekeeperlibrary.utils.phoneTotalSpace
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The fragment supplies the coroutine scope and the activity supplies permission checks and the
 * content resolver. The instance stays registered with PKDrive from startSearch until its search
 * job completes.
 */
class BackupSearcher(
    val fragment: BaseFragment,
    val activity: BaseActivity,
    private val backupSearcherInterface: BackupSearcherInterface
) : DriveStateInterface {

    /**
     * Holds the current search job. The contact loop reads it to stop early, and the completion
     * handler compares against it to tell whether a newer search has replaced the job it was
     * attached to.
     */
    private var backupSearcherCoroutineJob: Job? = null
    private var timerCoroutineJob: Job? = null

    /**
     * Set once results are being prepared. It makes prepareBackupSearcherResults run at most once
     * and stops stopSearch and stopSearchToChangeSearchOptions from cancelling the job after that
     * point.
     */
    private var hasAppStartedPreparingSearchResults = false
    /**
     * Only consulted on Q and later, where startSearch overwrites it with the actual
     * ACCESS_MEDIA_LOCATION state before the scan begins.
     */
    private var hasAccessMediaLocationPermission = true
    /**
     * Set in startSearch from BackupData. In Select Files mode every found asset is queued,
     * whether or not it was backed up before.
     */
    private var isSelectFilesBackupType = false

    /**
     * checkAssetNeedsBackup asks this helper whether an asset is already recorded as backed up.
     */
    val backupDbHelper = BackupDbHelper(App.appContext)

    /**
     * Read once at construction. checkAssetNeedsBackup skips any path containing this UUID as a
     * directory segment, so files already on the selected drive are not queued.
     */
    private var pictureKeeperUuid: String? = PKDrive.instance.selectedStorageVolume?.uuid
    /**
     * Manual backups always scan photos and never audio or documents. Documents are also scanned
     * only below Android 11, and contacts only when the read permission is already granted when
     * the instance is built.
     */
    private val isPhotoBackupEnabled = prefs.isPhotoBackupEnabled || App.isManualBackup
    private val isVideoBackupEnabled = prefs.isVideoBackupEnabled
    private val isAudioBackupEnabled = prefs.isMusicBackupEnabled && !App.isManualBackup
    private val isContactsBackupEnabled = prefs.isContactsBackupEnabled && isReadContactsPermissionGranted(activity)
    private val isDocumentBackupEnabled = prefs.isDocumentBackupEnabled && !App.isManualBackup && Build.VERSION.SDK_INT < Build.VERSION_CODES.R

    /**
     * Q and later read RELATIVE_PATH and VOLUME_NAME, while older versions read the absolute DATA
     * path instead. The list is mutable because searchForFiles removes DATE_TAKEN from it for the
     * pre-Q audio query.
     */
    private var fileBackupProjection = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> mutableListOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.VOLUME_NAME
        )
        else ->  mutableListOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED
        )
    }

    /**
     * On Q and later, VOLUME_EXTERNAL gives one view across all external volumes rather than only
     * primary storage; the same choice is made for video and audio below.
     */
    private val imageCollectionUri = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    private val videoCollectionUri = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    private val audioCollectionUri = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }

    /**
     * Each Data row yields the lookup key, used to build the contact's vCard Uri, and the display
     * name, used for the .vcf file name.
     */
    private val contactBackupProjection = arrayOf(
        ContactsContract.Data.LOOKUP_KEY,
        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME
    )

    /**
     * Shared by the image, video and audio queries. Rows of size 0 are excluded, as are paths
     * containing a /Notifications/ segment or the restore directory name, so files under the app's
     * restore directory are not found.
     */
    private val selection = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> "${MediaStore.MediaColumns.SIZE} > 0" +
                " AND ${MediaStore.MediaColumns.RELATIVE_PATH} NOT LIKE '%/Notifications/%'" +
                " AND ${MediaStore.MediaColumns.RELATIVE_PATH} NOT LIKE '%/${App.appContext.getString(R.string.restore_directory_name)}%'"
        else -> "${MediaStore.MediaColumns.SIZE} > 0" +
                " AND ${MediaStore.MediaColumns.DATA} NOT LIKE '%/Notifications/%'" +
                " AND ${MediaStore.MediaColumns.DATA} NOT LIKE '%/${App.appContext.getString(R.string.restore_directory_name)}%'"
    }

    /**
     * Order matters here. BackupData is reset and the listener is told the search started before
     * the job exists. The job is stored before it starts, because the contact scan stops as soon
     * as the stored job is null.
     */
    fun startSearch() {
        // Registered so the search stops when the USB drive is detached
        PKDrive.instance.addInterface(this)

        isSelectFilesBackupType = BackupData.instance.backupType == BackupData.BackupType.SELECT_FILES

        if (!isSelectFilesBackupType) {
            PhoneHomeData.instance.setBoolValue("is_backup_new_files_started", true)
        }

        if (prefs.isCloneBackupEnabled) {
            PhoneHomeData.instance.setBoolValue("is_full_backup_started", true)
        }

        // ACCESS_MEDIA_LOCATION exists from Q on. The result decides in searchForFiles whether
        // item Uris request the original file through MediaStore.setRequireOriginal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasAccessMediaLocationPermission = activity.checkSelfPermission(
                Manifest.permission.ACCESS_MEDIA_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        // Reset before scanning, because checkAssetNeedsBackup both appends to BackupData and
        // treats assets already cached there as backed up.
        BackupData.instance.resetBackupData(true)
        searchStarted()
        backupSearcherCoroutineJob?.cancel() // Ensure there are no prior running instances of this coroutine

        // Manual takes precedence over Select Files when both hold.
        val backupTypeString = when {
            App.isManualBackup -> "Manual"
            isSelectFilesBackupType -> "Select Files"
            else -> "Incremental"
        }

        logMessage(TAG, "Starting BackupSearcher with backup type: $backupTypeString")

        // -1 marks a drive value that has never been recorded.
        val lastRecordedDriveFreeSpaceString = when {
            prefs.lastRecordedDriveFreeSpace == -1L -> "Not yet cached"
            else -> fetchUserFormattedFileSize(prefs.lastRecordedDriveFreeSpace)
        }

        val lastRecordedDriveCapacityString = when {
            prefs.lastRecordedDriveCapacity == -1L -> "Not yet cached"
            else -> fetchUserFormattedFileSize(prefs.lastRecordedDriveCapacity)
        }

        logMessage(
            TAG,
            "Drive free space: $lastRecordedDriveFreeSpaceString," +
                    " Drive total space: $lastRecordedDriveCapacityString (cached values)"
        )

        logMessage(
            TAG,
            "Phone free space: ${fetchUserFormattedFileSize(phoneFreeSpace)}," +
                    " Phone total space: ${fetchUserFormattedFileSize(phoneTotalSpace)}"
        )
        logMessage(
            TAG,
            "Photo Backup: ${if (isPhotoBackupEnabled) "enabled" else "disabled"}"
        )

        logMessage(
            TAG,
            "Video Backup: ${if (isVideoBackupEnabled) "enabled" else "disabled"}"
        )

        logMessage(
            TAG,
            "Audio Backup: ${if (isAudioBackupEnabled) "enabled" else "disabled"}"
        )

        logMessage(
            TAG,
            "Contacts Backup: ${if (isContactsBackupEnabled) "enabled" else "disabled"}"
        )

        logMessage(
            TAG,
            "Clone backup: ${if (!prefs.isCloneBackupEnabled) "disabled" else "enabled"}"
        )

        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile data reports Wi-Fi.
        val isConnected = when {
            isConnectedToWiFi() -> "Connected via Wi-Fi"
            isConnectedToInternet() -> "Connected via Data"
            else -> "Not connected"
        }
        logMessage(TAG, "Network connection status: $isConnected")

        logAnalyticsEvent(
            "backup_searcher_start",
            listOf(
                Pair("backup_searcher_start_backup_type", backupTypeString),
                Pair("backup_searcher_start_contacts_enabled", isContactsBackupEnabled.toString()),
                Pair("backup_searcher_start_documents_enabled", isDocumentBackupEnabled.toString())
            )
        )

        // The job is launched in the fragment's lifecycleScope, so it is cancelled automatically
        // when the fragment is destroyed. It starts once it is stored, as the contact scan reads it.
        backupSearcherCoroutineJob = fragment.lifecycleScope.launch(Dispatchers.Default, CoroutineStart.LAZY) {
            // When local files are ignored nothing is queued, but the delay and result preparation
            // below still run, so the listener still gets searchIsComplete.
            if (!prefs.isIgnoreLocalFilesDuringBackupsEnabled) {
                if (isPhotoBackupEnabled) {
                    logMessage(TAG, "Searching image files")
                    // Images and videos sort by DATE_TAKEN. Audio sorts by DATE_ADDED, which the
                    // pre-Q audio projection still contains after DATE_TAKEN is removed.
                    searchForFiles(imageCollectionUri, MediaStore.MediaColumns.DATE_TAKEN)
                }

                if (isVideoBackupEnabled) {
                    logMessage(TAG, "Searching video files")
                    searchForFiles(videoCollectionUri, MediaStore.MediaColumns.DATE_TAKEN)
                }

                if (isAudioBackupEnabled) {
                    logMessage(TAG, "Searching audio files")
                    searchForFiles(audioCollectionUri, MediaStore.Audio.AudioColumns.DATE_ADDED)
                }

                if (isDocumentBackupEnabled) {
                    searchDocumentFiles()
                }

                if (isContactsBackupEnabled) {
                    searchContactFiles()
                }
            }

            // delay is cancellable, so stopping the search during this pause ends the job before
            // any results are prepared.
            delay(1300)

            // Results are prepared on the main thread, where the listener callbacks run.
            withContext(Dispatchers.Main) {
                prepareBackupSearcherResults()
            }

            // The instance is unregistered here on normal completion. After cancellation the
            // completion handler below unregisters it.
            PKDrive.instance.removeInterface(this@BackupSearcher)
        }
        // The handler unregisters only if the field still holds this job. An older job that
        // finishes after startSearch has launched a new one therefore leaves the new search's
        // registration in place. It also covers cancellation, where the removeInterface call at
        // the end of the block is never reached.
        val searchJob = backupSearcherCoroutineJob
        searchJob?.invokeOnCompletion {
            if (backupSearcherCoroutineJob === searchJob) {
                PKDrive.instance.removeInterface(this@BackupSearcher)
            }
        }
        // Starting only now, after the field is set, guarantees the contact loop sees a non-null
        // job.
        backupSearcherCoroutineJob?.start()
    }

    /**
     * Reached either from the end of the job or from stopSearch(true). The flag turns the second
     * call into a no-op, so analytics and searchIsComplete fire once per instance.
     */
    private fun prepareBackupSearcherResults() {
        timerCoroutineJob?.cancel()

        if (hasAppStartedPreparingSearchResults) {
            return
        }

        hasAppStartedPreparingSearchResults = true

        val photoSizeTotal = BackupData.instance.backupPhotos.sumOf { it.fileSize }

        val videoSizeTotal = BackupData.instance.backupVideos.sumOf { it.fileSize }

        val audioSizeTotal = BackupData.instance.backupAudio.sumOf { it.fileSize }

        // Whatever the three lists do not account for, that is documents, contacts and other
        // files. Example: 10 GiB queued with 6 GiB of photos, 3 GiB of videos and no audio leaves
        // 1 GiB here.
        val allOthersSizeTotal =
            BackupData.instance.bytesToCopy.get() - photoSizeTotal - videoSizeTotal - audioSizeTotal

        // Counts documents and other files only. Contacts are reported in their own field even
        // though their bytes fall into allOthersSizeTotal.
        val fileTypesOtherThanPhotoVideoOrAudio =
            BackupData.instance.backupDocuments.size + BackupData.instance.backupOthers.size

        logAnalyticsEvent(
            "backup_searcher_done",
            listOf(
                Pair(
                    "backup_searcher_done_drive_free_space",
                    bytesToGiBWithRoundingForGoogleAnalytics(prefs.lastRecordedDriveFreeSpace)
                ),
                Pair(
                    "backup_searcher_done_backup_size",
                    bytesToGiBWithRoundingForGoogleAnalytics(BackupData.instance.bytesToCopy.get())
                ),
                Pair(
                    "backup_searcher_done_files_skipped",
                    BackupData.instance.assetsSkipped.get().toString()
                ),
                Pair(
                    "backup_searcher_done_photos_size",
                    bytesToGiBWithRoundingForGoogleAnalytics(photoSizeTotal)
                ),
                Pair(
                    "backup_searcher_done_videos_size",
                    bytesToGiBWithRoundingForGoogleAnalytics(videoSizeTotal)
                ),
                Pair(
                    "backup_searcher_done_audios_size",
                    bytesToGiBWithRoundingForGoogleAnalytics(audioSizeTotal)
                ),
                Pair(
                    "backup_searcher_done_all_others_size",
                    bytesToGiBWithRoundingForGoogleAnalytics(allOthersSizeTotal)
                ),
                Pair(
                    "backup_searcher_done_photos_found",
                    BackupData.instance.backupPhotos.size.toString()
                ),
                Pair(
                    "backup_searcher_done_videos_found",
                    BackupData.instance.backupVideos.size.toString()
                ),
                Pair(
                    "backup_searcher_done_audios_found",
                    BackupData.instance.backupAudio.size.toString()
                ),
                Pair(
                    "backup_searcher_done_contacts_found",
                    BackupData.instance.backupContacts.size.toString()
                ),
                Pair(
                    "backup_searcher_done_all_others_found",
                    fileTypesOtherThanPhotoVideoOrAudio.toString()
                )
            )
        )

        searchCompleted()
    }

    /**
     * Exports each contact to a .vcf file in the contacts directory and queues that file. Rows
     * come from ContactsContract.Data restricted to structured-name rows, sorted by display name
     * descending.
     */
    private suspend fun searchContactFiles() {
        if (!isReadContactsPermissionGranted(activity)) {
            return
        }

        val vCardFileDirectoryPath = getContactsDirectoryPath(activity)
        // Tracks file names written in this run. Two contacts whose names map to the same file
        // name produce one file, and the first row in sort order wins.
        val contactNamesAddedList = mutableListOf<String>()
        val selectionArgs = arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        val sortOrder = "${ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME} DESC"

        val contactCursor = activity.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            contactBackupProjection,
            "${ContactsContract.Data.MIMETYPE} = ?",
            selectionArgs,
            sortOrder
        )

        // Besides the end of the cursor, the loop stops when the search job is missing or
        // cancelled. The catch below also catches a cancellation thrown inside
        // checkAssetNeedsBackup, so this check is what ends the contact scan on cancel.
        while (true) {
            if (contactCursor == null || !contactCursor.moveToNext()) {
                break
            } else if (backupSearcherCoroutineJob == null || backupSearcherCoroutineJob?.isCancelled == true) {
                break
            }

            val lookupKey = contactCursor
                .getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY))
            // The lookup key appended to CONTENT_VCARD_URI addresses that contact's vCard export.
            val uri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_VCARD_URI,
                lookupKey
            )

            // Rows without a display name are skipped.
            val contactName: String = contactCursor.getString(
                contactCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)
            ) ?: continue

            val fileName = "${getFileNameForContact(contactName)}.vcf"
            // Creation and modification times are both the export time, not any timestamp of the
            // contact.
            val creationTime = System.currentTimeMillis()

            var outputStreamWriter: FileOutputStream? = null

            try {
                if (contactNamesAddedList.contains(fileName)) {
                    continue
                }

                // The name is recorded before writing, so a row that fails below still blocks
                // later rows with the same file name.
                contactNamesAddedList.add(fileName)
                val contactString = getContactStringForUri(activity, uri)
                val vCardFilePath = "$vCardFileDirectoryPath${File.separator}$fileName"
                val vCardFile = File(vCardFilePath)

                // An earlier export is deleted first, so the append-mode stream below starts from
                // an empty file.
                if (vCardFile.exists()) {
                    vCardFile.delete()
                }

                outputStreamWriter = FileOutputStream(vCardFile, true)
                outputStreamWriter.write(contactString?.toByteArray())
                val fileUri = Uri.fromFile(vCardFile)
                val phoneAsset = ContactPhoneAsset(
                    fileUri,
                    vCardFilePath,
                    fileName,
                    creationTime,
                    creationTime
                )

                // FileOutputStream does not buffer, so length() already reflects the write before
                // the stream is closed.
                phoneAsset.fileSize = vCardFile.length()
                checkAssetNeedsBackup(phoneAsset)
            } catch (contactParsingError: Throwable) {
                logMessage(TAG, "searchContactFiles() failed for Uri: $uri")
                logMessage(TAG, contactParsingError.stackTraceToString())
            } finally {
                outputStreamWriter?.close()
            }
        }

        contactCursor?.close()
    }

    /**
     * Queries one MediaStore collection newest first by sortByColumn, turns each usable row into a
     * PhoneAsset and passes it to checkAssetNeedsBackup. The loop has no cancellation check of its
     * own; it ends on cancellation when withContext in checkAssetNeedsBackup throws.
     */
    private suspend fun searchForFiles(collectionUri: Uri, sortByColumn: String) {
        // The removal stays in the shared projection for this instance. Photos and videos are
        // queried earlier, so only audio is affected, and the timestamp fallback below checks the
        // list to learn whether the column exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && collectionUri == audioCollectionUri) {
            // The audio collection is queried without DATE_TAKEN before API 29
            fileBackupProjection.remove(MediaStore.MediaColumns.DATE_TAKEN)
        }

        val sortOrder = "$sortByColumn DESC"

        val cursor = activity.contentResolver.query(
            collectionUri,
            fileBackupProjection.toTypedArray(),
            selection,
            null,
            sortOrder
        )

        // A null cursor returns without finding anything.
        cursor?.use {
            // Cache column indices.
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
            // getColumnIndex is used here, not the throwing variant, because VOLUME_NAME is only
            // projected on Q and later.
            val volumeNameColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME)
            val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
            val dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)

            val dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)

                val name = cursor.getString(nameColumn)
                val volumeName = when {
                    cursor.isNull(volumeNameColumnIndex) -> null
                    else -> cursor.getString(volumeNameColumnIndex)
                }

                // On Q and later with ACCESS_MEDIA_LOCATION, the Uri asks for the original file
                // with location metadata kept. Otherwise the plain item Uri is used.
                val contentUri = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasAccessMediaLocationPermission -> {
                        val baseUri = ContentUris.withAppendedId(collectionUri, id)
                        MediaStore.setRequireOriginal(baseUri)
                    }
                    else -> ContentUris.withAppendedId(collectionUri, id)
                }

                var fileSize = cursor.getLong(sizeColumn)

                // Timestamp priority is a time parsed from the file name, then DATE_TAKEN (already
                // in milliseconds) when projected and non-null, then DATE_ADDED, which is in
                // seconds. Example: DATE_ADDED 1000 becomes 1,000,000 ms.
                var creationTimestamp = parseCreationTimestampFromFileName(name) ?: when {
                    fileBackupProjection.contains(MediaStore.MediaColumns.DATE_TAKEN) -> {
                        val dateTakenColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN)
                        if (cursor.isNull(dateTakenColumn)) {
                            null
                        } else {
                            // The date the file was taken in milliseconds since epoch
                            cursor.getLong(dateTakenColumn)
                        }
                    }
                    else -> null
                } ?: cursor.getLong(dateAddedColumn) * 1000

                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds as well.
                val dateModified = cursor.getLong(dateModifiedColumn) * 1000

                // Rows with a null display name are dropped.
                if (name != null) {
                    // Stores column values and the contentUri in a local object
                    // that represents the media file.
                    val relativePath = when {
                        // On Q and later, RELATIVE_PATH plus the name gives a path such as
                        // "DCIM/Camera/IMG_1.jpg". Below Q, it is the absolute DATA path.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)) + name
                        }
                        else -> {
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                        }
                    } ?: continue

                    // Folder label for the asset. On Q and later it is the last non-empty
                    // RELATIVE_PATH segment ("DCIM/Camera/" gives "Camera"); before Q it is the
                    // parent directory name of the DATA path. It is null when neither exists.
                    var relativePathOrDirectoryName = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                                .split("/").filter { it.isNotEmpty() }.lastOrNull()
                        }
                        else -> {
                            File(relativePath).parentFile?.name
                        }
                    }?.trim()

                    if (fileSize == 0L) {
                        // Query didn't return the file size
                        fileSize = getFileSizeUsingAssetFileDescriptor(collectionUri, relativePath)
                    }

                    // The type comes from the file name, with the checks tried in this order, so a
                    // name accepted by several checks takes the first match. A missing folder
                    // label gets a default per type, and OTHER files share the Documents label.
                    val type = when {
                        isImageFile(name) -> {
                            if (relativePathOrDirectoryName == null) {
                                relativePathOrDirectoryName = "Pictures"
                            }

                            PKAssetType.PHOTO
                        }
                        isAudioFile(name) -> {
                            if (relativePathOrDirectoryName == null) {
                                relativePathOrDirectoryName = "Music"
                            }

                            PKAssetType.MUSIC
                        }
                        isVideoFile(name) -> {
                            if (relativePathOrDirectoryName == null) {
                                relativePathOrDirectoryName = "Videos"
                            }

                            PKAssetType.VIDEO
                        }
                        isDocumentFile(name) -> {
                            if (relativePathOrDirectoryName == null) {
                                relativePathOrDirectoryName = "Documents"
                            }

                            PKAssetType.DOCUMENT
                        }
                        else -> {
                            if (relativePathOrDirectoryName == null) {
                                relativePathOrDirectoryName = "Documents"
                            }

                            PKAssetType.OTHER
                        }
                    }

                    when {
                        // Filters applied after typing: manual backups keep only photos and
                        // videos, Android 11 and later drop documents and other files, and names
                        // without a dot are dropped in every mode.
                        App.isManualBackup && type != PKAssetType.PHOTO && type != PKAssetType.VIDEO -> continue
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                && (type == PKAssetType.DOCUMENT || type == PKAssetType.OTHER) -> continue
                        !name.contains(".") -> continue // Exclude paths without a file extension
                    }

                    val phoneAsset = PhoneAsset(
                        contentUri,
                        relativePath,
                        name,
                        relativePathOrDirectoryName,
                        type,
                        fileSize,
                        false,
                        creationTimestamp,
                        dateModified,
                        volumeName
                    )

                    // Skip directories and files of 4 GiB or more
                    if (phoneAsset.fileSize < FOUR_GIBIBYTES_IN_BYTES && !phoneAsset.isDirectory) {
                        checkAssetNeedsBackup(phoneAsset)
                    }
                }
            }
        } ?: return
    }

    /**
     * Queues document files from the Downloads location. Because isDocumentBackupEnabled requires
     * a version below R, the MediaStore branch here runs only on Q.
     */
    @Suppress("DEPRECATION") // getExternalStoragePublicDirectory
    private suspend fun searchDocumentFiles() {
        logMessage(TAG, "Searching Document Files")

        when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                val downloadDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )

                // Only the top level of Downloads is listed, not its subfolders. A missing or
                // unlistable directory returns without results.
                val downloadFileArray = downloadDir?.listFiles() ?: return

                for (downloadFile in downloadFileArray) {
                    val fileUri = Uri.fromFile(downloadFile)
                    val relativePath = downloadFile.path
                    var fileSize = downloadFile.length()

                    if (fileSize == 0L) {
                        // File.length() didn't return the file size
                        fileSize = getFileSizeUsingAssetFileDescriptor(fileUri, relativePath)
                    }

                    // Files found this way get the scan time as both creation and modification
                    // time.
                    val currentTimeMillis = System.currentTimeMillis()

                    if (isDocumentFile(downloadFile.name) && !downloadFile.isDirectory) {
                        val phoneAsset = PhoneAsset(
                            fileUri,
                            relativePath,
                            downloadFile.name,
                            "Documents",
                            PKAssetType.DOCUMENT,
                            fileSize,
                            false,
                            currentTimeMillis,
                            currentTimeMillis
                        )

                        checkAssetNeedsBackup(phoneAsset)
                    }
                }
            }
            else -> {
                // This selection only drops size-0 rows. The Notifications and restore-directory
                // filters used by the media queries do not apply here.
                val cursor = App.appContext.contentResolver.query(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    fileBackupProjection.toTypedArray(),
                    "${MediaStore.MediaColumns.SIZE} > 0",
                    null,
                    "${MediaStore.MediaColumns.DATE_ADDED} DESC"
                )

                val mediaCursor = cursor ?: return

                // Cache column indices.
                val idColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val nameColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val sizeColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                val dateAddedColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
                val dateModifiedColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
                val volumeNameColumnIndex = mediaCursor.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME)

                while (mediaCursor.moveToNext()) {
                    val id = mediaCursor.getLong(idColumn)
                    val fileName = mediaCursor.getString(nameColumn)

                    val fileUri = ContentUris.withAppendedId(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        id
                    )

                    var fileSize = mediaCursor.getLong(sizeColumn)
                    // DATE_ADDED and DATE_MODIFIED are in seconds, so both are scaled to
                    // milliseconds.
                    val creationTime = mediaCursor.getLong(dateAddedColumn) * 1000
                    val modifiedDate = mediaCursor.getLong(dateModifiedColumn) * 1000
                    val volumeName = when {
                        mediaCursor.isNull(volumeNameColumnIndex) -> null
                        else -> mediaCursor.getString(volumeNameColumnIndex)
                    }

                    // The stored path is built as /Documents/<name> rather than read from the row,
                    // and this is the path checkAssetNeedsBackup filters on.
                    val filePath = "${File.separator}Documents${File.separator}$fileName"

                    if (fileSize == 0L) {
                        // Cursor didn't return the file size
                        fileSize = getFileSizeUsingAssetFileDescriptor(fileUri, filePath)
                    }

                    if (isDocumentFile(fileName) && !isDirectory(fileName)) {
                        val phoneAsset = PhoneAsset(
                            fileUri,
                            filePath,
                            fileName,
                            "Documents",
                            PKAssetType.DOCUMENT,
                            fileSize,
                            false,
                            creationTime,
                            modifiedDate,
                            volumeName
                        )

                        checkAssetNeedsBackup(phoneAsset)
                    }
                }

                mediaCursor.close()
            }
        }
    }

    /**
     * Decides whether one asset is copied and records it. It returns early, without notifying the
     * listener, for paths containing the app folder-name prefix or a /<drive UUID>/ segment, or
     * starting with Backups/<device name>. All of these comparisons ignore case.
     */
    private suspend fun checkAssetNeedsBackup(phoneAsset: PhoneAsset) {
        if (phoneAsset.relativeOrFullPath.contains(App.appContext.getString(R.string.mac_app_folder_name_prefix), ignoreCase = true) ||
            pictureKeeperUuid?.let { phoneAsset.relativeOrFullPath.contains("/$it/", ignoreCase = true) } == true ||
            phoneAsset.relativeOrFullPath.startsWith("Backups/${App.deviceName}", ignoreCase = true)) {
            // Ignore files created by PK
            return
        }

        // An asset counts as backed up if the backup database has it or BackupData already holds
        // it from this scan.
        val isAssetAlreadyCachedInBackupData = BackupData.instance.isAssetAlreadyCachedInBackupData(phoneAsset)
        val hasAssetBeenPreviouslyBackedUp =
            backupDbHelper.assetIsAlreadyInDatabase(phoneAsset) || isAssetAlreadyCachedInBackupData
        phoneAsset.assetAlreadyBackedUp = hasAssetBeenPreviouslyBackedUp

        // Clone mode, test mode with alwaysCloneBackups, and Select Files queue everything;
        // otherwise only assets not backed up before are queued. Example: in an incremental backup
        // an asset already in the database is skipped, but the same asset in Select Files mode is
        // queued.
        val shouldItemBeCopied = prefs.isCloneBackupEnabled ||
                (appIsInTestMode && prefs.alwaysCloneBackups) ||
                isSelectFilesBackupType ||
                !hasAssetBeenPreviouslyBackedUp

        if (shouldItemBeCopied) {
            // The byte and file totals rise only for queued assets; skipped assets change none of
            // them.
            BackupData.instance.addAssetToBackupData(phoneAsset)
            BackupData.instance.updateWeightedProgressForCopyPhase(phoneAsset)
            BackupData.instance.bytesToCopy.addAndGet(phoneAsset.fileSize)
            BackupData.instance.assetsToCopy.incrementAndGet()
            val logMessage = if (isSelectFilesBackupType) {
                "Select Files backup found file: ${phoneAsset.relativePathWithVolume}"
            } else {
                "Marked file for backup: ${phoneAsset.relativePathWithVolume}"
            }
            logMessage(TAG, logMessage)
        } else {
            logMessage(TAG, "Skipped file for backup: ${phoneAsset.relativePathWithVolume}")
        }

        // Listener calls run on the main thread. The switch is also the point where a cancelled
        // scan loop stops.
        withContext(Dispatchers.Main) {
            if (shouldItemBeCopied) {
                markedFileForBackup(phoneAsset)
            } else {
                skippedFileForBackup(phoneAsset)
            }
        }
    }

    /**
     * Before result preparation has begun, this cancels the job. With isUserSkippingToNextStep the
     * results are prepared from the assets found so far; otherwise the listener gets
     * searchIsCanceled, even if preparation had already begun.
     */
    fun stopSearch(isUserSkippingToNextStep: Boolean = false) {
        if (!hasAppStartedPreparingSearchResults) {
            backupSearcherCoroutineJob?.cancel()
            timerCoroutineJob?.cancel()
        }

        if (isUserSkippingToNextStep) {
            prepareBackupSearcherResults()
        } else {
            searchCanceled()
        }
    }

    /**
     * Does nothing once results are being prepared. It requires activity to be a MainActivity,
     * because the cast throws otherwise. It does not call searchIsCanceled and instead hands
     * control to the main view model's changeBackupOptions.
     */
    fun stopSearchToChangeSearchOptions() {
        if (hasAppStartedPreparingSearchResults) {
            return
        }

        backupSearcherCoroutineJob?.cancel()
        timerCoroutineJob?.cancel()
        logMessage(TAG, "User cancelled BackupSearcher by pressing Show Backup Options button")
        val mainActivity = (activity as MainActivity)
        mainActivity.mainViewModel.changeBackupOptions(true)
    }

    private fun searchStarted() {
        logMessage(TAG, "Backup Searcher started")
        backupSearcherInterface.didStartSearching()
    }

    /**
     * The marked and skipped callbacks differ only in the flag passed to didFinishSearchingFile.
     */
    private fun markedFileForBackup(asset: PhoneAsset) {
        backupSearcherInterface.didFinishSearchingFile(asset, true)
    }

    private fun skippedFileForBackup(asset: PhoneAsset) {
        backupSearcherInterface.didFinishSearchingFile(asset, false)
    }

    private fun searchCanceled() {
        logMessage(TAG, "searchCanceled")
        backupSearcherInterface.searchIsCanceled()
    }

    /**
     * Per-type counts are logged before the listener is told the search is complete.
     */
    private fun searchCompleted() {
        logMessage(TAG, "searchCompleted")
        logBackupSearcherResults()
        backupSearcherInterface.searchIsComplete()
    }

    /**
     * Logs list sizes only for enabled types. The skipped count is logged only outside Select
     * Files mode, since in that mode every found file that passes the path filters is queued.
     */
    private fun logBackupSearcherResults() {
        if (isSelectFilesBackupType) {
            if (isPhotoBackupEnabled) {
                logMessage(TAG, "Photos found in Select Files search: ${BackupData.instance.backupPhotos.size}")
            }

            if (isVideoBackupEnabled) {
                logMessage(TAG, "Videos found in Select Files search: ${BackupData.instance.backupVideos.size}")
            }

            if (isContactsBackupEnabled) {
                logMessage(TAG, "Contacts found in Select Files search: ${BackupData.instance.backupContacts.size}")
            }

            if (isAudioBackupEnabled) {
                logMessage(TAG, "Audio files found in Select Files search: ${BackupData.instance.backupAudio.size}")
            }

            if (isDocumentBackupEnabled) {
                logMessage(TAG, "Documents found in Select Files search: ${BackupData.instance.backupDocuments.size}")
            }
        } else {
            if (isPhotoBackupEnabled) {
                logMessage(TAG, "Photos marked for backup: ${BackupData.instance.backupPhotos.size}")
            }

            if (isVideoBackupEnabled) {
                logMessage(TAG, "Videos marked for backup: ${BackupData.instance.backupVideos.size}")
            }

            if (isContactsBackupEnabled) {
                logMessage(TAG, "Contacts marked for backup: ${BackupData.instance.backupContacts.size}")
            }

            if (isAudioBackupEnabled) {
                logMessage(TAG, "Audio files marked for backup: ${BackupData.instance.backupAudio.size}")
            }

            if (isDocumentBackupEnabled) {
                logMessage(TAG, "Documents marked for backup: ${BackupData.instance.backupDocuments.size}")
            }

            logMessage(TAG, "Files skipped for backup: ${BackupData.instance.assetsSkipped.get()}")
        }
    }

    /**
     * PKDrive calls this when the drive is removed. stopSearch with its default cancels the job,
     * unless results are already being prepared, and reports cancellation to the listener.
     */
    override fun usbWasDisconnected() {
        super.usbWasDisconnected()
        stopSearch()
    }
}
