/*
 * Keeps the library's persistent settings in one private SharedPreferences file named by
 * Constants.PREFS_NAME. It also keeps two append-only text files in app-private storage, one for
 * restored album names and one for drives. Each property reads its key on every access, with a
 * fixed default, and writes through apply. Nothing is cached in the object, so separate instances
 * always see the same values. The saved backup selections, the saved backup type and the last
 * backup date form one group: resetSavedData clears it and getSavedFileCount totals the
 * selections.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.Context

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.api.model.User
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.utils.Constants.DefaultSupportedBackupType

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class Preferences(context: Context) {

    /**
     * Opened in private mode. Tooltips opens the same file, so key strings in both classes share
     * one namespace and must not collide.
     */
    private val prefs =  context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Setting each saved set and the backup type to null removes their keys, because
     * SharedPreferences treats a null put as a remove. Writing 0 makes getLastBackupDate read the
     * same as when no date was ever stored.
     */
    fun resetSavedData() {
        savedBackupType = null
        savedContactsForBackup = null
        savedPhotosForBackup = null
        savedVideosForBackup = null
        savedAudiosForBackup = null
        savedDocumentsForBackup = null
        setLastBackupDate(0L)
    }

    /**
     * Sums the sizes of the five saved selections, counting a missing set as zero, and counts
     * contacts as files too. For example, 3 saved photos, no video key and 2 contacts give 5.
     */
    fun getSavedFileCount(): Int {
        var fileCount = 0
        fileCount += savedPhotosForBackup?.size ?: 0
        fileCount += savedVideosForBackup?.size ?: 0
        fileCount += savedAudiosForBackup?.size ?: 0
        fileCount += savedDocumentsForBackup?.size ?: 0
        fileCount += savedContactsForBackup?.size ?: 0

        return fileCount
    }

    /**
     * ***********************************
     * DATA STORED TO FILES ON DEVICE
     * ***********************************
     */

    /**
     * Returns a list of album names that have been restored to the device.
     * @return [ArrayList] of [String]s
     */
    fun getRestoredAlbums(): ArrayList<String> {
        return getArrayListForFile("restoredAlbums.txt")
    }

    /**
     * Write an album name that has been restored to the device
     *
     * @param albumName: [String] name of the album that has been restored
     */
    fun saveRestoredAlbum(albumName: String) {
        writeDataToFile(albumName, "restoredAlbums.txt")
    }

    /**
     * Returns a list of drives that have been backed up to.
     * @return [ArrayList] of [String]s
     */
    fun getDrivesBackedUpTo(): ArrayList<String> {
        return getArrayListForFile("devices.txt")
    }

    /**
     * Write the name of a drive that has been backed up to
     *
     * @param drive: [String] name of the drive that has been backed up to
     */
    fun saveDrive(drive: String) {
        writeDataToFile(drive, "devices.txt")
    }

    private fun getArrayListForFile(fileName: String): ArrayList<String> {
        val list = ArrayList<String>()
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null

        // Any exception ends the reading and the lines read so far are returned. A file that does
        // not exist yet, before its first save, therefore yields an empty list.
        try {
            // Files are opened through PictureKeeperConnect.mContext, not the context given to the
            // constructor, so that context must be set before any file method runs. openFileInput
            // looks only in the app's private files directory.
            inputStream = PictureKeeperConnect.mContext.openFileInput(fileName)
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)
            var line: String? = bufferedReader.readLine()
            while (line != null) {
                // Lines are lowercased on read as well as on write. An entry saved twice appears
                // twice, since nothing drops duplicates.
                list.add(line.toLowerCase())
                line = bufferedReader.readLine()
            }

        } catch (e: Exception) {
        } finally {
            // Close failures are only printed and do not change the returned list.
            try {
                inputStream?.close()
                inputStreamReader?.close()
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return list
    }

    private fun writeDataToFile(data: String?, fileName: String) {
        var outputStreamWriter: OutputStreamWriter? = null

        try {
            // MODE_APPEND creates the file when absent and otherwise adds to its end, so each call
            // adds one entry and keeps the earlier ones.
            outputStreamWriter = OutputStreamWriter(PictureKeeperConnect.mContext.openFileOutput(fileName, Context.MODE_APPEND))
            // Each entry ends with \r\n, which readLine treats as one line break, so entries read
            // back without it. For example, saveDrive("MyDrive") followed by getDrivesBackedUpTo()
            // returns ["mydrive"]. A name containing a line break would come back as several
            // entries.
            outputStreamWriter.write("${(data as String).toLowerCase()}\r\n")
            outputStreamWriter.close()
        } catch (e: IOException) {
        } finally {
            try {
                // Runs after the close above as well, which matters when write throws and the
                // writer is still open.
                outputStreamWriter?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * ***********************************
     * SHARED PREFERENCES GETTERS + SETTERS
     * ***********************************
     */
    fun updateLastBackupDate() {
        // Stores wall-clock time in epoch milliseconds under the key that getLastBackupDate and
        // setLastBackupDate share.
        prefs.edit().putLong("PREFS_LAST_BACKUP", System.currentTimeMillis()).apply()
    }
    fun getLastBackupDate() : Long {
        // Returns 0 when no date is stored, which is also the value resetSavedData writes.
        return prefs.getLong("PREFS_LAST_BACKUP", 0L)
    }
    fun setLastBackupDate(lastDate : Long) {
        prefs.edit().putLong("PREFS_LAST_BACKUP", lastDate).apply()
    }
    fun logoutUser() {
        // Each removal is a separate edit. apply updates the in-memory values at once and writes
        // to disk in the background, so reads right after this call already see the removals. The
        // birthday key is left in place.
        prefs.edit().remove(Constants.PREFS_EMAIL).apply()
        prefs.edit().remove(Constants.PREFS_FIRST_NAME).apply()
        prefs.edit().remove(Constants.PREFS_LAST_NAME).apply()
        prefs.edit().remove("password").apply()
        prefs.edit().remove("PREFS_TOKEN").apply()
        // isUserLoggedIn reads this "signedIn" key.
        prefs.edit().putBoolean("signedIn", false).apply()
    }

    fun setOneSignalId(id: String) {
        prefs.edit().putString("PREFS_OS_PLAYER_ID", id).apply()
    }

    fun getOneSignalId(): String {
        // Returns an empty string, never null, when no id has been stored.
        return prefs.getString("PREFS_OS_PLAYER_ID", "") ?: ""
    }

    fun getUseAsyncHttpServer(): Boolean {
        return prefs.getBoolean("PREFS_NANO_HTTP", false)
    }

    fun setUseAsyncHttpServer(set: Boolean) {
        prefs.edit().putBoolean("PREFS_NANO_HTTP", set).apply()
    }

    /**
     * Each field reads its own key, and a missing key becomes an empty string, so a user never
     * saved comes back with four empty fields. The setter writes the four keys in separate edits.
     */
    var user: User
        get() = User(prefs.getString(Constants.PREFS_EMAIL, "") ?: "",
                prefs.getString(Constants.PREFS_FIRST_NAME, "") ?: "",
                prefs.getString(Constants.PREFS_LAST_NAME, "") ?: "",
                prefs.getString(Constants.PREFS_BIRTHDAY, "") ?: "")
        set(value) {
            prefs.edit().putString(Constants.PREFS_EMAIL, value.email).apply()
            prefs.edit().putString(Constants.PREFS_FIRST_NAME, value.first_name).apply()
            prefs.edit().putString(Constants.PREFS_LAST_NAME, value.last_name).apply()
            prefs.edit().putString(Constants.PREFS_BIRTHDAY, value.birthday).apply()
        }

    var prominentDisclosureAccepted: Boolean
        set(isAccepted) = prefs.edit().putBoolean("PREFS_PROMINENT_DISCLOSURE_ACCEPTED", isAccepted).apply()
        get() = prefs.getBoolean("PREFS_PROMINENT_DISCLOSURE_ACCEPTED", false)


    var prominentAgreementAccepted: Boolean
        set(isAccepted) = prefs.edit().putBoolean("PREFS_PROMINENT_AGREEMENT_ACCEPTED", isAccepted).apply()
        get() = prefs.getBoolean("PREFS_PROMINENT_AGREEMENT_ACCEPTED", false)

    var birthdayPrompts: Int
        set(count) = prefs.edit().putInt("PREFS_BIRTHDAY_PROMPTS", count).apply()
        get() = prefs.getInt("PREFS_BIRTHDAY_PROMPTS", 0)

    /**
     * Stored under its own key, apart from the "signedIn" key that isUserLoggedIn uses. Unset, it
     * reads true, as the shared key did for every signed-in user.
     */
    var showBirthdayPrompt: Boolean
        set(doSendPush) = prefs.edit().putBoolean("PREFS_SHOW_BIRTHDAY_PROMPT", doSendPush).apply()
        get() = prefs.getBoolean("PREFS_SHOW_BIRTHDAY_PROMPT", true)

    /**
     * Kept under the plain key "password", which logoutUser removes along with the token.
     */
    var password: String
        set(password) = prefs.edit().putString("password", password).apply()
        get() = prefs.getString("password", "") ?: ""

    /**
     * Reads false when unset. logoutUser writes false to this same key.
     */
    var isUserLoggedIn: Boolean
        set(enabled) = prefs.edit().putBoolean("signedIn", enabled).apply()
        get() = prefs.getBoolean("signedIn", false)

    var token: String
        set(token) = prefs.edit().putString("PREFS_TOKEN", token).apply()
        get() = prefs.getString("PREFS_TOKEN", "") ?: ""

    var isAllUsbPurchased: Boolean
        set(isAllUsbPurchased) = prefs.edit().putBoolean("isAllUsbUnlocked", isAllUsbPurchased).apply()
        get() = prefs.getBoolean("isAllUsbUnlocked", false)

    var safPermissionAttempts: Int
        set(attempts) {
            prefs.edit().putInt("PREFS_SAF_PERMISSION_ATTEMPTS", attempts).apply()
        }
        get() = prefs.getInt("PREFS_SAF_PERMISSION_ATTEMPTS", 0)

    /**
     * Reads an empty string rather than null when unset.
     */
    var persistableUri: String
        set(persistable) = prefs.edit().putString("URI", persistable).apply()
        get() = prefs.getString("URI", "") ?: ""

    /**
     * Reads -1 when unset, which no recorded size can be, so callers can tell it apart from a
     * stored 0.
     */
    var lastRecordedDriveSize: Long
        set(size) = prefs.edit().putLong("PREFS_DRIVE_SIZE", size).apply()
        get() = prefs.getLong("PREFS_DRIVE_SIZE", -1L)

    var lastRecordedDriveFreeSpace: Long
        set(freeSpace) = prefs.edit().putLong("PREFS_DRIVE_FREE_SPACE", freeSpace).apply()
        get() = prefs.getLong("PREFS_DRIVE_FREE_SPACE", -1L)

    /**
     * Reads the text "Unknown" when unset, not an empty string.
     */
    var lastRecordedSerialNumber: String
        set(serial) = prefs.edit().putString("PREFS_DRIVE_SERIAL_NUMBER", serial).apply()
        get() = prefs.getString("PREFS_DRIVE_SERIAL_NUMBER", "Unknown") ?: "Unknown"

    /**
     * Stored as the enum's toString text and parsed back by toDefaultSupportedBackupType. The
     * default passed to getString is UNKNOWN's text, so the result is non-null when the key is
     * unset and the !! does not throw then.
     */
    var defaultSupportedBackupType: DefaultSupportedBackupType
        set(backupType) = prefs.edit().putString("defaultSupportedBackupType", backupType.toString()).apply()
        get() = DefaultSupportedBackupType.toDefaultSupportedBackupType(prefs.getString("defaultSupportedBackupType", DefaultSupportedBackupType.UNKNOWN.toString())!!)

    var wasDriveDetected: Boolean
        set(wasDetected) = prefs.edit().putBoolean("PREFS_WAS_DRIVE_DETECTED", wasDetected).apply()
        get() = prefs.getBoolean("PREFS_WAS_DRIVE_DETECTED", false)

    var isVideoBackupEnabled: Boolean
        get() = prefs.getBoolean("doSendVideo", false)
        set(enabled) = prefs.edit().putBoolean("doSendVideo", enabled).apply()

    var isContactBackupEnabled: Boolean
        get() = prefs.getBoolean("doSendDocuments", false)
        set(enabled) = prefs.edit().putBoolean("doSendDocuments", enabled).apply()

    var isDocumentBackupEnabled: Boolean
        get() = prefs.getBoolean("doSendContacts", false)
        set(enabled) = prefs.edit().putBoolean("doSendContacts", enabled).apply()

    var isMusicBackupEnabled: Boolean
        get() = prefs.getBoolean("doSendAudios", false)
        set(enabled) = prefs.edit().putBoolean("doSendAudios", enabled).apply()

    /**
     * Among the per-type backup switches, photos are the only ones that read true when unset;
     * video, contact, document and music read false.
     */
    var isPhotoBackupEnabled: Boolean
        get() = prefs.getBoolean("PREFS_PHOTO_BACKUP", true)
        set(enabled) = prefs.edit().putBoolean("PREFS_PHOTO_BACKUP", enabled).apply()


    /**
     * While the key is unset, the default is recomputed from Tools.isChromeOS on each read. Once a
     * value is set, the stored value is returned instead.
     */
    var isGooglePhotoBackupEnabled: Boolean
        get() = prefs.getBoolean("PREFS_GOOGLE_PHOTOS_BACKUP", Tools.isChromeOS())
        set(enabled) = prefs.edit().putBoolean("PREFS_GOOGLE_PHOTOS_BACKUP", enabled).apply()

    var isSAFEnabled: Boolean
        get() = prefs.getBoolean("backupOverSAF", false)
        set(enabled) {
            // When the default backup type is OTG, any value is stored as false, so setting true
            // reads back false. The type is checked only at the time of the set, so changing the
            // type later does not rewrite this flag.
            if (defaultSupportedBackupType != DefaultSupportedBackupType.OTG) {
                prefs.edit().putBoolean("backupOverSAF", enabled).apply()
            } else {
                prefs.edit().putBoolean("backupOverSAF", false).apply()
            }
        }

    var isAppRated: Boolean
        get() = prefs.getBoolean("PREFS_APP_RATED", false)
        set(enabled) = prefs.edit().putBoolean("PREFS_APP_RATED", enabled).apply()

    var didUserBackupManually: Boolean
        get() = prefs.getBoolean("PREFS_MANUAL_BACKUP", false)
        set(enabled) = prefs.edit().putBoolean("PREFS_MANUAL_BACKUP", enabled).apply()

    var isCloneBackupEnabled: Boolean
        get() = prefs.getBoolean("PREFS_CLONE_BACKUP", false)
        set(enabled) = prefs.edit().putBoolean("PREFS_CLONE_BACKUP", enabled).apply()

    var isAdvancedPhotoPickerEnabled: Boolean
        get() = prefs.getBoolean("PREFS_ADVANCED_PHOTO_PICKER", false)
        set(enabled) = prefs.edit().putBoolean("PREFS_ADVANCED_PHOTO_PICKER", enabled).apply()

    /**
     * Returns the stored set, or null when none is saved. The returned instance must not be
     * modified in place; assign a new set to change what is stored.
     */
    var savedPhotosForBackup: MutableSet<String>?
        get() = prefs.getStringSet("PREFS_SAVED_PHOTOS", null)
        set(setOfPhotos) = prefs.edit().putStringSet("PREFS_SAVED_PHOTOS", setOfPhotos).apply()

    var savedVideosForBackup: MutableSet<String>?
        get() = prefs.getStringSet("PREFS_SAVED_VIDEOS", null)
        set(setOfVideos) = prefs.edit().putStringSet("PREFS_SAVED_VIDEOS", setOfVideos).apply()

    var savedAudiosForBackup: MutableSet<String>?
        get() = prefs.getStringSet("PREFS_SAVED_AUDIOS", null)
        set(setOfAudios) = prefs.edit().putStringSet("PREFS_SAVED_AUDIOS", setOfAudios).apply()

    var savedDocumentsForBackup: MutableSet<String>?
        get() = prefs.getStringSet("PREFS_SAVED_DOCUMENTS", null)
        set(setOfDocuments) = prefs.edit().putStringSet("PREFS_SAVED_DOCUMENTS", setOfDocuments).apply()

    var savedContactsForBackup: MutableSet<String>?
        get() = prefs.getStringSet("PREFS_SAVED_CONTACTS", null)
        set(setOfContacts) = prefs.edit().putStringSet("PREFS_SAVED_CONTACTS", setOfContacts).apply()

    /**
     * Only the texts "incremental" and "select" map to types; any other stored text, or no key,
     * gives null.
     */
    var savedBackupType: BackupData.BackupType?
        get() = when (prefs.getString("PREFS_SAVED_BACKUP_TYPE", null)) {
            "incremental" -> BackupData.BackupType.INCREMENTAL
            "select" -> BackupData.BackupType.SELECT_FILES
            else -> null
        }
        set(backupType) {
            // Any other type, including null, maps to a null string. putString with null removes
            // the key, so the getter then returns null.
            prefs.edit().putString("PREFS_SAVED_BACKUP_TYPE", when (backupType) {
                BackupData.BackupType.INCREMENTAL -> "incremental"
                BackupData.BackupType.SELECT_FILES -> "select"
                else -> null
            }).apply()
        }
}
