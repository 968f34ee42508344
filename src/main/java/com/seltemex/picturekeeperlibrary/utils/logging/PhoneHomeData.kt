/*
 * Collects device, account and backup statistics into four typed key-value maps and posts them as
 * one form-encoded HTTP request to a URL taken from the app's string resources. One shared
 * instance fills every map with defaults when it is built, reading prefs, Build and App values.
 * Callers then overwrite entries through the typed setters, which also copy most values into
 * App.crashlytics as custom keys. send refreshes the failure summary, email and device id, then
 * hands encoding and upload to a one-thread executor so the network work leaves the calling
 * thread; logDriveData copies the current DriveData totals in and can call send.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.os.Build
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appVersionNumber
import com.seltemex.picturekeeperlibrary.utils.fetchDeviceId
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.isUltimateBackup
import com.seltemex.picturekeeperlibrary.utils.phoneFreeSpace
import com.seltemex.picturekeeperlibrary.utils.phoneTotalSpace
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import com.seltemex.picturekeeperlibrary.utils.wifiIpAddress
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The constructor is private, so the companion's instance is the only object, and building it
 * reads prefs and App state.
 */
class PhoneHomeData  private constructor() {

    /**
     * Each map holds one value type, and send serializes all four. The maps are nullable vars, so
     * each setter recreates its map if it was set to null.
     */
    var boolDataEntries: MutableMap<String, Boolean>? = HashMap()
    private var stringDataEntries: MutableMap<String, String?>? = HashMap()
    private var floatDataEntries: MutableMap<String, Float>? = HashMap()
    private var integerDataEntries: MutableMap<String, Int>? = HashMap()
    /**
     * A single worker thread means queued uploads run one at a time, in the order send submitted
     * them.
     */
    private val executorService: ExecutorService


    /**
     * The property initializers above have already run, so the setters called from
     * initializeValues find non-null maps. initializeValues then replaces them with fresh maps and
     * fills in the defaults.
     */
    init {
        executorService = Executors.newFixedThreadPool(1)
        initializeValues()
    }

    /**
     * A null value is still stored under its key, but the map encoder skips entries with null
     * values, so it is never posted.
     */
    fun setStringValue(key: String, value: String?) {
        if (stringDataEntries == null) {
            stringDataEntries = HashMap()
        }
        stringDataEntries!!.put(key,value)

        // Email, session ID and device IP stay out of the crash keys. Every other string is
        // mirrored there, but only when it is non-null.
        when (key) {
            kPhoneHomeEmailAddressKey,
            kPhoneHomeSessionIDKey,
            kPhoneHomeDeviceIPKey -> {
                //Don't store sensitive information in crash dump
            }
            else -> {
                if (value != null) {
                    App.crashlytics?.setCustomKey(key, value)
                }
            }
        }
    }

    /**
     * Unlike strings, every bool, float and int is mirrored to the crash keys with no exclusion
     * list.
     */
    fun setBoolValue(key: String, value: Boolean) {
        if (boolDataEntries == null) {
            boolDataEntries = HashMap()
        }
        boolDataEntries!!.put(key, value)
        App.crashlytics?.setCustomKey(key, value)
    }

    fun setFloatValue(key: String, value: Float) {
        if (floatDataEntries == null) {
            floatDataEntries = HashMap()
        }
        floatDataEntries!!.put(key, value)
        App.crashlytics?.setCustomKey(key, value)
    }

    fun setIntegerValue(key: String, value: Int) {
        if (integerDataEntries == null) {
            integerDataEntries = HashMap ()
        }
        integerDataEntries!!.put(key, value)
        App.crashlytics?.setCustomKey(key, value)
    }

    /**
     * Builds the single comma-separated summary posted under failure_info. It reads prefs and
     * phone storage each time, so it reflects the state at the moment of the call.
     */
    private fun getFailureInfoData(): String {
        val userSelectedProduct = if (isUltimateBackup()) "User Selected Product: ${prefs.userSelectedProduct}, " else ""

        val driveFreeSpace = prefs.lastRecordedDriveFreeSpace
        val driveCapacitySpace = prefs.lastRecordedDriveCapacity
        // -1L is treated as "no reading" and shown as "Unknown"; any other value goes through
        // fetchUserFormattedFileSize.
        val formattedDriveFreeSpace = if (driveFreeSpace == -1L) "Unknown" else fetchUserFormattedFileSize(driveFreeSpace)
        val formattedDriveCapacitySpace = if (driveCapacitySpace == -1L) "Unknown" else fetchUserFormattedFileSize(driveCapacitySpace)

        // The drive space part is left out entirely when isUltimateBackup() is true and the
        // selected product is UB_SSD. In every other case it is included, even if both values are
        // "Unknown".
        val driveSpace = if(isUltimateBackup() && prefs.userSelectedProduct == Prefs.UserSelectedProduct.UB_SSD)
            ""
        else
            "Drive space: $formattedDriveFreeSpace/$formattedDriveCapacitySpace, "

        val phoneFreeSpace = phoneFreeSpace
        val phoneCapacitySpace = phoneTotalSpace
        val formattedFreeSpace = if (phoneFreeSpace == -1L) "Unknown" else  fetchUserFormattedFileSize(phoneFreeSpace)
        val formattedCapacitySpace = if (phoneCapacitySpace == -1L) "Unknown" else fetchUserFormattedFileSize(phoneCapacitySpace)

        val selectedProduct = prefs.userSelectedProduct.name
        // The backup type is "Manual" whenever App.isManualBackup() is true; otherwise it is the
        // default file system's toString.
        val backupType = if (App.isManualBackup())
            "Manual"
        else
            prefs.defaultFileSystem.toString()

        val removableDrives = prefs.removableDriveNamesDetectedList
        val prematureDisconnectCount = prefs.prematureDriveDisconnectCount
        val successfulDrivePrompt = prefs.lastSafPermissionPromptResult
        // Only the two exact stored strings are recognized. Any other value, including an empty
        // one, is reported as "Failed".
        val driveResult = when (successfulDrivePrompt) {
            "Never prompted" -> "Never prompted"
            "User was successful" -> "Successful"
            else -> "Failed"
        }


        // For a non-ultimate build with no drive readings, the result starts "Drive space:
        // Unknown/Unknown, Phone space: " followed by the phone figures. The product prefix is
        // added in front only for ultimate builds.
        return "$userSelectedProduct$driveSpace"+
                "Phone space: $formattedFreeSpace/$formattedCapacitySpace, "+
                "Product: $selectedProduct, "+
                "Backup type: $backupType, "+
                "Removable drives: $removableDrives, "+
                "Premature disconnects: $prematureDisconnectCount, "+
                "Drive Picker result: $driveResult"
    }


    private fun initializeValues() {
        boolDataEntries = HashMap()
        stringDataEntries = HashMap()
        floatDataEntries = HashMap()
        integerDataEntries = HashMap()

        // This gives a 15-digit timestamp (month, day, two-digit year, hour, minute, second,
        // millisecond) with a US locale, so the digits do not depend on the device language.
        val format = SimpleDateFormat("MMddyyHHmmssSSS", Locale.US)
        val date = format.format(Date())

        var oneSignalId = prefs.oneSignalId
        // The session ID is the first four characters of oneSignalId followed by the timestamp. An
        // ID shorter than four characters simply contributes fewer characters, so "ab1" gives
        // "ab1" plus the 15 digits.
        setStringValue(kPhoneHomeSessionIDKey, "${oneSignalId.take(4)}$date")
        // Any ID of four characters or fewer is replaced by "????" for the udid entry. send later
        // overwrites this entry with fetchDeviceId().
        oneSignalId = if( oneSignalId.count() <=4 ) "????" else oneSignalId
        setStringValue(kPhoneHomeUdidKey, oneSignalId)

        // The failure summary is computed here once at startup, and send recomputes it before
        // every upload.
        setStringValue(kPhoneHomeFailureInfo, getFailureInfoData())
        setStringValue(kPhoneHomeOSKey, "Android")
        setStringValue(kPhoneHomeOSVersionKey, Build.VERSION.RELEASE)
        setStringValue(kPhoneHomeDeviceMakeKey, Build.MANUFACTURER)
        setStringValue(kPhoneHomeDeviceModelKey, App.deviceName + " / " + Build.MODEL + " / " + Build.PRODUCT)
        setStringValue(kPhoneHomeDeviceTimestampKey, date)
        setStringValue(kPhoneHomeDeviceIPKey, wifiIpAddress())
        setStringValue(kPhoneHomeAppVersionNumberKey, appVersionNumber)
        setStringValue(kPhoneHomeEmailAddressKey, prefs.user.email)

        // The sizes and counts start at zero and stay there until logDriveData copies in DriveData
        // values.
        setFloatValue(kPhoneHomePhotoCollectionSizeKey, 0f)
        setFloatValue(kPhoneHomeVideoCollectionSizeKey, 0f)
        setFloatValue(kPhoneHomeTotalCollectionSizeKey, 0f)
        setFloatValue(kPhoneHomeDriveSizeKey, 0f)

        setIntegerValue(kPhoneHomePhotoCollectionCountKey, 0)
        setIntegerValue(kPhoneHomeVideoCollectionCountKey, 0)
        setIntegerValue(kPhoneHomeContactsCollectionCountKey, 0)
        setIntegerValue(kPhoneHomeNumberOfAppLaunchesKey, prefs.numberOfAppLaunches)
        setIntegerValue(kPhoneHomeDrivesBackedUpToKey, prefs.devicesPreviouslyUsedForBackupsList.count())
        setIntegerValue(kPhoneHomeDevicesBackedUpToDriveKey, 0)

        setBoolValue(kPhoneHomeIsAccountCreatedKey, false)
        setBoolValue(kPHoneHomeIsSignInSuccessfulKey, false)
        setBoolValue(kPhoneHomeIsUserSignedInKey, false)

        setBoolValue(kPhoneHomeIsResetClickedKey, false)
        setBoolValue(kPhoneHomeIsSignOutClickedKey, false)
        setBoolValue(kPhoneHomeIsDriveStartBackupClickedKey, false)
        setBoolValue(kPhoneHomeIsPKDriveConnectedKey, false)
        setBoolValue(kPhoneHomeIsDriveResetSuccessfulKey, false)
        setBoolValue(kPhoneHomeIsRestoreClickedKey, false)
        setBoolValue(kPhoneHomeIsDriveFullKey, false)

        setBoolValue(kPhoneHomeIsVideoBackupEnabledKey, prefs.isVideoBackupEnabled)
        // The photo library flag is always true, while the video and contacts flags come from
        // prefs.
        setBoolValue(kPhoneHomeIsPhotoLibraryEnabledKey, true)
        setBoolValue(kPhoneHomeIsContactsEnabledKey, prefs.isContactsBackupEnabled)

        setBoolValue(kPhoneHomeIsBackupCanceledKey, false)
        setBoolValue(kPhoneHomeIsBackupCompleteKey, false)

        setBoolValue(kPhoneHomeIsGoHomeClickedKey, false)
        setBoolValue(kPhoneHomeUnsupportedDevice, false)

        setBoolValue(is_view_files_clicked, false)
        setBoolValue(is_delete_clicked, false)
        setBoolValue(is_full_backup_started, false)
        setBoolValue(is_backup_new_files_started, false)
    }

    /**
     * Refreshes the drive-derived numbers from DriveData.instance. Pass false to update the
     * entries without posting, for example so a later send includes them.
     */
    fun  logDriveData( shouldSend: Boolean = true ) {
        setIntegerValue(kPhoneHomeDrivesBackedUpToKey, prefs.devicesPreviouslyUsedForBackupsList.count())

        // Each size is divided by 1,000,000,000 as a float, so a photoSize of 2,500,000,000 is
        // stored as 2.5.
        setFloatValue(kPhoneHomePhotoCollectionSizeKey, DriveData.instance.photoSize / 1000000000f )
        setFloatValue(kPhoneHomeVideoCollectionSizeKey, DriveData.instance.videoSize / 1000000000f )
        // total_backup_size takes otherSize, and contact_collection_count below takes othersSaved;
        // the keys are used as they stand.
        setFloatValue(kPhoneHomeTotalCollectionSizeKey, DriveData.instance.otherSize / 1000000000f )

        setIntegerValue(kPhoneHomePhotoCollectionCountKey, DriveData.instance.photosSaved  )
        setIntegerValue(kPhoneHomeVideoCollectionCountKey, DriveData.instance.videosSaved )
        setIntegerValue(kPhoneHomeContactsCollectionCountKey, DriveData.instance.othersSaved  )

        if (shouldSend) {
            send()
        }
    }

    /**
     * Encodes one key or value for the form body. The exact strings "true" and "false" become "1"
     * and "0", which turns every Boolean entry into a digit; a string value that happens to equal
     * "true" is converted the same way.
     */
    private fun urlEncodeUTF8(input: String): String {
        val modifiedInput: String = when (input) {
            "true" -> {
                "1"
            }
            "false" -> {
                "0"
            }
            else -> {
                input
            }
        }
        // URLEncoder encodes a space as "+" and "@" as "%40", so "a b@c" becomes "a+b%40c". If
        // encoding throws, an empty string is returned and the upload goes ahead.
        return try {
            URLEncoder.encode(modifiedInput, "UTF-8")
        } catch (ex: Exception) {
            ""
        }
    }

    /**
     * Joins map entries as key=value pairs separated by "&", in the map's iteration order. For a
     * HashMap that order is not the insertion order. A null map yields an empty string.
     */
    private fun urlEncodeUTF8(map: Map<*, *>?): String {
        val sb = StringBuilder()
        if (map != null) {
            for ((key, value) in map) {
                if (sb.isNotEmpty()) {
                    sb.append("&")
                }
                // Entries with a null key or null value produce no pair.
                if (key != null && value != null) {
                    sb.append(
                        String.format(
                            "%s=%s",
                            urlEncodeUTF8(key.toString()),
                            urlEncodeUTF8(value.toString())
                        )
                    )
                }
            }
        }
        return sb.toString()
    }

    /**
     * The refresh calls run on the caller's thread before queuing, so the summary, email and udid
     * are current when send is called. The other entries are read only when the task actually
     * runs.
     */
    fun send() {
        setStringValue(kPhoneHomeFailureInfo, getFailureInfoData())
        setStringValue(kPhoneHomeEmailAddressKey, prefs.user.email)
        setStringValue(kPhoneHomeUdidKey, fetchDeviceId())

        // The Thread object is used here only as a Runnable; its run body executes on the
        // executor's worker thread.
        executorService.execute(object : Thread() {
            override fun run() {
                    val builder = StringBuilder()
                    // The maps are written in a fixed order (bools, strings, floats, ints), and
                    // each is followed by "&". The trailing separator is trimmed below.
                    if (boolDataEntries != null) {
                        builder.append(urlEncodeUTF8(boolDataEntries))
                        builder.append("&")
                    }
                    if (stringDataEntries != null) {
                        builder.append(urlEncodeUTF8(stringDataEntries))
                        builder.append("&")
                    }
                    if (floatDataEntries != null) {
                        builder.append(urlEncodeUTF8(floatDataEntries))
                        builder.append("&")
                    }
                    if (integerDataEntries != null) {
                        builder.append(urlEncodeUTF8(integerDataEntries))
                        builder.append("&")
                    }
                var postContent = builder.toString()
                // This drops the final character. For "a=1&b=0&" the body becomes "a=1&b=0"; a
                // body one character long or shorter is left as it is.
                if (postContent.length > 1) {
                    postContent = postContent.substring(0, postContent.length - 1)
                }
                    // The target URL comes from the url_phone_home string resource, read through
                    // App.appContext.
                    val url = App.appContext.getString(R.string.url_phone_home)
                    executePost( url , postContent)
                }
            }
        )
    }

    /**
     * Sends one form-encoded POST and logs the outcome. Nothing is returned and nothing is thrown,
     * so callers never learn whether the upload succeeded.
     */
    private fun executePost(targetURL: String, urlParameters: String) {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(targetURL)
            connection =
                url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded"
            )
            // Content-Length is the encoded byte count. Because the body is already URL-encoded
            // ASCII, writeBytes, which writes the low byte of each char, sends exactly these
            // bytes.
            val postData: ByteArray = urlParameters.toByteArray()
            connection.setRequestProperty(
                "Content-Length",
                postData.size.toString()
            )
            connection.setRequestProperty("Content-Language", "en-US")
            connection.useCaches = false
            connection.doInput = true
            connection.doOutput = true
            val writer = DataOutputStream(connection.outputStream)
            writer.writeBytes(urlParameters)

            writer.flush()
            writer.close()

            // Reading responseCode completes the request, so this log is the point where the
            // server's reply is actually awaited.
            logMessage(TAG,
                "PhoneHome write response code: ${
                    connection.responseCode
                }, response message: ${ connection.responseMessage }")

        } catch (e: Exception) {
            // Any failure, from a malformed URL to a network error, is only logged here with its
            // message and stack trace.
            logMessage("PhoneHome", e.message.orEmpty())
            logMessage("PhoneHome", e.stackTraceToString())

        } finally {
            // The connection is disconnected on both the success path and the failure path.
            if (connection != null) {
                connection.disconnect()
            }
        }
    }

    companion object {
        /**
         * The companion creates the instance eagerly. The first access to instance therefore runs
         * the constructor, which needs prefs and the App values to be available already.
         */
        val instance = PhoneHomeData()

        /**
         * These strings are the form field names that appear in the POST body and in the crash
         * keys.
         */
        const val kPhoneHomeSessionIDKey = "session_id"
        const val kPhoneHomeUdidKey = "device_udid"
        const val kPhoneHomeFailureInfo = "failure_info"
        const val kPhoneHomeOSKey = "device_os"
        const val kPhoneHomeOSVersionKey = "device_os_version"
        const val kPhoneHomeDeviceMakeKey = "device_make"
        const val kPhoneHomeDeviceModelKey = "device_model"
        const val kPhoneHomeDeviceTimestampKey = "device_timestamp"
        const val kPhoneHomeDeviceIPKey = "device_ip"
        const val kPhoneHomeAppVersionNumberKey = "app_version_number"
        const val kPhoneHomeEmailAddressKey = "email_address"
        const val kPhoneHomePhotoCollectionSizeKey = "photo_collection_size"
        const val kPhoneHomeVideoCollectionSizeKey = "video_collection_size"
        const val kPhoneHomeTotalCollectionSizeKey = "total_backup_size"
        const val kPhoneHomeDriveSizeKey = "drive_size"
        const val kPhoneHomePhotoCollectionCountKey = "photo_collection_count"
        const val kPhoneHomeVideoCollectionCountKey = "video_collection_count"
        const val kPhoneHomeContactsCollectionCountKey = "contact_collection_count"
        const val kPhoneHomeNumberOfAppLaunchesKey = "number_of_app_launches"
        const val kPhoneHomeDrivesBackedUpToKey = "drives_backed_up_to"
        const val kPhoneHomeDevicesBackedUpToDriveKey = "devices_backed_up_to_drive"
        const val kPhoneHomeIsAccountCreatedKey = "is_account_created"
        const val kPHoneHomeIsSignInSuccessfulKey = "is_sign_in_successful"
        const val kPhoneHomeIsUserSignedInKey = "is_user_signed_in"
        const val kPhoneHomeIsResetClickedKey = "is_reset_clicked"
        const val kPhoneHomeIsSignOutClickedKey = "is_sign_out_clicked"
        const val kPhoneHomeIsDriveStartBackupClickedKey = "is_drive_start_backup_clicked"
        const val kPhoneHomeIsPKDriveConnectedKey = "is_drive_connected"
        const val kPhoneHomeIsDriveResetSuccessfulKey = "is_drive_reset_successful"
        const val kPhoneHomeIsRestoreClickedKey = "is_restore_clicked"
        const val kPhoneHomeIsDriveFullKey = "is_drive_full"
        const val kPhoneHomeIsVideoBackupEnabledKey = "is_video_backup_enabled"
        const val kPhoneHomeIsPhotoLibraryEnabledKey = "is_photo_library_enabled"
        const val kPhoneHomeIsContactsEnabledKey = "is_backup_contacts_enabled"
        const val kPhoneHomeIsBackupCanceledKey = "is_backup_canceled"
        const val kPhoneHomeIsBackupCompleteKey = "is_backup_complete"
        const val kPhoneHomeIsGoHomeClickedKey = "is_go_home_clicked"
        /**
         * This constant posts under the name is_otg_incompatible, not a name matching the
         * constant.
         */
        const val kPhoneHomeUnsupportedDevice = "is_otg_incompatible"
        const val is_view_files_clicked = "is_view_files_clicked"
        const val kPhoneHomeDriveSerialNumber = "serial_number"
        const val is_delete_clicked = "is_delete_clicked"
        const val is_backup_new_files_started = "is_backup_new_files_started"
        const val is_full_backup_started = "is_full_backup_started"

        const val kPhoneHomePurchasedFrom = "purchased_from"
    }

}
