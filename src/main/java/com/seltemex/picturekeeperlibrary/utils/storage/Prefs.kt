/*
 * Exposes the app's persisted settings as typed Kotlin properties backed by a private
 * SharedPreferences file. Each getter reads one key and falls back to a default when the key was
 * never written. Setters write through apply(), which updates the in-memory map at once and saves
 * to disk later, so a read right after a write already sees the new value. numberOfAppLaunches
 * instead uses a separately named preferences file, and devicesPreviouslyUsedForBackupsList reads
 * a plain text file from app-internal storage. Some getters also mix in runtime state (test mode,
 * a permission check, module checks), and the show…Tooltip getters clear their own flag when read.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.seltemex.picturekeeperlibrary.network.pkcApi.model.User
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.DefaultFileSystem
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAnyPkModule
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.isPictureKeeperConnect
import com.seltemex.picturekeeperlibrary.utils.isUbChromebook
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class Prefs(context: Context) {

    /**
     * Persisted as a single boolean under PREFS_USER_SELECTED_PRODUCT, so the enum value is
     * rebuilt by the userSelectedProduct getter from that boolean plus the module checks;
     * NONE_SELECTED is only ever returned while the key is absent.
     */
    enum class UserSelectedProduct  {
        PKC, PK_PRO_SSD, UB_SSD, UB_4_IN_1, NONE_SELECTED
    }

    /**
     * Opened once per Prefs instance from the constructor's context; every property here except
     * numberOfAppLaunches and devicesPreviouslyUsedForBackupsList reads and writes through it.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Clears the email, both names and the token, then lowers the signed-in flag; the stored user
     * id and birthday stay, so the user getter still returns them after logout.
     */
    fun logOutUser() {
        prefs.edit().remove(PREFS_EMAIL).apply()
        prefs.edit().remove(PREFS_FIRST_NAME).apply()
        prefs.edit().remove(PREFS_LAST_NAME).apply()
        prefs.edit().remove(PREFS_USER_TOKEN).apply()
        isUserLoggedIn = false
    }

    var user: User
    get() {
        // -1 is the "absent" sentinel, so a stored id of -1 also comes back as null.
        val intVal = prefs.getInt(PREFS_USER_ID, -1)
        val userId: Int? = if (intVal == -1) null else intVal
        val email = prefs.getString(PREFS_EMAIL, "") ?: ""
        val firstName = prefs.getString(PREFS_FIRST_NAME, "") ?: ""
        val lastName = prefs.getString(PREFS_LAST_NAME, "") ?: ""
        val birthday = prefs.getString(PREFS_BIRTHDAY, "") ?: ""

        return User(userId, email, firstName, lastName, birthday)
    }

    set(user) {
        // A User whose id is null skips this write, so any previously stored id remains rather
        // than being cleared.
        user.id?.let {
            prefs.edit().putInt(PREFS_USER_ID, it.toInt()).apply()
        }
        prefs.edit().putString(PREFS_EMAIL, user.email).apply()
        prefs.edit().putString(PREFS_FIRST_NAME, user.first_name).apply()
        prefs.edit().putString(PREFS_LAST_NAME, user.last_name).apply()
        prefs.edit().putString(PREFS_BIRTHDAY, user.birthday).apply()
    }

    var userToken: String
    get() = prefs.getString(PREFS_USER_TOKEN, "") ?: ""
    set(value) { prefs.edit().putString(PREFS_USER_TOKEN, value).apply() }

    var usersDetectedFileSystemWasReset: Boolean
    get() = prefs.getBoolean(PREFS_USERS_DETECTED_FILESYSTEM_WAS_RESET, false)
    set(value) { prefs.edit().putBoolean(PREFS_USERS_DETECTED_FILESYSTEM_WAS_RESET, value).apply() }

    /**
     * Reads and writes the "PKSettings" file through App.appContext, not the prefs field above, so
     * this counter is not in PREFS_NAME. Before the first write it reports 1.
     */
    var numberOfAppLaunches: Int
    get() {
        val context = App.appContext
        val prefs = context.getSharedPreferences("PKSettings", Context.MODE_PRIVATE)
        return prefs.getInt(PREFS_NUM_LAUNCHES, 1)
    }
    set(value: Int) {
        val context = App.appContext
        val prefs = context.getSharedPreferences("PKSettings", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt(PREFS_NUM_LAUNCHES, value)
        editor.apply()
    }

    var prominentAgreementAccepted: Boolean
    get() = prefs.getBoolean(PREFS_PROMINENT_AGREEMENT_ACCEPTED, false)
    set(value) { prefs.edit().putBoolean(PREFS_PROMINENT_AGREEMENT_ACCEPTED, value).apply() }

    var isUserLoggedIn: Boolean
        get() = prefs.getBoolean(PREFS_SIGNED_IN, false)
        set(value) {
            prefs.edit().putBoolean(PREFS_SIGNED_IN, value).apply()
        }

    /**
     * Delegates to isUserLoggedIn through a property reference. The setter gets its own JVM name
     * because both properties would otherwise compile to a setter named setUserLoggedIn, which is
     * a signature clash.
     */
    @set:JvmName("setUserLoggedInFlag")
    var userLoggedIn by this::isUserLoggedIn

    /**
     * When never written, the result follows appIsInTestMode, so test builds report true until
     * something stores a value.
     */
    var isUnofficialUsbDriveAllowed: Boolean
        get() = prefs.getBoolean(PREFS_ALL_USB_PURCHASED, appIsInTestMode)
        set(value) {
            prefs.edit().putBoolean(PREFS_ALL_USB_PURCHASED, value).apply()
        }

    var lastRecordedPersistableUri: String
        get() = prefs.getString(PREFS_PERSISTABLE_URI, "") ?: ""
        set(value) {
            prefs.edit().putString(PREFS_PERSISTABLE_URI, value).apply()
        }

    /**
     * An absent key reads as an empty set rather than null. The setter stores whatever set it is
     * given under one key.
     */
    var persistableUriSet: Set<String>
        get() = prefs.getStringSet(PREFS_PERSISTABLE_URI_LIST, null) ?: setOf()
        set(value) { prefs.edit().putStringSet(PREFS_PERSISTABLE_URI_LIST, value).apply() }

    /**
     * -1 means no free-space figure has been recorded yet; the capacity property below uses the
     * same sentinel.
     */
    var lastRecordedDriveFreeSpace: Long
    get() = prefs.getLong(PREFS_DRIVE_FREE_SPACE, -1L)
    set(value) { prefs.edit().putLong(PREFS_DRIVE_FREE_SPACE, value).apply() }

    var lastRecordedDriveCapacity: Long
    get() = prefs.getLong(PREFS_DRIVE_SIZE, -1L)
    set(value) { prefs.edit().putLong(PREFS_DRIVE_SIZE, value).apply() }

    /**
     * "Never found" is returned until a serial number is first written.
     */
    var lastRecordedDriveSerialNumber: String
    get() = prefs.getString(PREFS_DRIVE_SERIAL_NUMBER, "Never found") ?: "Never found"
    set(value) { prefs.edit().putString(PREFS_DRIVE_SERIAL_NUMBER, value).apply() }

    /**
     * Reads "Never found" when the key is unset, the same text the serial-number property uses.
     */
    var lastRecordedDriveUuid: String
    get() = prefs.getString(PREFS_DRIVE_UUID, "Never found") ?: ""
    set(value) { prefs.edit().putString(PREFS_DRIVE_UUID, value).apply() }

    /**
     * Shares the "Never found" default for an unset key.
     */
    var lastSelectedDriveName: String
    get() = prefs.getString(PREFS_LAST_VALID_DRIVE_NAME, "Never found") ?: ""
    set(value) { prefs.edit().putString(PREFS_LAST_VALID_DRIVE_NAME, value).apply() }

    var validDetectedDriveUuidSet: Set<String>
    get() = prefs.getStringSet(PREFS_VALID_DETECTED_DRIVE_UUID_SET, null) ?: setOf()
    set(value) { prefs.edit().putStringSet(PREFS_VALID_DETECTED_DRIVE_UUID_SET, value).apply() }

    var lastRecordedFileCountsInBackupsDirectory: String
    get() = prefs.getString(PREFS_LAST_FILE_COUNTS, "Unknown") ?: "Unknown"
    set(value) { prefs.edit().putString(PREFS_LAST_FILE_COUNTS, value).apply() }

    /**
     * Unlike the other set properties this one stays nullable: it returns null when nothing was
     * stored, and callers must handle that.
     */
    var removableDriveNamesDetectedList: Set<String>?
    get() = prefs.getStringSet(PREFS_REMOVABLE_DRIVES_DETECTED_LIST, null)
    set(value) { prefs.edit().putStringSet(PREFS_REMOVABLE_DRIVES_DETECTED_LIST, value).apply() }

    /**
     * The enum is stored by its toString() text and restored with valueOf, so the round trip
     * relies on toString returning the constant's name.
     */
    var defaultFileSystem: DefaultFileSystem
    get() {
        val name = prefs.getString(
            PREFS_DEFAULT_FILE_SYSTEM,
            DefaultFileSystem.UNKNOWN.toString()
        )
        // Any stored text that matches no constant makes valueOf throw; the throw is caught and
        // yields UNKNOWN. For example, a leftover "FOO" reads back as UNKNOWN.
        return try {
            DefaultFileSystem.valueOf(name!!)
        } catch (t: Throwable) {
            DefaultFileSystem.UNKNOWN
        }
    }
    set(backupType: DefaultFileSystem) {
        prefs.edit().putString(PREFS_DEFAULT_FILE_SYSTEM, backupType.toString()).apply()
    }

    var hasValidDriveEverSuccessfullyConnected: Boolean
    get() = prefs.getBoolean(PREFS_HAS_DRIVE_EVER_SUCCESSFULLY_CONNECTED, false)
    set(value) { prefs.edit().putBoolean(PREFS_HAS_DRIVE_EVER_SUCCESSFULLY_CONNECTED, value).apply() }

    var isLastInsertedDriveValid: Boolean
    get() = prefs.getBoolean(PREFS_IS_LIST_INSERTED_DRIVE_VALID, false)
    set(value) { prefs.edit().putBoolean(PREFS_IS_LIST_INSERTED_DRIVE_VALID, value).apply() }

    var lastDriveVidAndPidInHex: String
    get() = prefs.getString(PREFS_LAST_DRIVE_VID_AND_PID, "Unknown")!!
    set(value) { prefs.edit().putString(PREFS_LAST_DRIVE_VID_AND_PID, value).apply() }

    /**
     * Plain counter with a default of 0. Incrementing it is a read-then-write done by the caller,
     * so two callers doing this at once can lose a count.
     */
    var prematureDriveDisconnectCount: Int
    get() = prefs.getInt(PREMATURE_DRIVE_DISCONNECT_COUNT, 0)
    set(value) { prefs.edit().putInt(PREMATURE_DRIVE_DISCONNECT_COUNT, value).apply() }

    /**
     * This timestamp and the two below use -1 to mean that event has not been recorded.
     */
    var persistedLastDriveDetectedTimestamp: Long
    get() = prefs.getLong(PREFS_PERSISTED_LAST_DRIVE_DETECTED_TIMESTAMP, -1)
    set(value) { prefs.edit().putLong(PREFS_PERSISTED_LAST_DRIVE_DETECTED_TIMESTAMP, value).apply() }


    var persistedLastDriveConnectedTimestamp: Long
    get() = prefs.getLong(PREFS_PERSISTED_LAST_DRIVE_CONNECTED_TIMESTAMP, -1)
    set(value) { prefs.edit().putLong(PREFS_PERSISTED_LAST_DRIVE_CONNECTED_TIMESTAMP, value).apply() }

    var persistedLastDriveDisconnectedTimestamp: Long
    get() = prefs.getLong(PREFS_PERSISTED_LAST_DRIVE_DISCONNECTED_TIMESTAMP, -1)
    set(value) { prefs.edit().putLong(PREFS_PERSISTED_LAST_DRIVE_DISCONNECTED_TIMESTAMP, value).apply() }

    var lastSafPermissionPromptResult: String
    get() = prefs.getString(PREFS_LAST_SAF_PERMISSION_PROMPT_RESULT, "Never prompted")!!
    set(value) { prefs.edit().putString(PREFS_LAST_SAF_PERMISSION_PROMPT_RESULT, value).apply() }

    /**
     * Photo, video and music backup default to on; documents default to the isUbChromebook()
     * result; contacts default to off.
     */
    var isPhotoBackupEnabled: Boolean
    get() = prefs.getBoolean(PREFS_PHOTO_BACKUP, true)
    set(value) { prefs.edit().putBoolean(PREFS_PHOTO_BACKUP, value).apply() }

    var isVideoBackupEnabled: Boolean
    get() = prefs.getBoolean(PREFS_VIDEO_BACKUP, true)
    set(value) { prefs.edit().putBoolean(PREFS_VIDEO_BACKUP, value).apply() }

    var isDocumentBackupEnabled: Boolean
    get() = prefs.getBoolean(PREFS_DOCUMENTS_BACKUP, isUbChromebook())
    set(value) { prefs.edit().putBoolean(PREFS_DOCUMENTS_BACKUP, value).apply() }

    var isMusicBackupEnabled: Boolean
    get() = prefs.getBoolean(PREFS_MUSIC_BACKUP, true)
    set(value) { prefs.edit().putBoolean(PREFS_MUSIC_BACKUP, value).apply() }

    /**
     * True only when the stored flag is set and READ_CONTACTS is currently granted. Storing true
     * while the permission is denied therefore still reads back false until the permission is
     * granted.
     */
    var isContactsBackupEnabled: Boolean
    get() = prefs.getBoolean(PREFS_CONTACTS_BACKUP, false) &&
            ContextCompat.checkSelfPermission(App.appContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    set(value) { prefs.edit().putBoolean(PREFS_CONTACTS_BACKUP, value).apply() }

    var isConnectedToGooglePhotos: Boolean
    get() = prefs.getBoolean(PREFS_GOOGLE_PHOTOS_BACKUP, false)
    set(value) { prefs.edit().putBoolean(PREFS_GOOGLE_PHOTOS_BACKUP, value).apply() }

    var showMovementDetectedDialog: Boolean
    get() = prefs.getBoolean(PREFS_SHOW_MOVEMENT_DETECTED_DIALOG, true)
    set(value) { prefs.edit().putBoolean(PREFS_SHOW_MOVEMENT_DETECTED_DIALOG, value).apply() }

    var incidencesOfMovementDetectedDuringBackup: Int
    get() = prefs.getInt(PREFS_INCIDENCES_OF_MOVEMENT_DETECTED_DURING_BACKUP, 0)
    set(value) { prefs.edit().putInt(PREFS_INCIDENCES_OF_MOVEMENT_DETECTED_DURING_BACKUP, value).apply() }

    var lastGoogleAccountEmailUsed: String
    get() = prefs.getString(PREFS_LAST_GOOGLE_ACCOUNT_EMAIL_USED, "")!!
    set(value) { prefs.edit().putString(PREFS_LAST_GOOGLE_ACCOUNT_EMAIL_USED, value).apply() }

    var lastGoogleProfilePictureUrlUsed: String
    get() = prefs.getString(PREFS_LAST_GOOGLE_PROFILE_PICTURE_URL_USED, "")!!
    set(value) { prefs.edit().putString(PREFS_LAST_GOOGLE_PROFILE_PICTURE_URL_USED, value).apply() }

    var backupsAttemptedCount: Int
    get() = prefs.getInt(PREFS_BACKUPS_ATTEMPTED_COUNT, 0)
    set(value) { prefs.edit().putInt(PREFS_BACKUPS_ATTEMPTED_COUNT, value).apply() }

    /**
     * Read-once flag: the first read returns true (default) and at once stores false, so later
     * reads return false. Setting it to true re-arms a single further true read.
     */
    var showStartBackupTooltip: Boolean
    get() {
        val returnValue = prefs.getBoolean(TOOLTIPS_SHOW_START_BACKUP, true)
        prefs.edit().putBoolean(TOOLTIPS_SHOW_START_BACKUP, false).apply()
        return returnValue
    }
    set(value) { prefs.edit().putBoolean(TOOLTIPS_SHOW_START_BACKUP, value).apply() }


    /**
     * Same read-once behaviour as showStartBackupTooltip, under its own key.
     */
    var showSelectFilesSelectFolderTooltip: Boolean
    get() {
        val returnValue = prefs.getBoolean(TOOLTIPS_SELECT_FILES_SELECT_FOLDER, true)
        prefs.edit().putBoolean(TOOLTIPS_SELECT_FILES_SELECT_FOLDER, false).apply()
        return returnValue
    }
    set(value) { prefs.edit().putBoolean(TOOLTIPS_SELECT_FILES_SELECT_FOLDER, value).apply() }

    /**
     * Same read-once behaviour as showStartBackupTooltip, under its own key.
     */
    var showSelectFilesOpenFolderTooltip: Boolean
    get() {
        val returnValue = prefs.getBoolean(TOOLTIPS_SELECT_FILES_OPEN_FOLDER, true)
        prefs.edit().putBoolean(TOOLTIPS_SELECT_FILES_OPEN_FOLDER, false).apply()
        return returnValue
    }
    set(value) { prefs.edit().putBoolean(TOOLTIPS_SELECT_FILES_OPEN_FOLDER, value).apply() }

    /**
     * Same read-once behaviour as showStartBackupTooltip, under its own key.
     */
    var showSelectFilesSelectFilesTooltip: Boolean
    get() {
        val returnValue = prefs.getBoolean(TOOLTIPS_SELECT_FILES_SELECT_FILE, true)
        prefs.edit().putBoolean(TOOLTIPS_SELECT_FILES_SELECT_FILE, false).apply()
        return returnValue
    }
    set(value) { prefs.edit().putBoolean(TOOLTIPS_SELECT_FILES_SELECT_FILE, value).apply() }

    /**
     * Same read-once behaviour as showStartBackupTooltip, under its own key.
     */
    var showRestoreSelectFolderTooltip: Boolean
    get() {
        val returnValue = prefs.getBoolean(TOOLTIPS_RESTORE_FILES_SELECT_FOLDER, true)
        prefs.edit().putBoolean(TOOLTIPS_RESTORE_FILES_SELECT_FOLDER, false).apply()
        return returnValue
    }
    set(value) { prefs.edit().putBoolean(TOOLTIPS_RESTORE_FILES_SELECT_FOLDER, value).apply() }

    /**
     * Same read-once behaviour as showStartBackupTooltip, under its own key.
     */
    var showRestoreOpenFolderTooltip: Boolean
    get() {
        val returnValue = prefs.getBoolean(TOOLTIPS_RESTORE_FILES_OPEN_FOLDER, true)
        prefs.edit().putBoolean(TOOLTIPS_RESTORE_FILES_OPEN_FOLDER, false).apply()
        return returnValue
    }
    set(value) { prefs.edit().putBoolean(TOOLTIPS_RESTORE_FILES_OPEN_FOLDER, value).apply() }

    /**
     * Same read-once behaviour as showStartBackupTooltip, under its own key.
     */
    var showRestoreSelectFilesTooltip: Boolean
    get() {
        val returnValue = prefs.getBoolean(TOOLTIPS_RESTORE_FILES_SELECT_FILE, true)
        prefs.edit().putBoolean(TOOLTIPS_RESTORE_FILES_SELECT_FILE, false).apply()
        return returnValue
    }
    set(value) { prefs.edit().putBoolean(TOOLTIPS_RESTORE_FILES_SELECT_FILE, value).apply() }


    /**
     * Outside test mode this is always false whatever was stored, because the && short-circuits
     * before the preference is read.
     */
    var resetSafPermissionEachTime: Boolean
    get() = appIsInTestMode && prefs.getBoolean(PREFS_RESET_SAF_PERMISSION_EACH_TIME, false)
    set(value) { prefs.edit().putBoolean(PREFS_RESET_SAF_PERMISSION_EACH_TIME, value).apply() }

    var performBackupsManually: Boolean
    get() = prefs.getBoolean(PREFS_PERFORM_BACKUPS_MANUALLY, false)
    set(value) { prefs.edit().putBoolean(PREFS_PERFORM_BACKUPS_MANUALLY, value).apply() }

    /**
     * Also forced false outside test mode. In test mode an unset key defaults to true, since the
     * default passed is appIsInTestMode itself.
     */
    var hideNaggingPrompts: Boolean
    get() = appIsInTestMode && prefs.getBoolean(PREFS_HIDE_NAGGING_PROMPTS, appIsInTestMode)
    set(value) { prefs.edit().putBoolean(PREFS_HIDE_NAGGING_PROMPTS, value).apply() }

    var isIgnoreLocalFilesDuringBackupsEnabled: Boolean
    get() = prefs.getBoolean(PREFS_IGNORE_LOCAL_FILES_DURING_BACKUPS, false)
    set(value) { prefs.edit().putBoolean(PREFS_IGNORE_LOCAL_FILES_DURING_BACKUPS, value).apply() }

    var alwaysCloneBackups: Boolean
    get() = prefs.getBoolean(PREFS_ALWAYS_CLONE_BACKUPS, false)
    set(value) { prefs.edit().putBoolean(PREFS_ALWAYS_CLONE_BACKUPS, value).apply() }

    var isAppRated: Boolean
    get() = prefs.getBoolean(PREFS_APP_RATED, false)
    set(value) { prefs.edit().putBoolean(PREFS_APP_RATED, value).apply() }

    /**
     * Separate JVM setter name for the same reason as userLoggedIn: isAppRated's setter is already
     * setAppRated.
     */
    @set:JvmName("setAppRatedFlag")
    var appRated by this::isAppRated

    var isCloneBackupEnabled: Boolean
    get() = prefs.getBoolean(PREFS_CLONE_BACKUP, false)
    set(value) { prefs.edit().putBoolean(PREFS_CLONE_BACKUP, value).apply() }

    /**
     * Separate JVM setter name to avoid clashing with isCloneBackupEnabled's setter,
     * setCloneBackupEnabled.
     */
    @set:JvmName("setCloneBackupEnabledFlag")
    var cloneBackupEnabled by this::isCloneBackupEnabled

    var isAlternateFilePickerEnabled: Boolean
    get() = prefs.getBoolean(PREFS_ADVANCED_PHOTO_PICKER, false)
    set(value) { prefs.edit().putBoolean(PREFS_ADVANCED_PHOTO_PICKER, value).apply() }

    /**
     * 0 means no backup has been recorded. The storage-update, support-request and log-submission
     * timestamps below share that default.
     */
    var lastBackupTimestamp: Long
    get() = prefs.getLong(PREFS_LAST_BACKUP, 0)
    set(value) { prefs.edit().putLong(PREFS_LAST_BACKUP, value).apply() }
    
    var lastDriveStorageUpdateTimestamp: Long
    get() = prefs.getLong(PREFS_LAST_DRIVE_STORAGE_UPDATE, 0L)
    set(value) { prefs.edit().putLong(PREFS_LAST_DRIVE_STORAGE_UPDATE, value).apply() }

    var lastSupportRequestTimestamp: Long
    get() = prefs.getLong(PREFS_LAST_SUPPORT_REQUEST_TIMESTAMP, 0)
    set(value) { prefs.edit().putLong(PREFS_LAST_SUPPORT_REQUEST_TIMESTAMP, value).apply() }

    var lastAutomaticLogSubmissionTimestamp: Long
    get() = prefs.getLong(PREFS_LAST_AUTOMATIC_LOG_SUBMISSION_TIMESTAMP, 0)
    set(value) { prefs.edit().putLong(PREFS_LAST_AUTOMATIC_LOG_SUBMISSION_TIMESTAMP, value).apply() }

    var oneSignalId: String
    get() = prefs.getString(PREFS_ONE_SIGNAL_ID, "") ?: ""
    set(value) { prefs.edit().putString(PREFS_ONE_SIGNAL_ID, value).apply() }

    var deviceIdForNonGoogleDevices: String
    get() = prefs.getString(PREFS_USER_ID_NON_GOOGLE_DEVICE, "") ?: ""
    set(value) { prefs.edit().putString(PREFS_USER_ID_NON_GOOGLE_DEVICE, value).apply() }

    /**
     * The call counter and its reset timestamp are stored independently. Nothing in this class
     * zeroes numberOfPhotoToolApiCallsToday when the timestamp changes, so pairing them is up to
     * callers.
     */
    var photoToolApiCallResetTimestamp: Long
    get() = prefs.getLong(PREFS_DEEP_AI_CALL_RESET_TIMESTAMP, 0)
    set(value) { prefs.edit().putLong(PREFS_DEEP_AI_CALL_RESET_TIMESTAMP, value).apply() }

    var numberOfPhotoToolApiCallsToday: Int
    get() = prefs.getInt(PREFS_NUMBER_OF_DEEP_AI_CALLS_TODAY, 0)
    set(value) { prefs.edit().putInt(PREFS_NUMBER_OF_DEEP_AI_CALLS_TODAY, value).apply() }

    /**
     * Nullable: returns null when no key was stored, and the value is kept exactly as given, with
     * no transformation in this class.
     */
    var magicStudioApiKey: String?
    get() = prefs.getString(PREFS_ENCRYPTED_MAGIC_STUDIO_API_KEY, null)
    set(value) { prefs.edit().putString(PREFS_ENCRYPTED_MAGIC_STUDIO_API_KEY, value).apply() }

    /**
     * Rebuilt from FILE_PATH in app-internal storage on every access, returning a new list of one
     * lowercased entry per line. This class only reads the file; it never writes it.
     */
    val devicesPreviouslyUsedForBackupsList: ArrayList<String>
    get() {
        val returnDeviceList = ArrayList<String>()
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        try {
            // openFileInput throws when the file does not exist; the catch below turns that into
            // an empty list.
            inputStream = App.appContext.openFileInput(FILE_PATH)
            inputStreamReader = InputStreamReader(inputStream)
            bufferedReader = BufferedReader(inputStreamReader)

            var line: String? = bufferedReader.readLine()
            while (line != null){
                // Lowercasing means callers must compare against lowercase names to find a match.
                returnDeviceList.add(line.lowercase())
                line = bufferedReader.readLine()
            }
        } catch (e: Exception) {
            // A missing or unreadable file yields whatever was read so far
        }
        finally {
            // The safe calls skip any reader that was never created, which happens when opening
            // the file failed earlier.
            try {
                inputStream?.close()
                inputStreamReader?.close()
                bufferedReader?.close()
            } catch (e: IOException) {
                logMessage(this.TAG, e.stackTraceToString())
            }
        }

        return returnDeviceList
    }

    /**
     * Only the presence of the key and one boolean are stored; the product family comes from
     * isAnyPkModule(). For example, stored true in a PK module reads PK_PRO_SSD, and stored false
     * outside one reads UB_4_IN_1.
     */
    var userSelectedProduct: UserSelectedProduct
    get() {
        return when (prefs.contains(PREFS_USER_SELECTED_PRODUCT)) {
            true -> {
                when (isAnyPkModule()) {
                    true -> {
                        if (prefs.getBoolean(PREFS_USER_SELECTED_PRODUCT, false)) {
                            UserSelectedProduct.PK_PRO_SSD
                        }
                        else {
                            UserSelectedProduct.PKC
                        }
                    }
                    false -> {
                        if (prefs.getBoolean(PREFS_USER_SELECTED_PRODUCT, false)) {
                            UserSelectedProduct.UB_SSD
                        }
                        else {
                            UserSelectedProduct.UB_4_IN_1
                        }
                    }
                }
            }
            false -> {
                // With the key absent, a signed-in user in the Picture Keeper Connect build is
                // treated as PKC; everyone else reads NONE_SELECTED.
                if (isUserLoggedIn && isPictureKeeperConnect()) {
                    UserSelectedProduct.PKC
                } else UserSelectedProduct.NONE_SELECTED
            }
        }
    }
    set(product) {
        // True only for PK_PRO_SSD in a PK module or UB_SSD in a UB module. Every other value,
        // NONE_SELECTED included, stores false, which creates the key. After that the getter
        // returns PKC or UB_4_IN_1 and never NONE_SELECTED again.
        val usingSsd = (isAnyPkModule() && product == UserSelectedProduct.PK_PRO_SSD) ||
                (isAnyUbModule() && product == UserSelectedProduct.UB_SSD)
        prefs.edit().putBoolean(PREFS_USER_SELECTED_PRODUCT, usingSsd).apply()
    }

    /**
     * These strings are the keys already on disk; changing a value orphans whatever users have
     * stored under the old key.
     */
    companion object {
        /**
         * Name of the file opened with openFileInput from the app's internal files directory, not
         * a preferences key.
         */
        private const val FILE_PATH = "devices.txt"
        private const val PREFS_NAME = "PictureKeeper"
        /**
         * Used only with the "PKSettings" file in numberOfAppLaunches, not with PREFS_NAME.
         */
        private const val PREFS_NUM_LAUNCHES = "NumLaunches"
        private const val PREFS_USER_TOKEN = "PREFS_TOKEN"
        private const val PREFS_USER_ID = "userId"
        private const val PREFS_FIRST_NAME = "firstName"
        private const val PREFS_LAST_NAME = "lastName"
        private const val PREFS_EMAIL = "emailAddress"
        private const val PREFS_ONE_SIGNAL_ID = "PREFS_OS_PLAYER_ID"
        private const val PREFS_USER_ID_NON_GOOGLE_DEVICE = "USER_ID_NON_GOOGLE"
        private const val PREFS_BIRTHDAY = "birthday"
        private const val PREFS_SIGNED_IN = "signedIn"
        private const val PREFS_PROMINENT_AGREEMENT_ACCEPTED = "PREFS_PROMINENT_AGREEMENT_ACCEPTED"
        private const val PREFS_ALL_USB_PURCHASED = "isAllUsbUnlocked"
        private const val PREFS_REMOVABLE_DRIVES_DETECTED_LIST = "PREFS_REM_DRIVES"
        private const val PREFS_PERSISTABLE_URI = "URI"
        private const val PREFS_PERSISTABLE_URI_LIST = "PERSISTABLE_URI_LIST"
        private const val PREFS_DRIVE_FREE_SPACE = "PREFS_DRIVE_FREE_SPACE"
        private const val PREFS_DRIVE_SIZE = "PREFS_DRIVE_SIZE"
        private const val PREFS_DRIVE_SERIAL_NUMBER = "PREFS_DRIVE_SERIAL_NUMBER"
        private const val PREFS_DRIVE_UUID = "driveUuid"
        private const val PREFS_LAST_VALID_DRIVE_NAME = "lastValidDriveName"
        private const val PREFS_VALID_DETECTED_DRIVE_UUID_SET = "DRIVE_UUID_SET"
        private const val PREFS_LAST_FILE_COUNTS = "lastFileCounts"
        private const val PREFS_DEFAULT_FILE_SYSTEM = "defaultSupportedBackupType"
        private const val PREFS_USERS_DETECTED_FILESYSTEM_WAS_RESET = "fileSystemReset"
        private const val PREFS_HAS_DRIVE_EVER_SUCCESSFULLY_CONNECTED = "driveSuccessConnect"
        private const val PREFS_IS_LIST_INSERTED_DRIVE_VALID = "lastDriveValid"
        private const val PREFS_LAST_DRIVE_VID_AND_PID = "lastVidPid"
        private const val PREMATURE_DRIVE_DISCONNECT_COUNT = "prematureDisconnects"
        private const val PREFS_PERSISTED_LAST_DRIVE_DETECTED_TIMESTAMP = "lastDriveConnectTimestamp"
        private const val PREFS_PERSISTED_LAST_DRIVE_CONNECTED_TIMESTAMP = "lastDriveMountTimestamp"
        private const val PREFS_PERSISTED_LAST_DRIVE_DISCONNECTED_TIMESTAMP = "lastDriveDisconnectTimestamp"
        private const val PREFS_LAST_SAF_PERMISSION_PROMPT_RESULT = "userSucceededSaf"
        private const val PREFS_PHOTO_BACKUP = "PREFS_PHOTO_BACKUP"
        private const val PREFS_VIDEO_BACKUP = "doSendVideo"
        private const val PREFS_DOCUMENTS_BACKUP = "doSendDocuments"
        private const val PREFS_MUSIC_BACKUP = "doSendAudios"
        private const val PREFS_CONTACTS_BACKUP = "doSendContacts"
        private const val PREFS_GOOGLE_PHOTOS_BACKUP = "PREFS_GOOGLE_PHOTOS_BACKUP"
        private const val PREFS_SHOW_MOVEMENT_DETECTED_DIALOG = "SHOW_MOVEMENT_DETECTED"
        private const val PREFS_INCIDENCES_OF_MOVEMENT_DETECTED_DURING_BACKUP = "INCIDENCES_OF_MOVEMENT_DETECTED"
        private const val PREFS_LAST_GOOGLE_ACCOUNT_EMAIL_USED = "lastGoogleEmail"
        private const val PREFS_LAST_GOOGLE_PROFILE_PICTURE_URL_USED = "lastGoogleProfilePic"
        private const val TOOLTIPS_SHOW_START_BACKUP = "TOOLTIPS_SHOW_START_BACKUP"
        private const val TOOLTIPS_SELECT_FILES_SELECT_FOLDER = "TOOLTIPS_SELECT_FILES_SELECT_FOLDER"
        private const val TOOLTIPS_SELECT_FILES_OPEN_FOLDER = "TOOLTIPS_SELECT_FILES_OPEN_FOLDER"
        private const val TOOLTIPS_SELECT_FILES_SELECT_FILE = "TOOLTIPS_SELECT_FILES_SELECT_FILE"
        private const val TOOLTIPS_RESTORE_FILES_SELECT_FOLDER = "TOOLTIPS_RESTORE_FILES_SELECT_FOLDER"
        private const val TOOLTIPS_RESTORE_FILES_OPEN_FOLDER = "TOOLTIPS_RESTORE_FILES_OPEN_FOLDER"
        private const val TOOLTIPS_RESTORE_FILES_SELECT_FILE = "TOOLTIPS_RESTORE_FILES_SELECT_FILE"
        private const val PREFS_BACKUPS_ATTEMPTED_COUNT = "backupsAttemptedCount"
        private const val PREFS_RESET_SAF_PERMISSION_EACH_TIME = "resetSafPermission"
        private const val PREFS_PERFORM_BACKUPS_MANUALLY = "performBackupsManually"
        private const val PREFS_HIDE_NAGGING_PROMPTS = "hidePrompts"
        private const val PREFS_IGNORE_LOCAL_FILES_DURING_BACKUPS = "ignoreLocal"
        private const val PREFS_ALWAYS_CLONE_BACKUPS = "alwaysClone"
        private const val PREFS_APP_RATED = "PREFS_APP_RATED"
        private const val PREFS_CLONE_BACKUP = "PREFS_CLONE_BACKUP"
        private const val PREFS_ADVANCED_PHOTO_PICKER = "PREFS_ADVANCED_PHOTO_PICKER"
        private const val PREFS_LAST_BACKUP = "PREFS_LAST_BACKUP"
        private const val PREFS_LAST_DRIVE_STORAGE_UPDATE = "storageUpdated"
        private const val PREFS_LAST_SUPPORT_REQUEST_TIMESTAMP = "lastSupportRequest"
        private const val PREFS_LAST_AUTOMATIC_LOG_SUBMISSION_TIMESTAMP = "lastAutoLogSubmission"
        private const val PREFS_DEEP_AI_CALL_RESET_TIMESTAMP = "lastDeepAiReset"
        private const val PREFS_NUMBER_OF_DEEP_AI_CALLS_TODAY = "numberDeepAiCalls"
        private const val PREFS_ENCRYPTED_MAGIC_STUDIO_API_KEY = "magicStudioKey"
        /**
         * Holds a boolean for "SSD chosen", not a product name; see userSelectedProduct for how it
         * maps back to the enum.
         */
        private const val PREFS_USER_SELECTED_PRODUCT = "user_selected_product"
    }
}
