/*
 * Finds the device items that still need backing up and reports progress and completion to a
 * BackupSearcherInterface on the main thread. startSearch does its work on a background thread. It
 * first totals how many items it will search, then optionally lists Google Photos. After that it
 * walks contacts, images, videos, audio and Downloads documents, wrapping each item as an asset
 * and passing it to checkAssetNeedsBackup. Each asset becomes a ScanPhoto task that checks the
 * backup records and, for new assets, adds it to the matching BackupData list and totals.
 * cancelSearch sets a flag that the loops and tasks poll, and stops the pool.
 */
package com.seltemex.picturekeeperlibrary.main.backup.models

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.ContactsContract
import android.provider.MediaStore

import androidx.core.content.ContextCompat

import com.google.photos.library.v1.PhotosLibraryClient
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect.Companion.mContext
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_SAF_FileSystem
import com.seltemex.picturekeeperlibrary.infrastructure.BackupRecords
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset.PKAssetType
import com.seltemex.picturekeeperlibrary.infrastructure.PKAudioPhoneAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKContactPhoneAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKDocumentPhoneAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKGooglePhotosAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.interfaces.BackupSearcherInterface
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.GooglePhotosTools
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.Tools

import java.io.File
import java.io.FileOutputStream
import java.sql.Timestamp
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * searchInterface receives every callback, and each one is posted through mainHandler so it runs
 * on the main looper.
 */
class BackupSearcher(private val searchInterface: BackupSearcherInterface) {
    /**
     * The SELECT_FILES backup type allows up to 10 pool threads and any other type allows 3. The
     * type is read once at construction, so BackupData.instance.backupType must be set before this
     * object is created.
     */
    private val numberOfThreads = if (BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) 10 else 3
    private var mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * This throws at construction if PictureKeeperConnect's mContext is still null.
     */
    private val backupRecords = BackupRecords(mContext!!)
    private val restoredAlbums = prefs.restoredAlbums
    /**
     * This is set only by cancelSearch. The search loops, ScanPhoto and isAssetAlreadyBackedUp all
     * poll it.
     */
    var isCancelled = false
        private set
    /**
     * This is the sum of the count helpers, filled in before any source is walked, so a caller can
     * show filesSearched against it. Google Photos assets are not included in this count.
     */
    var filesToSearch = 0
        private set
    /**
     * Only ScanPhoto increments this, after its cancel and USB-drive checks have passed, whether
     * or not the asset was saved for backup.
     */
    var filesSearched = 0
        private set
    /**
     * This must be set before startSearch for a Google Photos client to be created. If it stays
     * null, the client stays null and searchGooglePhotos returns at once.
     */
    var googleAccessToken: String? = null
    /**
     * This is true while the Google Photos listing runs. startSearch waits for it to turn false
     * before it searches local sources.
     */
    private var isSearchingGooglePhotos = false
    /**
     * This holds the media item ids already passed to checkAssetNeedsBackup, so an item listed
     * twice is scanned only once.
     */
    private var savedGoogleMediaItemIds = ArrayList<String>()
    private var googlePhotosClient: PhotosLibraryClient? = null
    /**
     * Byte totals for assets that need backup, added to by ScanPhoto and turned into gigabytes in
     * updatePhoneHome.
     */
    private var photoCollectionSize = 0f
    private var videoCollectionSize = 0f
    private var totalBackupSize = 0f
    /**
     * Core size 0, a maximum of numberOfThreads, and a 60-second keep-alive, so idle threads end.
     * The queue is unbounded, so submit does not reject tasks while the pool is open.
     */
    private val mPool = ThreadPoolExecutor(
        0, numberOfThreads, 60000L, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue()
    )
    /**
     * Call this once per searcher, because the pool is shut down at the end of the run. The Google
     * Photos client is created on the caller's thread before the background thread starts.
     */
    fun startSearch() {
        if (prefs.isGooglePhotoBackupEnabled && googleAccessToken != null) {
            googlePhotosClient = GooglePhotosTools.createClient(googleAccessToken!!)
        }
        LogTools.logMessage(TAG, "Starting Search")
        Thread(Runnable {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            // didStartSearching is posted before counting begins, so the UI hears about the start
            // before any didSearchFile callback.
            mainHandler!!.post(searchStarted)
            // In the counting phase, each source uses the same enable condition as its walk below:
            // the pref, or any source at all when the type is SELECT_FILES. For example, with only
            // photos enabled and 120 image rows, filesToSearch ends at 120.
            filesToSearch += if (prefs.isPhotoBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) getCountForProjection(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection
            ) else 0
            filesToSearch += if (prefs.isVideoBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) getCountForProjection(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection
            ) else 0
            filesToSearch += if (prefs.isMusicBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) getCountForProjection(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioProjection
            ) else 0
            // getContactCount returns 0 without READ_CONTACTS, which matches the permission check
            // that guards searchContactFiles below.
            filesToSearch += if (prefs.isContactBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) getContactCount() else 0
            filesToSearch += if (prefs.isDocumentBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) getDocumentCount() else 0

            // Google Photos runs first. GooglePhotosTools delivers the listing through callbacks,
            // and its completion callback clears isSearchingGooglePhotos.
            if (prefs.isGooglePhotoBackupEnabled) {
                searchGooglePhotos()
            }
            // wait until the Google Photos listing has finished
            do {
            } while (isSearchingGooglePhotos)

            if ((prefs.isContactBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) && ContextCompat.checkSelfPermission(
                    mContext!!,
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                searchContactFiles()
            }
            if (prefs.isPhotoBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) {
                searchImageFiles()
            }
            if (prefs.isVideoBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) {
                searchVideoFiles()
            }
            if (prefs.isMusicBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) {
                searchAudioFiles()
            }
            if (prefs.isDocumentBackupEnabled || BackupData.instance.backupType === BackupData.BackupType.SELECT_FILES) {
                searchDocumentFiles()
            }

            // shutdown accepts no new tasks but lets queued ScanPhoto tasks run. awaitTermination
            // then blocks until the pool has finished them, so the final callback comes after
            // those scans.
            mPool.shutdown()
            try {
                mPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The phone-home totals are written before the completion or cancel callback is
            // posted.
            updatePhoneHome()
            if (isCancelled) mainHandler.post(searchCancelled) else mainHandler.post(searchCompleted)
        }).start()
    }

    /**
     * Returns the row count of the query, with a null cursor counting as 0. The cursor is closed
     * before returning.
     */
    private fun getCountForProjection(uri: Uri, projection: Array<String>): Int {
        val cursor = mContext!!.contentResolver.query(uri, projection, null, null, null)
        var count = if (cursor != null) cursor.count else 0
        if (cursor != null) {
            cursor.close()
        }
        return count
    }

    private fun hasContactsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Counts rows in ContactsContract.Data whose mimetype is StructuredName. This is the same
     * query searchContactFiles walks, so the count is per name row. It returns 0 without
     * READ_CONTACTS.
     */
    private fun getContactCount(): Int {
        if (!hasContactsPermission()) return 0
        var count = 0
        val where = ContactsContract.Data.MIMETYPE + " = ?"

        val selectionArgs = arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        val cursor = mContext!!.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI, null, where,
            selectionArgs, ContactsContract.Data.DATA1
        )
        if (cursor != null) {
            count = cursor.count
        }
        if (cursor != null) {
            cursor.close()
        }
        return count
    }

    /**
     * Counts only the top-level entries of the public Downloads folder, because listFiles does not
     * recurse. An entry counts when Tools.isDocumentFile accepts its name and it is not a
     * directory. A null listing gives 0.
     */
    private fun getDocumentCount(): Int {
        var count = 0
        val downloadDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        if (downloadDir != null) {
            val files = downloadDir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (Tools.isDocumentFile(file.name) && !file.isDirectory) count++
                }
            }
        }
        return count
    }

    private fun searchImageFiles() {
        LogTools.logMessage(TAG, "Searching image files")
        searchForFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection)
    }

    private fun searchVideoFiles() {
        LogTools.logMessage(TAG, "Searching video files")
        searchForFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection)
    }

    private fun searchAudioFiles() {
        LogTools.logMessage(TAG, "Searching audio files")
        searchForFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection)
    }

    /**
     * Each row's file path comes from the DATA column. Images.Media.DATA also works for the video
     * and audio cursors, because all three DATA constants name the same MediaColumns column.
     */
    private fun searchForFiles(uri: Uri, projection: Array<String>) {
        LogTools.logMessage(TAG, "Searching image files")
        val cursor = mContext!!.getContentResolver().query(uri, projection, null, null, null)
        if (cursor != null) {
            // A cancel stops the walk at the next row, and the cursor is still closed below.
            while (cursor.moveToNext() && !isCancelled) {
                val contentUri =
                    Uri.fromFile(File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))))
                val file = File(contentUri.path)
                // Unreadable files are skipped without a ScanPhoto task, so they never add to
                // filesSearched.
                if (file.canRead()) {
                    // The asset type comes from the file name through Tools, not from which table
                    // was queried, and defaults to picture. For example, a name that
                    // Tools.isVideoFile accepts is filed as video even when it is found in the
                    // images table.
                    var assetType = PKAssetType.kAssetPicture
                    if (Tools.isVideoFile(file.name)) {
                        assetType = PKAssetType.kAssetVideo
                    } else if (Tools.isAudioFile(file.name)) {
                        assetType = PKAssetType.kAssetAudio
                    } else if (Tools.isDocumentFile(file.name)) {
                        assetType = PKAssetType.kAssetDocument
                    }
                    // Audio gets a PKAudioPhoneAsset and every other type a PKPhoneAsset. Both use
                    // the parent directory's name as the album.
                    val asset =
                        if (assetType == PKAssetType.kAssetAudio) PKAudioPhoneAsset(file, assetType, file.parentFile.name) else PKPhoneAsset(
                            file,
                            assetType,
                            file.parentFile.name
                        )
                    // Files of 4,000,000,000 bytes or more are not scanned, so a 4.2 GB video is
                    // left out, and directories are never scanned.
                    if (!isCancelled && asset.fileSize < 4000000000L) {
                        if (!file.isDirectory) checkAssetNeedsBackup(asset)
                    }
                }
            }
            cursor.close()
        }
    }

    /**
     * Exports each contact as a vCard file under pkc/Contacts on external storage, then scans that
     * file like any other asset.
     */
    private fun searchContactFiles() {
        if (!hasContactsPermission()) return
        val photoPath = Environment.getExternalStorageDirectory().toString() + File.separator +
                "pkc" + File.separator + "Contacts"
        File(photoPath).mkdirs()
        // This tracks file names already written during this run. Names come from DATA1, so only
        // the first contact with a given name is exported.
        val filesAdded = ArrayList<String>()
        val columns = null
        val selection = ContactsContract.Data.MIMETYPE + " = ?"

        val selectionArgs = arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        val cursor = mContext!!.getContentResolver().query(
            ContactsContract.Data.CONTENT_URI, columns, selection,
            selectionArgs, ContactsContract.Data.DATA1
        )
        // A null cursor skips the loop entirely.
        while (cursor != null && cursor.moveToNext()) {
            val lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY))
            val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey)
            // DATA1 of a StructuredName row holds the display name, so a contact shown as "Ann
            // Lee" is written to "Ann Lee.vcf".
            val fileName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)) + ".vcf"
            // The provider's millisecond timestamps become the asset's created and modified dates.
            val contact_status_timestamp_fromDB =
                cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_STATUS_TIMESTAMP))
            val contact_status_timestamp = Timestamp(contact_status_timestamp_fromDB)
            val contact_date_created = Date(contact_status_timestamp.time)
            val last_updated_timestamp_fromDB =
                cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_LAST_UPDATED_TIMESTAMP))
            val last_updated_timestamp = Timestamp(last_updated_timestamp_fromDB)
            val contact_date_modified = Date(last_updated_timestamp.time)
            try {
                if (!filesAdded.contains(fileName)) {
                    val vcardstring: String = Tools.getContactStringForUri(uri)
                    val path = photoPath + File.separator + fileName
                    val file = File(path)
                    // The old file is deleted because the stream below opens in append mode.
                    // Without the delete, the new vCard would be added after the previous run's
                    // contents.
                    if (file.exists()) {
                        file.delete()
                    }
                    filesAdded.add(fileName)
                    val mFileOutputStream = FileOutputStream(path, true)
                    mFileOutputStream.write(vcardstring.toByteArray())
                    mFileOutputStream.close()
                    val p = PKContactPhoneAsset(
                        Uri.fromFile(file),
                        fileName,
                        contact_date_created,
                        contact_date_modified
                    )
                    // The asset's size is taken from the file just written, so bytesToCopy counts
                    // the vCard's real length.
                    p.fileSize = file.length()
                    checkAssetNeedsBackup(p)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (cursor != null) {
            cursor.close()
        }
    }

    /**
     * Walks only the top level of Downloads with the same filter as getDocumentCount, and files
     * every match under the album name "Documents".
     */
    private fun searchDocumentFiles() {
        LogTools.logMessage(TAG, "Searching Document Files")
        val downloadDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        if (downloadDir != null) {
            val files = downloadDir.listFiles()
            if (files != null) {
                for (f in files) {
                    if (isCancelled) {
                        return
                    }
                    if (Tools.isDocumentFile(f.name) && !f.isDirectory) {
                        checkAssetNeedsBackup(PKDocumentPhoneAsset(f, PKAssetType.kAssetDocument, "Documents"))
                    }
                }
            }
        }
    }

    /**
     * Every local and Google Photos asset passes through here on its way to a ScanPhoto task.
     */
    private fun checkAssetNeedsBackup(asset: PKPhoneAsset) {
        submitRunnableTask(ScanPhoto(asset))
    }

    /**
     * A new thread is used when the pool is shut down, since submit would then throw
     * RejectedExecutionException, or when every allowed pool thread is busy.
     */
    private fun submitRunnableTask(task: Runnable) {
        // If the pool is shutdown or maxed, just run in a new thread
        if (mPool.isShutdown || mPool.activeCount == mPool.maximumPoolSize) Thread(task).start() else {
            mPool.submit(task)
        }
    }

    /**
     * Manual backups never skip assets here. Otherwise, an asset is skipped when the active file
     * system is a PKC_SAF_FileSystem and the asset's path contains its volume name, matched
     * case-sensitively.
     */
    private fun isAssetFromUSBDrive(asset: PKPhoneAsset): Boolean {
        if (BackupData.instance.isManualBackup) return false
        if (asset.filePath.contains(
                PKC_FileSystem.Companion.getFileSystem().getVolumeName(),
                false
            ) && PKC_FileSystem.Companion.getFileSystem() is PKC_SAF_FileSystem
        ) {
            return true
        }
        return false
    }

    /**
     * Returns true once cancelled, so ScanPhoto treats the asset as not needing backup. Clone
     * backups always return false, so every asset is saved again.
     */
    private fun isAssetAlreadyBackedUp(asset: PKPhoneAsset): Boolean {
        if (isCancelled) return true
        if (prefs.isCloneBackupEnabled) return false
        // Looks up a BACKUP RECORDS row by file path, or by googlePhotosId for Google Photos
        // assets. Single quotes are doubled to stay inside the SQL literal, so it's.jpg becomes
        // 'it''s.jpg'.
        var select_statement = BackupRecords.ASSETNAME + " = '" +
                asset.filePath.replace("'", "''") + "' AND " + BackupRecords.SERVICE + " = 'BACKUP RECORDS'"
        if (asset is PKGooglePhotosAsset) {
            select_statement = BackupRecords.ASSETNAME + " = '" +
                    asset.googlePhotosId.replace("'", "''") + "' AND " + BackupRecords.SERVICE + " = 'BACKUP RECORDS'"
        }
        val cursor = backupRecords.queryUploaded(select_statement)
        // isAssetBackedUp is recorded on the asset for every backup type.
        asset.isAssetBackedUp = cursor != null && cursor.moveToNext()
        if (cursor != null) {
            cursor.close()
        }
        // SELECT_FILES always returns false here, so already backed-up files still reach the lists
        // with their flag set.
        return BackupData.instance.backupType !== BackupData.BackupType.SELECT_FILES && asset.isAssetBackedUp
    }

    /**
     * Adds the current drive's deviceID to the list of drives backed up to, unless a
     * case-insensitive match is already there. It then sends the collected sizes and logs the
     * per-type counts.
     */
    private fun updatePhoneHome() {
        var alreadyBackedUpToThisDrive = false
        for (driveName in PictureKeeperConnect.prefs!!.drivesBackedUpTo) {
            if (PKC_Drive.instance.deviceID.equals(driveName, ignoreCase = true)) alreadyBackedUpToThisDrive =
                true
        }
        if (!alreadyBackedUpToThisDrive) prefs!!.saveDrive(PKC_Drive.Companion.instance.deviceID)
        // Bytes are divided by 1,000,000 and then by 1000, so 2,500,000,000 bytes is reported as
        // 2.5.
        val photo_size_gb = photoCollectionSize / 1000000 / 1000
        val video_size_gb = videoCollectionSize / 1000000 / 1000
        val total_backup_size_gb = totalBackupSize / 1000000 / 1000
        PhoneHomeData.getInstance().setIntegerValue("drives_backed_up_to", prefs.drivesBackedUpTo.size)
        PhoneHomeData.getInstance().setFloatValue("photo_collection_size", photo_size_gb)
        PhoneHomeData.getInstance().setFloatValue("video_collection_size", video_size_gb)
        PhoneHomeData.getInstance().setFloatValue("total_backup_size", total_backup_size_gb)

        // log how many assets of each type were saved for backup
        LogTools.logMessage(
            TAG,
            "Images Saved for Backup: " + BackupData.instance.backupImages.size
        )
        LogTools.logMessage(
            TAG,
            "Videos Saved for Backup: " + BackupData.instance.backupVideos.size
        )
        LogTools.logMessage(
            TAG,
            "Contacts Saved for Backup: " + BackupData.instance.backupContacts.size
        )
        LogTools.logMessage(
            TAG,
            "Documents Saved for Backup: " + BackupData.instance.backupDocuments.size
        )
        LogTools.logMessage(
            TAG,
            "Audio Files Saved for Backup: " + BackupData.instance.backupAudio.size
        )
    }

    /**
     * The flag is set first so that loops and tasks stop. shutdownNow then interrupts running
     * tasks and drops queued ones, which shortens the awaitTermination wait in startSearch.
     */
    fun cancelSearch() {
        isCancelled = true
        if (!mPool.isShutdown) mPool.shutdownNow()
    }

    /**
     * This and the Runnables below are the only places that call searchInterface. Each is posted
     * to the main looper.
     */
    private val searchStarted: Runnable = object : Runnable {
        override fun run() {
            LogTools.logMessage(TAG, "backupStarted")
            searchInterface.didStartSearching()
        }
    }
    /**
     * Each projection is used both to count rows and to walk them.
     */
    private val imageProjection = arrayOf(
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.Media.DATE_TAKEN
    )
    private val videoProjection = arrayOf(
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media.DATE_MODIFIED,
        MediaStore.Video.Media.DATE_TAKEN
    )
    private val audioProjection = arrayOf(
        MediaStore.Audio.Media.ALBUM_ID,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.DATE_ADDED,
        MediaStore.Audio.Media.DATE_MODIFIED
    )
    /**
     * Posted once for each scanned asset that was saved for backup; skippedFileForBackup is posted
     * for each one skipped.
     */
    private val savedFileForBackup: Runnable = object : Runnable {
        override fun run() {
            searchInterface.didSearchFile(true)
        }
    }
    private val skippedFileForBackup: Runnable = object : Runnable {
        override fun run() {
            searchInterface.didSearchFile(false)
        }
    }
    private val searchCancelled: Runnable = object : Runnable {
        override fun run() {
            LogTools.logMessage(TAG, "searchCancelled")
            searchInterface.searchIsCanceled()
        }
    }
    /**
     * This is posted only when the run ends without a cancel, after updatePhoneHome.
     */
    private val searchCompleted: Runnable = object : Runnable {
        override fun run() {
            LogTools.logMessage(TAG, "searchCompleted")
            LogTools.logMessage(TAG, "Searching Document Files")
            searchInterface.searchIsComplete()
        }
    }

    /**
     * Runs on a pool thread or its own thread at foreground priority. A new asset goes into the
     * BackupData list for its type, and its size is added to bytesToCopy, assetsToCopy and the
     * local collection totals.
     */
    private inner class ScanPhoto(private val asset: PKPhoneAsset) : Runnable {
        override fun run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)
            // A cancel or USB-drive match returns before filesSearched is incremented and before
            // any callback is posted.
            if (isCancelled) return
            if (isAssetFromUSBDrive(asset)) return
            val needsBackup = !isAssetAlreadyBackedUp(asset)
            if (needsBackup) {
                if (asset.assetType === PKAssetType.kAssetPicture) BackupData.instance.backupImages.add(
                    asset
                ) else if (asset.assetType === PKAssetType.kAssetVideo) BackupData.instance.backupVideos.add(
                    asset
                ) else if (asset.assetType === PKAssetType.kAssetContact) BackupData.instance.backupContacts.add(
                    asset
                ) else if (asset.assetType === PKAssetType.kAssetDocument) BackupData.instance.backupDocuments.add(
                    asset
                ) else if (asset.assetType === PKAssetType.kAssetAudio) BackupData.instance.backupAudio.add(
                    asset
                )
                BackupData.instance.bytesToCopy.addAndGet(asset.fileSize)
                BackupData.instance.assetsToCopy.incrementAndGet()
                if (asset.assetType === PKAssetType.kAssetPicture) photoCollectionSize += asset.fileSize.toFloat() else if (asset.assetType === PKAssetType.kAssetVideo) videoCollectionSize += asset.fileSize.toFloat()
                totalBackupSize += asset.fileSize.toFloat()
                LogTools.logMessage(TAG, String.format("Saved file %s for backup", asset.assetName))
            } else {
                LogTools.logMessage(
                    TAG,
                    String.format(
                        "Skipped file %s for backup. It has already been backed up",
                        asset.assetName
                    )
                )
            }
            // filesSearched is incremented before the callback is posted, so a handler that reads
            // it sees this asset counted.
            filesSearched++
            mainHandler!!.post(if (needsBackup) savedFileForBackup else skippedFileForBackup)
        }
    }

    /**
     * The first lambda receives each batch of listed assets and the second runs when the listing
     * ends. Without a client, the flag is never set and the wait in startSearch ends at once.
     */
    private fun searchGooglePhotos() {
        if (googlePhotosClient == null) {
            return
        }
        LogTools.logMessage(TAG, "searching google photos")
        isSearchingGooglePhotos = true
        GooglePhotosTools.listPhotos(googleAccessToken!!,
            { assets: ArrayList<PKGooglePhotosAsset> ->
                for (asset in assets) {
                    searchGooglePhotosAsset(asset)
                }
            }) {
            LogTools.logMessage(TAG, "Google Photos searching is complete")
            isSearchingGooglePhotos = false
        }
    }

    /**
     * A repeated googlePhotosId is only logged. New ids are recorded and scanned unless the search
     * has been cancelled.
     */
    private fun searchGooglePhotosAsset(asset: PKGooglePhotosAsset) {
        if (savedGoogleMediaItemIds.contains(asset.googlePhotosId)) {
            LogTools.logMessage(
                TAG,
                "Skipping google photo " + asset.assetName + " it has already been searched"
            )
        }
        if (!savedGoogleMediaItemIds.contains(asset.googlePhotosId) && !isCancelled) {
            savedGoogleMediaItemIds.add(asset.googlePhotosId)
            LogTools.logMessage(TAG, "checking if google photo needs backup")
            checkAssetNeedsBackup(asset)
        }
    }

    /**
     * Builds "<baseUrl>=w<width>-h<height>-c". For example, baseUrl "u" with 200 and 100 gives
     * "u=w200-h100-c".
     */
    private fun getResizedImageSource(baseUrl: String, width: Long, height: Long): String {
        return String.format("%s=w%d-h%d-c", baseUrl, width, height)
    }
}
