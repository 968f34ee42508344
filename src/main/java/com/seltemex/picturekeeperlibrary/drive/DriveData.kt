/*
 * Keeps per-session import state for a connected drive and mirrors it onto two files in the
 * drive's data directory: an append-only tab-separated data file and a JSON sync file.
 * cacheDriveSyncData queues imported assets and the parent folders to rescan. Every 50 assets it
 * appends the queued assets as text lines to the data file and merges the folders into the sync
 * file's rescan list. The sync file is always rewritten whole: fetchFullSyncFileContents reads it,
 * one field is merged, then writeJsonSyncFile deletes and recreates it. All state lives on the
 * shared instance, and resetData clears it between sessions.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.util.Base64
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringFromDate
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.randomString
import com.seltemex.picturekeeperlibrary.utils.readBytesFromInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class DriveData {
    companion object {
        /**
         * The single shared object is built when the class is first used, so App.appContext must
         * already be set, because the path fields below read string resources.
         */
        val instance = DriveData()
    }

    /**
     * Save counters and byte totals; resetData zeroes all of them together with the two caches.
     */
    var filesSaved = 0
    var photosSaved = 0
    var videosSaved = 0
    var othersSaved = 0

    var videoSize = 0L
    var photoSize = 0L
    var otherSize = 0L

    // probably doesn't need to be a thread safe array but we can leave it for now
    var assetsToWriteToDriveDataFile = CopyOnWriteArrayList<UsbAsset>()

    /**
     * Holds each parent folder path with a leading slash, so a folder imported many times is
     * listed once. Only resetData clears it, so each flush re-sends earlier folders, which the
     * merge in writeRescanPathsToSyncFile drops as duplicates.
     */
    private var cachedRescanSetForDesktopApp = mutableSetOf<String>() // written to drive_sync_file every 50 assets

    /**
     * Shape of the JSON sync file; every field is nullable with a default, so a file missing any
     * key still decodes.
     */
    @Serializable
    data class SyncFile(
        var rescan: List<String>? = null,
        var remove: List<String>? = null,
        var account: String? = null // base64 encoded JSON string of account info
    )

    /**
     * Account data that is serialized to JSON and then Base64 encoded into SyncFile.account; the
     * snake_case property names become the JSON keys as written.
     */
    @Serializable
    data class AccountJsonObject(
        val id: Int,
        val first_name: String,
        val last_name: String,
        val email: String,
        val token: String
    )

    /**
     * Expected content of DriveIdentifier.json; only salesChannel is read.
     */
    @Serializable
    data class DriveIdentifierFile(
        val salesChannel: String
    )

    /**
     * Relative path pk_dir/data_dir/drive_sync_file built from string resources; the data file
     * path below differs only in its last part.
     */
    private val driveSyncFilePath = App.appContext.getString(R.string.pk_dir) + File.separator + App.appContext.getString(R.string.data_dir) + File.separator + App.appContext.getString(R.string.drive_sync_file)
    private val driveDataFilePath = App.appContext.getString(R.string.pk_dir) + File.separator + App.appContext.getString(R.string.data_dir) + File.separator + App.appContext.getString(R.string.drive_data_file)

    /**
     * Clears counters and both caches without flushing them, so anything not yet written is
     * dropped.
     */
    fun resetData() {
        filesSaved = 0
        photosSaved = 0
        videosSaved = 0
        othersSaved = 0

        videoSize = 0L
        photoSize = 0L
        otherSize = 0L

        assetsToWriteToDriveDataFile.clear()
        cachedRescanSetForDesktopApp.clear()
    }

    /**
     * Caches the data we need to write to the drive data file and drive_sync_file,
     * flushing both once 50 assets have been collected.
     */
    fun cacheDriveSyncData(usbAsset: UsbAsset) {
        // With no drive connected, the asset is neither queued nor counted toward the 50.
        if (!PKDrive.instance.isDriveConnected()) {
            // no point in writing data to a csv if there's no drive connected
            return
        }

        assetsToWriteToDriveDataFile.add(usbAsset)

        // add the parent directory so we know to scan it on the other side
        usbAsset.parentAsset?.relativeOrFullPath?.let {
            // Example: a parent at "DCIM/Camera" is stored as "/DCIM/Camera", the same
            // leading-slash form used for file paths in the data file.
            cachedRescanSetForDesktopApp.add("/$it")
        }

        // The 50th queued asset triggers both writes. If the data file cannot be obtained, the
        // queue is not cleared, so every later call flushes again.
        if (assetsToWriteToDriveDataFile.size >= 50) {
            writeConcatenatedCsvStringToDriveDataFile()
            writeRescanPathsToSyncFile()
        }
    }

    /**
     * Builds one text block for the whole queue and appends it with a single write; the queue is
     * cleared only when the target file was obtained.
     */
    fun writeConcatenatedCsvStringToDriveDataFile() {
        // build tab-separated lines for all cached assets for writing once
        var concatenatedCsvString = ""

        for (item in assetsToWriteToDriveDataFile) {
            val relativeOrFullPath = item.relativeOrFullPath
            // The second column is filled with randomString(40) for every line.
            val fileHash = randomString(40)
            val fileSize = item.fileSize
            val dateTaken = getFormattedStringFromDate(item.creationTimestamp)
            val dateModified = getFormattedStringFromDate(item.modificationTimestamp)

            // Example: path "DCIM/a.jpg" of 2048 bytes becomes "/DCIM/a.jpg", the random string,
            // "2048" and the two formatted dates, tab separated and ending in a newline.
            val fileText = "/${relativeOrFullPath}\t${fileHash}\t${fileSize}\t${dateTaken}\t${dateModified}\n"

            concatenatedCsvString += fileText
        }

        // The second flag is true here, as in the sync file's get-or-create step, so the file is
        // requested even if it does not exist yet.
        val dataFile =
            UsbAsset.getAssetAtRelativePath(driveDataFilePath, true, false, false)
        if (dataFile != null) {
            writeTextToFile(dataFile.uri, concatenatedCsvString)

            // Reset our cached array after writing our assets to disk
            assetsToWriteToDriveDataFile.clear()
        }
    }

    /**
     * Mode "wa" opens the file for appending, so the text lands after any existing content. Errors
     * are logged and swallowed, so callers cannot tell whether the write happened.
     */
    private fun writeTextToFile(fileUri: Uri, textToWrite: String) {
        var assetFileDescriptor: AssetFileDescriptor? = null
        try {
            assetFileDescriptor =
                App.appContext.contentResolver.openAssetFileDescriptor(fileUri, "wa")!!
            val fileOutputStream = assetFileDescriptor.createOutputStream()
            fileOutputStream.write(textToWrite.toByteArray())
        } catch (e: Exception) {
            logMessage(
                TAG,
                "Error occurred while writing to file. Error: ${e.stackTraceToString()}"
            )
        } finally {
            // Runs even when the open failed, in which case the descriptor is still null and
            // nothing is closed.
            assetFileDescriptor?.close()
        }
    }

    /**
     * Because writeTextToFile appends, the old file is deleted first so the new JSON replaces it
     * rather than following it. The log line is written only when the new file was obtained.
     */
    private fun writeJsonSyncFile(fileJsonObjectString: String, messageForLog: String) {
        // delete old one if exists
        val oldSyncFile =
            UsbAsset.getAssetAtRelativePath(driveSyncFilePath, false, false, false)
        // Skipped when no sync file exists yet.
        oldSyncFile?.deleteThisAsset()

        val newSyncFile =
            UsbAsset.getAssetAtRelativePath(driveSyncFilePath, true, false, false)
        if (newSyncFile != null) {
            writeTextToFile(newSyncFile.uri, fileJsonObjectString)
            logMessage(TAG, messageForLog)
        }
    }

    /**
     * Adds the cached directories of newly imported media files to the list of directories
     * in drive_sync_file that should be marked for re-scanning.
     */
    fun writeRescanPathsToSyncFile() {
        // get the existing file if there is one
        val fullFile = fetchFullSyncFileContents() ?: SyncFile(emptyList(), emptyList(), "")

        // The stored list becomes a set so paths already present are not repeated; a missing list
        // starts as an empty set.
        val existingRescan = (fullFile.rescan as? MutableList<String>)?.toMutableSet() ?: mutableSetOf()
        val beforeSize = existingRescan.size

        // addAll returns false when every cached path was already present, and then nothing is
        // written. Example: stored {"/A"} and cached {"/A","/B"} give true and a size gain of 1.
        if (!existingRescan.addAll(cachedRescanSetForDesktopApp)) {
            logMessage(
                TAG,
                "Skipped updating \"rescan\" array in ${App.appContext.getString(R.string.drive_sync_file)} as file is still up-to-date."
            )
            return
        }
        val sizeDiff = existingRescan.size - beforeSize
        // Only rescan changes; remove and account are written back exactly as read.
        fullFile.rescan = existingRescan.toList()

        val fileJsonObjectString = Json.encodeToString(SyncFile.serializer(), fullFile)
        writeJsonSyncFile(
            fileJsonObjectString,
            "Marked $sizeDiff path(s) for rescanning in ${App.appContext.getString(R.string.drive_sync_file)}"
        )
    }

    /**
     * Adds paths we have removed from the drive to the "remove" array in drive_sync_file.
     */
    fun writeRemovedPathsToSyncFile(newlyRemovedPaths: Set<String>) {
        // Same read, merge and rewrite steps as writeRescanPathsToSyncFile, applied to the remove
        // list.
        val fullFile = fetchFullSyncFileContents() ?: SyncFile(emptyList(), emptyList(), "")

        val existingRemove = (fullFile.remove as? MutableList<String>)?.toMutableSet() ?: mutableSetOf()
        val beforeSize = existingRemove.size

        // No write happens when all given paths are already listed, including when the given set
        // is empty.
        if (!existingRemove.addAll(newlyRemovedPaths)) {
            logMessage(
                TAG,
                "Skipped updating \"remove\" array in ${App.appContext.getString(R.string.drive_sync_file)} as file is still up-to-date."
            )
            return
        }

        val sizeDiff = existingRemove.size - beforeSize

        fullFile.remove = existingRemove.toList()

        val fileJsonObjectString = Json.encodeToString(SyncFile.serializer(), fullFile)
        writeJsonSyncFile(
            fileJsonObjectString,
            "Marked $sizeDiff path(s) for removal in ${App.appContext.getString(R.string.drive_sync_file)}"
        )
    }

    /**
     * Writes the currently logged in account data to the "account" object (base64 encoded) in drive_sync_file.
     */
    fun maybeWriteAccountObjectToSyncFile() {
        // Returns without touching the file when no user id is stored.
        val userIdSafeForSmartCast = prefs.user.id ?: return

        val fullFile = fetchFullSyncFileContents() ?: SyncFile(emptyList(), emptyList(), "")

        val accountObject = AccountJsonObject(
            id = userIdSafeForSmartCast,
            first_name = prefs.user.first_name,
            last_name = prefs.user.last_name,
            email = prefs.user.email,
            token = prefs.userToken
        )

        // NO_WRAP keeps the Base64 text on one line, so it can be compared as a plain string with
        // the stored value below.
        val accountObjectString =
            Json.encodeToString(AccountJsonObject.serializer(), accountObject).let {
                Base64.encodeToString(
                    it.toByteArray(),
                    Base64.NO_WRAP
                )
            }

        // Check if the account object in the fullFile matches the current user's account data
        if (fullFile.account == accountObjectString) {
            logMessage(
                TAG,
                "Skipped updating \"account\" object in ${App.appContext.getString(R.string.drive_sync_file)} as file is still up-to-date."
            )
            return
        }

        // If not matching, update the account object
        fullFile.account = accountObjectString

        val fileJsonObjectString = Json.encodeToString(SyncFile.serializer(), fullFile)
        writeJsonSyncFile(
            fileJsonObjectString,
            "Wrote new \"account\" object to ${App.appContext.getString(R.string.drive_sync_file)}"
        )
    }

    /**
     * Fetches the contents of drive_sync_file as a [SyncFile] object.
     */
    private fun fetchFullSyncFileContents(): SyncFile? {
        // Stays null after a missing read, an empty file or a read or decode error; callers then
        // start from an empty SyncFile.
        var retVal: SyncFile? = null

        val syncFileWrapped =
            UsbAsset.getAssetAtRelativePath(driveSyncFilePath, false, false, false)
        // A missing sync file means this is its first use on the drive, so a marker line is
        // appended to the data file first.
        if (syncFileWrapped == null) {
            // let the desktop app know that events were tracked after the fact of drive_data.txt
            val dataFileWrapped = UsbAsset.getAssetAtRelativePath(
                driveDataFilePath,
                true,
                false,
                false
            )
            if (dataFileWrapped != null) {
                val notifyDesktopAppMessage =
                    "#[v5_deprecated] The following changes have been tracked in drive_sync_file"
                writeTextToFile(dataFileWrapped.uri, notifyDesktopAppMessage)
            }
        }

        // Get (or create) the sync file and read its contents
        val asset = UsbAsset.getAssetAtRelativePath(driveSyncFilePath, true, false, false)
        if (asset != null) {
            var inputStream: InputStream? = null
            try {
                // The non-null assertion throws inside try if no stream opens; the catch logs the
                // error and the method returns null.
                inputStream = App.appContext.contentResolver.openInputStream(asset.uri)!!
                val syncFileJsonString =
                    inputStream.bufferedReader().use(BufferedReader::readText)
                if (syncFileJsonString.isNotEmpty()) { // An empty drive_sync_file is skipped
                    // Malformed JSON throws here and lands in the same catch, so a corrupt file is
                    // treated like an empty one and may be replaced on the next write.
                    retVal = Json.decodeFromString(SyncFile.serializer(), syncFileJsonString)
                }
            } catch (e: Throwable) {
                logMessage(TAG, "Error reading from drive_sync_file: ${e.stackTraceToString()}")
            } finally {
                inputStream?.close()
            }
        }

        return retVal
    }

    /**
     * Reads the sales channel from DriveIdentifier.json on the drive, or returns null if it can't be read.
     */
    fun fetchSalesChannelFromDrive(): String? {
        // Null unless the file exists and decodes; every failure path either logs or returns null.
        var retVal: String? = null

        val filePath =
            App.appContext.getString(R.string.pk_dir) + File.separator + App.appContext.getString(R.string.data_dir) + File.separator + "DriveIdentifier.json"
        // The second flag is false, so the identifier file is only looked up, never created.
        val asset = UsbAsset.getAssetAtRelativePath(filePath, false, false, false)
        if (asset != null) {
            var assetFileDescriptor: AssetFileDescriptor? = null
            var fileInputStream: FileInputStream? = null
            try {
                assetFileDescriptor = App.appContext.contentResolver.openAssetFileDescriptor(
                    asset.uri,
                    "r"
                )
                // Returns early; the finally block still runs and has nothing to close.
                if (assetFileDescriptor == null) return null
                fileInputStream = assetFileDescriptor.createInputStream()
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                val driveIdFile = String(readBytesFromInputStream(fileInputStream!!))

                retVal = Json.decodeFromString(DriveIdentifierFile.serializer(), driveIdFile).salesChannel
            } catch (t: Throwable) {
                logMessage(
                    "LogTools",
                    "Error parsing JSON for DriveIdentifier: ${t.stackTraceToString()}"
                )
            } finally {
                // Close failures are logged rather than thrown, so they cannot replace the value
                // already in retVal.
                try {
                    assetFileDescriptor?.close()
                    fileInputStream?.close()
                } catch (t: Throwable) {
                    logMessage(
                        "LogTools",
                        "Error closing file descriptor for DriveIdentifier: ${t.stackTraceToString()}"
                    )
                }
            }
        }

        return retVal
    }
}
