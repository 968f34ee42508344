/*
 * Gathers top-level helpers shared across the app: sort orders for asset grids, checks of the app
 * variant and selected product, file-type tests by extension, size and date formatting, device,
 * storage and network queries, and shared dialog, snackbar, share and delete flows. Many helpers
 * reach Android services through the shared App.appContext and read settings from prefs, so they
 * need the application context and prefs to be set up first. UI helpers act on a given activity or
 * fragment, and background work runs on GlobalScope, MainScope or a fragment's lifecycleScope. The
 * delete flow combines several of these: a progress dialog, a background job that deletes each
 * selected USB asset and then any parent folders it left empty, decrements of the DriveData
 * counters, a write of the removed paths to the sync file, and a completion call back on the main
 * thread.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.StatFs
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.provider.Settings
import android.system.ErrnoException
import android.system.OsConstants
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope

import com.danimahardhika.cafebar.CafeBar
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.DirectoryPhoneAsset
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.DeleteFilesProgressAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.LogoutUserRequest
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.ViewFileInfoFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromSamsungMyFilesAppFragment
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromStorageSettingsFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs.UserSelectedProduct
import com.seltemex.picturekeeperlibrary.utils.storage.getDeviceNameDatabase
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.net.URLConnection
import java.net.UnknownHostException
import java.nio.ByteOrder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Names are compared ignoring case, and two items in the same group with equal names give 0. For
 * example, a folder "b", a photo "a.jpg" and a document "c.pdf" sort as b, a.jpg, c.pdf, because
 * the folder rule is checked before the media rule.
 */
val gridAssetAlphabeticalComparator = Comparator<PKAsset> { asset1, asset2 ->
    // Sorts files and folders in the order folders, media, non-media.
    val asset1IsSpecialFile = (asset1.assetType == PKAssetType.VIDEO || asset1.assetType == PKAssetType.PHOTO)
    val asset2IsSpecialFile = (asset2.assetType == PKAssetType.VIDEO || asset2.assetType == PKAssetType.PHOTO)
    when {
        asset1.isDirectory && asset2.isDirectory -> {
            asset1.assetName.compareTo(asset2.assetName, true)
        }
        asset1.isDirectory -> {
            -1 // Folders come before any non-directory
        }
        asset2.isDirectory -> {
            1 // Folders come before any non-directory
        }
        asset1IsSpecialFile && asset2IsSpecialFile -> {
            asset1.assetName.compareTo(asset2.assetName, true) // alphabetical
        }
        asset1IsSpecialFile -> {
            -1 // special files come before non-special files
        }
        asset2IsSpecialFile -> {
            1 // special files come before non-special files
        }
        else -> {
            // Both are non-special files/folders
            asset1.assetName.compareTo(asset2.assetName, true) // alphabetical
        }
    }
}

/**
 * Uses the same three groups as the alphabetical comparator, but orders media and non-media by
 * creation time with the newest first. Folders are still sorted by name.
 */
val gridAssetReverseCreationDateComparator = Comparator<PKAsset> { asset1, asset2 ->
    // Sorts files and folders in the order folders, media, non-media.
    val asset1IsSpecialFile = (asset1.assetType == PKAssetType.VIDEO || asset1.assetType == PKAssetType.PHOTO)
    val asset2IsSpecialFile = (asset2.assetType == PKAssetType.VIDEO || asset2.assetType == PKAssetType.PHOTO)
    when {
        asset1.isDirectory && asset2.isDirectory -> {
            // A phone directory whose parent has an empty name is sorted after the other directory
            if ((asset1 as? DirectoryPhoneAsset)?.parentDirectory?.assetName == "") {
                return@Comparator 1
            }
            asset1.assetName.compareTo(asset2.assetName, true)
        }
        asset1.isDirectory -> {
            -1 // Folders come before any non-directory
        }
        asset2.isDirectory -> {
            1 // Folders come before any non-directory
        }
        asset1IsSpecialFile && asset2IsSpecialFile -> {
            // The arguments are swapped to get newest-first order. With asset1 at 1000 ms and
            // asset2 at 2000 ms this returns a positive number, so asset2 comes first.
            asset2.creationTimestamp.compareTo(asset1.creationTimestamp) //reverse-date
        }
        asset1IsSpecialFile -> {
            -1 // special files come before non-special files
        }
        asset2IsSpecialFile -> {
            1 // special files come before non-special files
        }
        else -> {
            // Both are non-special files/folders
            asset2.creationTimestamp.compareTo(asset1.creationTimestamp) //reverse-date
        }
    }
}

/**
 * Compares the app_id string resource with a fixed package id, so the answer depends on which
 * build variant's resources are packaged.
 */
fun isPictureKeeperConnect(): Boolean {
    return App.appContext.getString(R.string.app_id) == "com.seltemex.picturekeeperconnect"
}

/**
 * A Kotlin property whose name starts with "is" gets a JVM getter with that same name, which would
 * clash with the function above. JvmName gives the getter a different name.
 */
@get:JvmName("isPictureKeeperConnectApp")
val isPictureKeeperConnect: Boolean get() = isPictureKeeperConnect()

fun isPkProSsd(): Boolean {
    return App.appContext.getString(R.string.app_id) == "com.seltemex.picturekeeperprossd"
}

/**
 * True for either of the two variants checked above. The UB checks below follow the same app_id
 * comparison pattern.
 */
fun isAnyPkModule() = isPictureKeeperConnect() || isPkProSsd()

fun isUltimateBackup(): Boolean {
    return App.appContext.getString(R.string.app_id) == "com.seltemex.ub4in1"
}

fun isUbChromebook(): Boolean {
    return App.appContext.getString(R.string.app_id) == "com.seltemex.ubchromebook"
}

fun isAnyUbModule() = isUltimateBackup() || isUbChromebook()

/**
 * The same getter renaming as the other "is" properties, which keeps this getter from clashing
 * with isAnyUbModule().
 */
@get:JvmName("isAnyUbModuleApp")
val isAnyUbModule: Boolean get() = isAnyUbModule()

/**
 * Needs both API level 26 or higher and USB host support. ChromeOS counts as a USB host through
 * supportsUSBHost.
 */
val deviceDefaultsToSsdDirectBackupMode: Boolean get() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && supportsUSBHost()
}

/**
 * Two ways to return true. In a PK module, the user must have chosen manual backups and selected
 * the PK SSD product. In a UB module, selecting the UB SSD product is enough, whatever the
 * manual-backup pref says.
 */
fun isInSsdManualBackupMode(): Boolean {
    return (prefs.performBackupsManually && isAnyPkModule() && prefs.userSelectedProduct == UserSelectedProduct.PK_PRO_SSD)
            || (isAnyUbModule() && prefs.userSelectedProduct == UserSelectedProduct.UB_SSD)
}

fun isChromeOS(): Boolean {
    // Detects ChromeOS by a system feature flag that the platform reports, not by checking the
    // build or device name.
    return App.appContext.packageManager.hasSystemFeature("org.chromium.arc.device_management")
}

/**
 * The property is renamed on the JVM for the same reason as the other "is" properties.
 */
@get:JvmName("runsOnChromeOS")
val isChromeOS: Boolean get() = isChromeOS()

val appIsInTestMode: Boolean
    get() {
        // The app is in "test mode" while the test account is signed in
        return prefs.user.email == "test-user@example.com"
    }

fun isConnectedToWiFi(): Boolean {
    // Uses the deprecated per-type network info API. It returns false when the system reports no
    // Wi-Fi network info at all.
    val connectivityManager = App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    return wifi != null && wifi.isConnected
}

val shortDriveName: String get() {
    return if (isAnyUbModule()) {
        "Ultimate Backup"
    } else {
        "Picture Keeper"
    }
}

val longDriveName: String get() {
    // Maps the product the user selected to its display name. NONE_SELECTED gets a generic label
    // rather than an exception, unlike expectedVolumeLabel.
    return when (prefs.userSelectedProduct) {
        UserSelectedProduct.PKC -> "Picture Keeper Connect"
        UserSelectedProduct.PK_PRO_SSD -> "Picture Keeper Pro SSD"
        UserSelectedProduct.UB_SSD -> "Ultimate Backup SSD"
        UserSelectedProduct.UB_4_IN_1 -> "Ultimate Backup 4-in-1"
        UserSelectedProduct.NONE_SELECTED -> "Unknown drive"
    }
}

val longAppName: String get() {
    return if (isAnyUbModule()) {
        "Ultimate Backup"
    } else {
        "Picture Keeper Connect"
    }
}

val expectedVolumeLabel: String get() {
    // Callers must make sure a product is selected first, because NONE_SELECTED throws a
    // RuntimeException instead of returning a label.
    return when (prefs.userSelectedProduct) {
        UserSelectedProduct.PKC -> "PKBACKUP"
        UserSelectedProduct.PK_PRO_SSD -> "PKSSD"
        UserSelectedProduct.UB_SSD -> "UBSSD"
        UserSelectedProduct.UB_4_IN_1 -> "UBDRIVE"
        UserSelectedProduct.NONE_SELECTED -> {
            throw RuntimeException("Calling getExpectedVolumeLabel when userSelectedProduct == .NONE_SELECTED")
        }
    }
}

fun isConnectedToInternet(): Boolean {
    val connectivityManager = App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    // A network that is still connecting also counts as connected. A null active network gives
    // false.
    return activeNetwork?.isConnectedOrConnecting == true
}

fun isKeyboardVisible(rootView: View): Boolean {
    val windowInsets = ViewCompat.getRootWindowInsets(rootView)
    // Returns false when the view is not attached and no root insets are available yet.
    return windowInsets?.isVisible(WindowInsetsCompat.Type.ime()) == true
}

/**
 * Fire-and-forget: the call returns at once, and loadDeviceName runs later on the Default
 * dispatcher. Callers cannot wait for it to finish.
 */
fun fetchDeviceName() {
    val dbHandler = getDeviceNameDatabase(App.appContext)
    MainScope().launch {
        withContext(Dispatchers.Default) {
            loadDeviceName(dbHandler)
        }
    }
}

/**
 * Capitalizes the first letter after any whitespace and leaves all other characters as they are. A
 * non-letter after whitespace does not clear the flag, so "hello 3rd st" becomes "Hello 3Rd St".
 * Empty input is returned unchanged.
 */
fun capitalizeFirstLetterOfEachWord(inputString: String): String {
    if (TextUtils.isEmpty(inputString)) return inputString
    val sb = StringBuilder()
    var capitalizeNextChar = true
    inputString.toCharArray().forEach { c ->
        if (capitalizeNextChar && c.isLetter()) {
            sb.append(c.uppercaseChar())
            capitalizeNextChar = false
        } else {
            if (c.isWhitespace()) {
                capitalizeNextChar = true
            }
            sb.append(c)
        }
    }
    return sb.toString()
}

val appVersionNumber: String get() {
    // The non-null assertion throws if the package's versionName is null.
    return App.appContext.packageManager.getPackageInfo(App.appContext.packageName, 0).versionName!!
}

fun supportsUSBHost(): Boolean {
    // ChromeOS is treated as a USB host even when it does not report the USB host feature.
    return isChromeOS() || App.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
}

fun dpToPx(dp: Float, context: Context): Int {
    // Truncates rather than rounds. At density 2.75, 10 dp gives 27.5 px, which becomes 27.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}

fun pxToDp(px: Int, context: Context): Int {
    // Divides by xdpi over the default density of 160 and rounds. With an xdpi of 320, 100 px
    // becomes 50.
    return (px / (context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).roundToInt()
}

/**
 * JvmName keeps this extension from having the same JVM signature as pxToDp(Int, Context).
 */
@JvmName("toDp")
fun Int.pxToDp(context: Context) = pxToDp(this, context)

fun String?.isNumeric(): Boolean {
    // Null and empty strings give false. A leading sign or a decimal point also gives false, so
    // "-1" and "1.5" are not numeric.
    return !isNullOrEmpty() && this.all { it.isDigit() }
}

fun getMimeType(fileName: String): String {
    // Falls back to the generic binary type when the name has no dot or the extension map has no
    // match.
    val extension = getExtensionFromFileName(fileName)
    val mimeTypeMap = MimeTypeMap.getSingleton()
    return extension?.let { mimeTypeMap.getMimeTypeFromExtension(it) } ?: "application/octet-stream"
}

fun getExtensionFromFileName(fileName: String): String? {
    // Uses the last dot, so "archive.tar.gz" gives "gz", and "README" gives null.
    val lastDotIndex = fileName.lastIndexOf('.')
    return if (lastDotIndex == -1) null else fileName.substring(lastDotIndex + 1)
}

// Example: if fileSizeInBytes == 34500, this returns "33.7 KB"
fun fetchUserFormattedFileSize(fileSizeInBytes: Long) =
    if (fileSizeInBytes < 1024) "$fileSizeInBytes B"
    else {
        // Finds the index of the highest set bit and divides it by 10 to pick the unit. For
        // 5,000,000 bytes, the top bit is bit 22, the unit index is 2 (M), and 5,000,000 /
        // 1,048,576 gives about 4.77, printed as "4.8 MB".
        val divisor = 63 - fileSizeInBytes.countLeadingZeroBits()
        val unitIndex = divisor / 10 // 1 = KiB, 2 = MiB, 3 = GiB, 4 = TiB, 5 = PiB, 6 = EiB
        val unitName = " KMGTPE"[unitIndex]
        val value = fileSizeInBytes.toDouble() / (1L shl (unitIndex * 10))
        "%.1f %sB".format(value, unitName)
    }

/**
 * The extension and the function compile to the same JVM signature, so the extension is renamed.
 */
@JvmName("userFormattedFileSize")
fun Long.fetchUserFormattedFileSize() = fetchUserFormattedFileSize(this)

fun formatNumberWithCommas(number: Int): String {
    // Digit grouping follows the default locale. In English locales 1234567 becomes "1,234,567".
    return "%,d".format(number)
}

fun isImageFile(name: String?): Boolean {
    return try {
        // With no dot, substringAfterLast returns the whole name, so a bare "png" also matches. A
        // null name gives a null extension, and null is never in the list.
        val assetExtension = name?.substringAfterLast(".")?.lowercase()
        assetExtension in listOf(
            "jpg", "jpeg", "png", "tiff", "tif", "gif", "bmp", "webp", "heic", "ico", "jp2",
            "j2c", "jpf", "dng", "raw", "arw", "crw", "cr2", "cr3", "dcr", "dc2", "erf", "kc2",
            "k25", "mdc", "mef", "mos", "mrw", "nef", "nrw", "orf", "pef", "qtk", "raf", "rdc",
            "rw2", "srf", "srw", "sr2", "x3f", "3fr"
        )
    } catch (e: NullPointerException) {
        false
    }
}

fun isVideoFile(name: String?): Boolean {
    return try {
        // Matches the lowercased text after the last dot against a fixed list of video extensions.
        // Note that "aac" is in both this list and the audio list.
        val assetExtension = name?.substringAfterLast(".")?.lowercase()
        assetExtension in listOf(
            "mp4", "ts", "avi", "aac", "webm", "mkv", "mov", "3g2", "3gp", "asf", "divx",
            "flv", "m2t", "m4v", "mng", "mod", "mpg", "mpeg", "mts", "ogv", "qt", "tod",
            "wmv"
        )
    } catch (e: NullPointerException) {
        false
    }
}

fun isAudioFile(name: String?): Boolean {
    return try {
        // Matches the lowercased text after the last dot against a fixed list of audio extensions.
        // A name with "aac" passes both this check and isVideoFile.
        val assetExtension = name?.substringAfterLast(".")?.lowercase()
        assetExtension in listOf(
            "mp3", "ogg", "wav", "xmf", "mxmf", "rtttl", "rtx", "ota", "imy", "m4a", "flac", "aac",
            "aiff", "mqa", "wma", "dsd", "amr"
        )
    } catch (e: NullPointerException) {
        false
    }
}

fun isContactsFile(name: String?): Boolean {
    return try {
        val assetExtension = name?.substringAfterLast(".")?.lowercase()
        // A null name gives a null extension, and the nullable equals returns false for it, so
        // null input never matches.
        assetExtension.equals("vcf", ignoreCase = true)
    } catch (e: NullPointerException) {
        false
    }
}

fun isDirectory(name: String): Boolean {
    // Treats any name without a dot as a folder. "My.Folder" counts as a file, and "notes" counts
    // as a folder.
    return !name.contains(".")
}

fun isDocumentFile(name: String?): Boolean {
    // True if any of the five type checks below matches. Each check compares extensions ignoring
    // case.
    return isWordFile(name) || isExcelFile(name) || isPdfFile(name)
            || isTxtFile(name) || isPowerPointFile(name)
}

fun isWordFile(name: String?): Boolean {
    return try {
        // No lowercasing is needed here, because the comparisons ignore case. A null name makes
        // every equals return false.
        val assetExtension = name?.substringAfterLast(".")
        assetExtension.equals("doc", ignoreCase = true) || assetExtension.equals("docx", ignoreCase = true)
    } catch (e: NullPointerException) {
        false
    }
}

fun isExcelFile(name: String?): Boolean {
    return try {
        val assetExtension = name?.substringAfterLast(".")
        assetExtension.equals("xls", ignoreCase = true) || assetExtension.equals("xlsx", ignoreCase = true)
    } catch (e: NullPointerException) {
        false
    }
}

fun isPowerPointFile(name: String?): Boolean {
    return try {
        val assetExtension = name?.substringAfterLast(".")
        assetExtension.equals("ppt", ignoreCase = true) || assetExtension.equals("pptx", ignoreCase = true)
    } catch (e: NullPointerException) {
        false
    }
}

fun isPdfFile(name: String?): Boolean {
    return try {
        val assetExtension = name?.substringAfterLast(".")
        assetExtension.equals("pdf", ignoreCase = true)
    } catch (e: NullPointerException) {
        false
    }
}

fun isTxtFile(name: String?): Boolean {
    return try {
        val assetExtension = name?.substringAfterLast(".")
        assetExtension.equals("txt", ignoreCase = true) || assetExtension.equals("rtf", ignoreCase = true) || assetExtension.equals("odt", ignoreCase = true)
    } catch (e: NullPointerException) {
        false
    }
}

// Example string return values: "a few moments", "12 minutes", "3 hours"
fun fetchFormattedPhotoToolResetTime(): String {
    val MILLIS_IN_DAY = TimeUnit.DAYS.toMillis(1) // The reset happens one day after the stored reset timestamp
    // The reset time is one day after the stored timestamp. For example, if the timestamp is 23 h
    // 30 min old, 1,800,000 ms remain, and the result is "30 minutes". The checks run in order, so
    // exactly 60,000 ms gives "a few moments" and exactly one hour gives "60 minutes". Zero or
    // negative time left, or more than a day, gives "a while".
    val timeLeftUntilApiQuotaReset = MILLIS_IN_DAY - (System.currentTimeMillis() - prefs.photoToolApiCallResetTimestamp)

    return if (1L <= timeLeftUntilApiQuotaReset && timeLeftUntilApiQuotaReset < 60000L + 1L) {
        "a few moments"
    } else if (60000L <= timeLeftUntilApiQuotaReset && timeLeftUntilApiQuotaReset < TimeUnit.HOURS.toMillis(1L) + 1L) {
        val minutes = (timeLeftUntilApiQuotaReset / 60000L).toInt()
        "$minutes ${if (minutes == 1) "minute" else "minutes"}"
    } else if (TimeUnit.HOURS.toMillis(1L) <= timeLeftUntilApiQuotaReset && timeLeftUntilApiQuotaReset < TimeUnit.DAYS.toMillis(1L) + 1L) {
        val hours = (timeLeftUntilApiQuotaReset / TimeUnit.HOURS.toMillis(1L)).toInt()
        "$hours ${if (hours == 1) "hour" else "hours"}"
    } else {
        "a while"
    }
}

fun isReadContactsPermissionGranted(activity: Activity): Boolean {
    return ContextCompat.checkSelfPermission(
        activity,
        Manifest.permission.READ_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED
}

fun getContactsDirectoryPath(activity: Activity): String {
    // The non-null assertion throws if external storage is not available.
    val folderPath = activity.getExternalFilesDir(null)!!.absolutePath + File.separator + "PK_Contacts"

    // Clear out any files created by a previous session
    File(folderPath).deleteRecursively()

    // Fetch the folder path
    val folder = File(folderPath)
    if (!folder.exists()) {
        folder.mkdirs()
    }
    return folder.path
}

/**
 * Returns null if the resolver gives no descriptor or if any step throws. The bytes are decoded
 * with the platform default charset.
 */
fun getContactStringForUri(context: Context, uri: Uri): String? {
    var inputStream: FileInputStream? = null
    var fileDescriptor: AssetFileDescriptor? = null
    try {
        fileDescriptor = context.contentResolver.openAssetFileDescriptor(uri, "r")
        if (fileDescriptor == null) {
            return null
        }
        inputStream = fileDescriptor.createInputStream()
        val bytes = readBytesFromInputStream(inputStream)
        return String(bytes)
    } catch (e: Throwable) {
        logMessage("getContactStringForUri", e.stackTraceToString())
    } finally {
        try {
            // The descriptor is closed before the stream, and both are closed in a single try. An
            // error from the first close is logged, and the second close is skipped.
            fileDescriptor?.close()
            inputStream?.close()
        } catch (e: Throwable) {
            logMessage("getContactStringForUri", e.stackTraceToString())
        }
    }
    return null
}

@Throws(IOException::class)
fun readBytesFromInputStream(inputStream: InputStream): ByteArray {
    val outputStream = ByteArrayOutputStream()
    val buffer = ByteArray(1024)
    var bytesRead: Int
    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
        outputStream.write(buffer, 0, bytesRead)
    }
    return outputStream.toByteArray()
}

fun wifiIpAddress(): String? {
    // Returns "Unavailable" when Wi-Fi is not connected, and null on any failure.
    return try {
        val context = App.appContext
        if (isConnectedToWiFi()) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            @Suppress("DEPRECATION")
            var ipAddress = wifiManager.connectionInfo.ipAddress
            // The Wi-Fi manager stores the first octet in the low byte of the int. On
            // little-endian devices the bytes are reversed so that the first octet becomes the
            // high byte, which gives the network order that getByAddress expects.
            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                ipAddress = Integer.reverseBytes(ipAddress)
            }
            // A negative int is sign-extended, and BigInteger still yields four bytes. If the
            // leading octet is zero, toByteArray returns fewer than four bytes, and getByAddress
            // throws UnknownHostException, which gives null.
            val ipByteArray = BigInteger.valueOf(ipAddress.toLong()).toByteArray()
            try {
                InetAddress.getByAddress(ipByteArray).hostAddress
            } catch (_: UnknownHostException) {
                logMessage("Tools", "Unable to get host address.")
                null
            }
        } else {
            "Unavailable"
        }
    } catch (_: Throwable) {
        null
    }
}

fun getWidthOfDeviceInDp(context: Context): Float {
    val displayMetrics = context.resources.displayMetrics
    // Dividing the pixel width by density gives the width in dp. For example, 1080 px at density
    // 3.0 gives 360 dp.
    return displayMetrics.widthPixels / displayMetrics.density
}

fun openPackageInAppStore(activity: Activity, packageId: String) {
    try {
        // Tries the store app's own URI scheme first. If no activity handles it, the web page for
        // the same package id is opened instead.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId")))
    } catch (_: ActivityNotFoundException) {
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageId")
            )
        )
    }
}

fun dialSupportNumber(activity: BaseActivity) {
    try {
        // A missing telephony service throws here, so the catch below shows the number in a dialog
        // instead.
        val manager: TelephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            ?: throw Exception() // Not all devices have a phone service
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:(555)010-0199")
        // NO_HISTORY keeps the dialer activity off the back stack once the user leaves it.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        activity.startActivity(callIntent)
    } catch (_: Exception) {
        activity.showAlertDialog {
            setMessage("Our Support team can be reached at (555)010-0199")
            setPositiveButton(
                activity.getString(R.string.common_ok),
                null
            )
        }
    }
}

/**
 * JvmName keeps this extension from clashing on the JVM with dialSupportNumber(BaseActivity).
 */
@JvmName("dialSupportNumberFrom")
fun BaseActivity.dialSupportNumber() = dialSupportNumber(this)

fun Activity.navigateToAppSettingsScreen() {
    val activity = this
    val i = Intent()
    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // Opens the details screen of the application's own package, not of a package taken from this
    // activity.
    i.setData(Uri.fromParts("package", App.appContext.getPackageName(), null))
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    activity.startActivity(i)
}

/**
 * Opens a connection just to read the reported content length. An unknown length comes back as -1,
 * and any exception gives 0. HTTP connections are disconnected in finally.
 */
fun getFileSizeOfFileAtUrl(uri: Uri): Long {
    var urlConnection: URLConnection? = null
    try {
        val url = URL(uri.toString())
        urlConnection = url.openConnection()
        urlConnection.connect()
        return urlConnection.getContentLengthLong()
    } catch (_: Exception) {
        return 0
    } finally {
        if (urlConnection is HttpURLConnection) {
            urlConnection.disconnect()
        }
    }
}

/**
 * A null descriptor gives 0. The descriptor's length can also be the platform's unknown-length
 * value of -1. Exceptions are logged with relativePath and give 0.
 */
fun getFileSizeUsingAssetFileDescriptor(uri: Uri, relativePath: String): Long {
    return try {
        val context = App.appContext
        context.contentResolver.openAssetFileDescriptor(uri, "r").let { fileDescriptor ->
            val fileSize = fileDescriptor?.length ?: 0
            fileDescriptor?.close()
            fileSize
        }
    } catch (_: Exception) {
        logMessage("getFileSizeUsingAssetFileDescriptor", "Failed to get size for asset at: $relativePath")
        0
    }
}

fun bytesToKiBWithTwoDecimalPlaces(bytes: Long): String {
    // Divides by 1024, passes the result through a Float string, then rounds half-up to two
    // places. For example, 1536 bytes gives "1.50". The Float step keeps only about seven
    // significant digits.
    return BigDecimal((bytes * 1024.toDouble().pow(-1)).toFloat().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}

fun bytesToMiBWithTwoDecimalPlaces(bytes: Long): String {
    return BigDecimal((bytes * 1024.toDouble().pow(-2)).toFloat().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}

fun bytesToGiBWithTwoDecimalPlaces(bytes: Long): String {
    return BigDecimal((bytes * 1024.toDouble().pow(-3)).toFloat().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}

/**
 * Rounds to three places and then truncates to an integer, so 2.7 GiB gives 2.
 */
fun Long.bytesToGiB(): Int {
    val bytes = this
    return BigDecimal((bytes * 1024.toDouble().pow(-3)).toFloat().toString()).setScale(3, BigDecimal.ROUND_HALF_UP).toInt()
}

fun bytesToGiBWithRoundingForGoogleAnalytics(bytes: Long): String {
    // Values under 1 GiB keep one decimal place, and larger values are rounded to a whole number.
    // For example, 0.5 GiB gives "0.5", and 2.5 GiB rounds half-up to "3".
    val roundingFactor = if ((bytes * 1024.toDouble().pow(-3)).toFloat() < 1.0) 1 else 0
    return BigDecimal((bytes * 1024.toDouble().pow(-3)).toFloat().toString()).setScale(roundingFactor, BigDecimal.ROUND_HALF_UP).toString()
}

// Extracts the milliseconds since epoch from filenames like "12-2016-09-060145-image_310-MP0miLUKadyuPYGRGgiv.png"
fun parseCreationTimestampFromFileName(assetName: String?): Long? {
    return if (assetName == null) {
        null
    } else {
        // Uses the first match in the name, and the last group is the captured date text. The
        // pattern matches getFormattedStringForFilename's output, so names written with it read
        // back here in the default time zone. A name with no match gives null.
        Regex("(\\d{2}-\\d{4}-\\d{2}-\\d{6})-.*").find(assetName)
            ?.groups
            ?.last()?.value
            ?.let { SimpleDateFormat("MM-yyyy-dd-HHmmss", Locale.ROOT).parse(it) }
            ?.time
    }
}

fun parseDateFromGooglePhotosPickerApi(timestamp: String): Date? {
    return try {
        // Detects a dot followed by digits anywhere in the string, which decides which of the two
        // date patterns is used.
        val hasFraction = Regex("\\.\\d{1,9}").find(timestamp) != null
        // Trim/truncate the fractional part to two digits (centiseconds) if present
        val trimmedTimestamp = if (hasFraction) {
            // Include "." + first two fraction digits
            timestamp.substring(0, timestamp.indexOf('.') + 3)
        } else {
            timestamp
        }
        val dateFormat = if (hasFraction) {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.US)
        } else {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        }
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        dateFormat.parse(trimmedTimestamp)
    } catch (_: ParseException) {
        logMessage("Tools", "Invalid Google Photos Picker timestamp format with timestamp: $timestamp")
        null
    }
}

fun getYearFromDate(date: Date): Int {
    val calendar = Calendar.getInstance()
    calendar.setTime(date)
    // The Calendar uses the default time zone, so a date close to midnight on New Year's can give
    // a different year than in UTC.
    return calendar[Calendar.YEAR]
}

// Example return value: "2017"
fun getCurrentYearString(): String {
    val dateFormat = SimpleDateFormat("yyyy", Locale.US)
    val currentDate = Date()
    return dateFormat.format(currentDate)
}

fun getFormattedStringFromDate(timeInMillis: Long): String {
    // Formats in the device's default time zone with a 24-hour clock.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date().apply { time = timeInMillis })
}

fun getUserFormattedStringFromDate(timeInMillis: Long): String {
    return SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.US).format(Date().apply { time = timeInMillis })
}

fun getFormattedStringForFilename(timeInMillis: Long): String {
    // Uses the same pattern that parseCreationTimestampFromFileName reads, with Locale.ROOT so
    // that the digits do not change with the user's locale.
    return SimpleDateFormat("MM-yyyy-dd-HHmmss", Locale.ROOT).format(Date().apply { time = timeInMillis })
}

/**
 * JvmName keeps this extension from clashing on the JVM with the function it wraps.
 */
@JvmName("formattedStringForFilename")
fun Long.getFormattedStringForFilename() = getFormattedStringForFilename(this)

// Returns "Today" or "Yesterday" for dates on those days. Otherwise the date is shown with day of week, for example "Wed, May 21, 2025".
fun getFormattedDateStringForHeader(timeInMillis: Long): String {
    // Yesterday is detected by adding one day and asking whether that instant is today.
    return if (DateUtils.isToday(timeInMillis)) {
        "Today"
    } else if (DateUtils.isToday(timeInMillis + TimeUnit.DAYS.toMillis(1))) {
        "Yesterday"

    } else {
        SimpleDateFormat("EEE, MMM d, yyyy", Locale.US).format(Date().apply { time = timeInMillis })
    }
}

fun roundToThisManyDecimalPlaces(value: Double, decimals: Int): Double {
    // Builds 10 to the power of decimals by repeated multiplication. A zero or negative count
    // leaves it at 1. For example, 3.14159 with 2 places becomes round(314.159) / 100 = 3.14.
    // Kotlin's round sends ties to the even integer, so 2.5 with 0 places gives 2.0.
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return round(value * multiplier) / multiplier
}

fun showDebugInfoForMostRecentlySelectedAsset(activity: BaseActivity, selectedAssetCount: Int, asset: PKAsset?) {
    // Picks one of three messages. Nothing selected or a null asset shows a hint, exactly one
    // selection shows that asset's details, and any larger count asks for a single selection.
    activity.showAlertDialog {
        if (selectedAssetCount == 0 || asset == null) {
            setTitle("Debug info")
            setMessage("Select an asset and its debug info will be displayed here.")
        } else if (selectedAssetCount == 1) {
            setTitle("Debug info for selected asset")
            // Only USB and phone assets have a path to show. Any other kind of asset is shown as
            // "Unknown".
            val assetPath = when (asset) {
                is UsbAsset -> {
                    asset.relativeOrFullPath
                }
                is PhoneAsset -> {
                    asset.relativeOrFullPath
                }
                else -> {
                    "Unknown"
                }
            }

            val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
            val creationDate = Date().apply { time = asset.creationTimestamp }
            val modificationDate = Date().apply { time = asset.modificationTimestamp }

            setMessage("Path:${"\n"}$assetPath${"\n\n"}Name:${"\n"}${asset.assetName}${"\n\n"}Album or parent name:${"\n"}${asset.albumName}${"\n\n"}Size:${"\n"}${asset.fileSize}${" bytes"}${"\n\n"}Creation date:${"\n"}${formatter.format(creationDate)}${"\n\n"}Modification date:${"\n"}${formatter.format(modificationDate)}")
        } else {
            setTitle("Debug info")
            setMessage("Multiple assets selected. Select a single asset and its debug info will be displayed here.")
        }
        setPositiveButton("Okay", null)
    }
}

fun showFileInfo(fragment: BaseFragment, usbAssets: List<UsbAsset>) {
    // With an empty list this only shows a dialog, and no fragment result or info screen is
    // produced.
    if (usbAssets.isEmpty()) {
        fragment.showAlertDialog {
            setTitle("No files selected")
            setMessage("You must first select a file in order to view its file info.")
            setPositiveButton("Dismiss", null)
        }
    } else {
        if (usbAssets.size == 1) {
            val asset = usbAssets.first()
            val uriString = asset.uri.toString()
            val fileCount = usbAssets.size
            val relativePath = asset.relativeOrFullPath
            val creationTimestamp = asset.creationTimestamp
            val modificationTimestamp = asset.modificationTimestamp
            val fileType = when (asset.assetType) {
                PKAssetType.DIRECTORY -> "Directory"
                PKAssetType.PHOTO -> "Photo"
                PKAssetType.VIDEO -> "Video"
                PKAssetType.CONTACT -> "Contact"
                PKAssetType.DOCUMENT -> "Document"
                PKAssetType.MUSIC -> "Music"
                PKAssetType.OTHER -> "Other"
            }
            // Boundaries appear in two ranges, and when takes the first match, so a size of
            // exactly BYTES_PER_KIB is shown in bytes.
            val size = when (asset.fileSize) {
                in Long.MIN_VALUE..BYTES_PER_KIB -> "${asset.fileSize} B"
                in BYTES_PER_KIB..BYTES_PER_MIB -> "${bytesToKiBWithTwoDecimalPlaces(asset.fileSize)} KB"
                in BYTES_PER_MIB..BYTES_PER_GIB -> "${bytesToMiBWithTwoDecimalPlaces(asset.fileSize)} MB"
                else -> "${bytesToGiBWithTwoDecimalPlaces(asset.fileSize)} GB"
            }

            // Delivers the details under the "fileInfoData" key before the info fragment is added.
            // The multi-file branch sends only the count and the total size.
            fragment.setFragmentResult("fileInfoData", bundleOf(
                "uriString" to uriString,
                "fileCount" to fileCount,
                "relativePath" to relativePath,
                "creationDateTimestamp" to creationTimestamp,
                "modificationDateTimestamp" to modificationTimestamp,
                "fileType" to fileType,
                "fileSizeString" to size,
            ))
        } else {
            val fileCount = usbAssets.size
            val totalSize = usbAssets.sumOf { it.fileSize }
            val size = when (totalSize) {
                in Long.MIN_VALUE..BYTES_PER_KIB -> "$totalSize B"
                in BYTES_PER_KIB..BYTES_PER_MIB -> "${bytesToKiBWithTwoDecimalPlaces(totalSize)} KB"
                in BYTES_PER_MIB..BYTES_PER_GIB -> "${bytesToMiBWithTwoDecimalPlaces(totalSize)} MB"
                else -> "${bytesToGiBWithTwoDecimalPlaces(totalSize)} GB"
            }

            fragment.setFragmentResult("fileInfoData", bundleOf(
                "fileCount" to fileCount,
                "fileSizeString" to size,
            ))
        }
        // The cast throws unless the fragment belongs to MainActivity.
        val mainActivity = (fragment.requireActivity() as MainActivity)
        mainActivity.mainViewModel.addFragment(ViewFileInfoFragment())
    }
}

fun randomString(length: Int): String {
    // Builds the string from lowercase ASCII letters only. A length of zero or less gives an empty
    // string.
    return (1..length).map { ('a'..'z').random() }.joinToString("")
}

fun vibrateForSpecifiedTime(milliseconds: Long) {
    // Any failure while vibrating is ignored
    try {
        @Suppress("DEPRECATION")
        val vibrator = App.appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return

        // API 26 and later need a VibrationEffect. Older versions use the deprecated call that
        // takes only a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vibrationEffect = VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE) ?: return
            vibrator.vibrate(vibrationEffect)
        } else {
            vibrator.vibrate(milliseconds)
        }
    } catch (_: Throwable) {}
}

fun getCopyrightInfoOrDriveStateInfo(context: Context): String {
    if (appIsInTestMode) { // Show the drive state if the phone is in test mode
        val driveState = PKDrive.instance.driveStateMediator.value!!
        return "DriveState: ${driveState.javaClass.simpleName}\nStorageMediaState: ${PKDrive.instance.storageMediaState.value}"
    } else {
        val copyrightFormat = context.getString(R.string.home_copyright)
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        return String.format(copyrightFormat, currentYear)
    }
}

fun getAppVersionInfo(context: Context): String {
    try {
        val versionName: String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // A null versionName is passed to the format as is.
        return context.getString(R.string.version_number, versionName)
    } catch (e: PackageManager.NameNotFoundException) {
        logMessage("Tools", e.stackTraceToString())
        return "Unknown version"
    }
}

/**
 * JvmName keeps this extension from clashing on the JVM with getAppVersionInfo(Context).
 */
@JvmName("appVersionInfo")
fun Context.getAppVersionInfo() = getAppVersionInfo(this)

fun setAlertDialogWidthToFull(alertDialog: AlertDialog, context: Context) {
    // Insets the dialog background by the outside margin
    alertDialog.window?.let {
        // Also asks for the soft keyboard to be shown whenever the dialog's window gets focus.
        alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        
        val dialogOutsideMarginInPx = context.resources.getDimension(R.dimen.alert_dialog_outside_margin)
        val dialogOutsideMarginInDp = (dialogOutsideMarginInPx / context.resources.displayMetrics.density).toInt()
        // Wraps the dialog background so it is inset by the same amount on all four sides.
        val drawable: Drawable = InsetDrawable(
            ContextCompat.getDrawable(context, R.drawable.alert_dialog_background),
            dialogOutsideMarginInDp, dialogOutsideMarginInDp, dialogOutsideMarginInDp, dialogOutsideMarginInDp
        )
        it.setBackgroundDrawable(drawable)
    }
}

/**
 * JvmName keeps this extension from clashing on the JVM with the two-argument function.
 */
@JvmName("setDialogWidthToFull")
fun AlertDialog.setAlertDialogWidthToFull(context: Context) = setAlertDialogWidthToFull(this, context)

// Returns true if an ENOSPC error is found anywhere in the exception's `cause` property
fun isOutOfSpaceException(tag: String, exception: IOException): Boolean {
    // Walks the cause chain one link at a time, and at each link checks whether that link's cause
    // is an ENOSPC errno. A chain that ends in null falls through and returns false.
    exception.let {
        var currentThrowable: Throwable? = exception

        while (currentThrowable != null) {
            if (currentThrowable.cause is ErrnoException) {
                val errnoException = currentThrowable.cause as ErrnoException

                if (errnoException.errno == OsConstants.ENOSPC) {
                    logMessage(tag, "Device ran out of space. Stack trace: ${currentThrowable.stackTraceToString()}")
                    return true // No need to keep unwrapping the `cause` property of `exception`.
                }
            }

            currentThrowable = currentThrowable.cause

            // Stops when the chain of causes loops back to the original exception
            if (currentThrowable?.cause == it) {
                logMessage(tag, "IOException (but not an ErrnoException. Stack trace: ${it.stackTraceToString()}")
                return false
            }
        }
    }
    return false
}

// Shows a searching animation in this image view
fun ImageView.setSearchingAnimation() {
    // UB modules load the searching drawable through Glide. Other builds start a frame animation,
    // so the spinner background must be an AnimationDrawable or the cast throws.
    if (isAnyUbModule()) {
        GlideApp.with(this).load(R.drawable.searching_android).into(this)
    } else {
        setBackgroundResource(R.drawable.spinner_animation)
        (background as AnimationDrawable).start()
    }
}

/**
 * Java-friendly wrapper around the extension, renamed so it does not clash on the JVM.
 */
@JvmName("setSearchingAnimationOn")
fun setSearchingAnimation(imageView: ImageView) = imageView.setSearchingAnimation()

/**
 * Runs on GlobalScope, so the job keeps going until it is cancelled, whatever screen started it.
 * For example, a delay of 500 and a repeat of 1000 runs the action at about 500 ms and then about
 * every 1000 ms until cancel() is called on the returned job.
 */
fun startCoroutineTimer(delayMillis: Long = 0, repeatMillis: Long = 0, runActionOnUiThread: Boolean = false, action: () -> Unit): Job {
    return GlobalScope.launch {
        delay(delayMillis)
        if (repeatMillis > 0) {
            while (true) {
                if (runActionOnUiThread) {
                    // The UI-thread action is launched without waiting for it, so the repeat delay
                    // starts at once and does not wait for the action to finish.
                    launchOnUiThread {
                        action()
                    }
                } else {
                    action()
                }
                delay(repeatMillis)
            }
        } else {
            if (runActionOnUiThread) {
                launchOnUiThread {
                    action()
                }
            } else {
                action()
            }
        }
    }
}

/**
 * Runs on the main dispatcher in GlobalScope, so the work is not tied to any lifecycle and has to
 * be cancelled through the returned Job.
 */
fun launchOnUiThread(action: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(Dispatchers.Main, block = action)

fun getFileName(originalFileName: String): String {
    // Replaces characters that file systems reserve with underscores before any length check.
    var fileName = originalFileName.replace(Regex("[\\\\/:*?\"<>|]"), "_")
    val maxLength = 100
    // Only names with a dot of 100 or more characters are shortened. For example, 116 name
    // characters plus ".jpg" keep the first 100 name characters and become 104 characters long.
    // Names without a dot are never truncated.
    if (fileName.contains(".") && fileName.length >= maxLength) {
        val nameWithoutExtension = fileName.substringBeforeLast(".")
        val extension = fileName.substringAfterLast(".")
        fileName = nameWithoutExtension.take(maxLength).trim() + "." + extension
    }
    return fileName
}

fun getFileNameForContact(originalFileName: String): String {
    val invalidCharactersRegex = Regex("[^a-zA-Z0-9 ]")
    val maxLength = 100
    // Anything other than ASCII letters, digits or spaces becomes an underscore, so "A&B Co."
    // becomes "A_B Co_" before it is cut to 100 characters and trimmed.
    var fileName = originalFileName.replace(invalidCharactersRegex, "_") // Replace any special characters with underscores
    fileName = fileName.take(maxLength).trim() // Truncate to max length
    return fileName
}

fun decryptApiKey(encryptedApiKey: String, secretKey: String): String {
    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    // The key bytes come straight from the string's encoded bytes, so they must add up to an AES
    // key length of 16, 24 or 32 bytes, or init throws.
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(secretKey.toByteArray(), "AES"))
    // The input is expected to be Base64 without line breaks. A wrong key or bad padding makes
    // doFinal throw.
    val decryptedBytes = cipher.doFinal(Base64.decode(encryptedApiKey, Base64.NO_WRAP))
    return String(decryptedBytes)
}

fun showCafeBar(activity: Activity, parentViewGroup: ViewGroup?, messageText: String, actionText: String?, durationInMillis: Int, actionButtonClickListener: View.OnClickListener? = null): CafeBar {
    val cafeBar = CafeBar.Builder(activity)
        .customView(R.layout.snackbar_layout)
        .apply {
            // A duration of -1 means the bar stays until it is dismissed. Any other value is
            // passed on as the display time.
            if (durationInMillis == -1) {
                autoDismiss(false)
            } else {
                duration(durationInMillis)
            }
            to(parentViewGroup)
        }
        .build()

    cafeBar.view.findViewById<TextView>(R.id.snackbar_text).apply {
        text = messageText
        // Decrease text size on smaller screens
        if (getWidthOfDeviceInDp(activity) <= 340) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F)
        }
    }

    cafeBar.view.findViewById<Button>(R.id.snackbar_action).apply {
        // Without action text the button is hidden, but its click listener is still set up.
        if (actionText == null) {
            visibility = View.GONE
        } else {
            text = actionText
        }
        setOnClickListener {
            // The bar is dismissed before the caller's listener runs. The listener is optional.
            cafeBar.dismiss()
            actionButtonClickListener?.onClick(it)
        }
    }
    cafeBar.show()
    // Each time a bar is shown, the device also vibrates for 100 ms.
    vibrateForSpecifiedTime(100)
    return cafeBar
}

/**
 * JvmName keeps this extension from clashing on the JVM with the activity-first function.
 */
@JvmName("showCafeBarOn")
fun Activity.showCafeBar(parentViewGroup: ViewGroup?, messageText: String, actionText: String?, durationInMillis: Int, actionButtonClickListener: View.OnClickListener? = null) =
    showCafeBar(this, parentViewGroup, messageText, actionText, durationInMillis, actionButtonClickListener)

suspend fun signOutUser(mainActivity: MainActivity, performLogoutRequest: Boolean = true) {
    if (performLogoutRequest) {
        // The request is built while the user token is still in prefs, before logOutUser clears
        // it. It is only queued, and the app does not wait for the response, so sign-out goes
        // ahead even if the request fails.
        ApiService.createRxJavaApiService().logoutUser(LogoutUserRequest(fetchDeviceId(), prefs.userToken)).enqueue(object : Callback<Void?> {
            override fun onFailure(call: Call<Void?>, t: Throwable) {
                logMessage(TAG, "Logout failed")
            }

            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
            }
        })
    }

    PhoneHomeData.instance.setBoolValue("is_sign_out_clicked", true)
    prefs.logOutUser()
    // LiveData observers have to be removed on the main thread, so only this step switches
    // dispatcher.
    withContext(Dispatchers.Main) {
        PKDrive.instance.driveStateMediator.removeObservers(mainActivity)
    }
    PKDrive.instance.noDriveConnected()
    // NEW_TASK combined with CLEAR_TASK removes the current activity stack, so Back cannot return
    // to the signed-out screens.
    mainActivity.startActivity(Intent(mainActivity, IntroActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    })
}

fun fetchDeviceId(): String {
    // A blank stored push id counts as missing, and the fallback device id is used instead.
    val oneSignalId = prefs.oneSignalId.takeIf { it.isNotBlank() }
    return oneSignalId ?: prefs.deviceIdForNonGoogleDevices
}

// Appends an underscore to an asset name that ends in a period, so that it can be used with DocumentsContract.
fun fetchCorrectedAssetNameForDocumentsContract(originalAssetName: String): String {
    // For example, "photo." becomes "photo._", and any other name is returned unchanged.
    return when (originalAssetName.endsWith('.')) {
        true -> {
            // The original assetName ends with a period character, so an underscore is appended.
            "${originalAssetName}_"
        }
        false -> {
            originalAssetName
        }
    }
}

fun getBitmapFromUri(uri: Uri): Bitmap {
    // API 28 and later decode with ImageDecoder. Older versions use the deprecated MediaStore
    // call. Both throw if the URI cannot be decoded.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val source = ImageDecoder.createSource(App.appContext.contentResolver, uri)
        ImageDecoder.decodeBitmap(source)
    } else {
        MediaStore.Images.Media.getBitmap(App.appContext.contentResolver, uri)
    }
}

fun isValidEmail(email: String): Boolean {
    return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/**
 * JvmName keeps this extension from clashing on the JVM with isValidEmail(String).
 */
@JvmName("isValidEmailAddress")
fun String.isValidEmail() = isValidEmail(this)

fun shareFiles(fragment: BaseFragment, swipeableAsset: SwipeableAsset?) {
    val filesToShare = ArrayList<Uri>()
    logAnalyticsEvent("share_files_clicked")
    // Runs on the fragment's lifecycleScope, so the work stops if the fragment is destroyed.
    fragment.lifecycleScope.launch {
        var selectedVideosOrDirectories = false
        var selectedPhotos = false

        // Without a swipeable asset, the selection is read from the "Backups" folder of the drive.
        // A conflict or a missing root leaves nothing to share.
        if (swipeableAsset == null) {
            val selectedAssets = when (val assetToFind = PKDrive.instance.rootDirectory?.findAssetInThisDirectory("Backups")) {
                is FindAssetState.Match -> {
                    assetToFind.usbAsset?.selectedAssets
                }
                FindAssetState.Conflict, null -> {
                    null
                }
            }
            selectedAssets?.forEach {
                // Only photos are shared. Videos and folders only set a flag, which is passed on
                // to shareSelectedFiles.
                if (it.assetType == PKAssetType.PHOTO) {
                    selectedPhotos = true
                    filesToShare.add(it.uri)
                } else {
                    selectedVideosOrDirectories = true
                }
            }
        } else {
            selectedPhotos = true
            filesToShare.add(Uri.parse(swipeableAsset.uriString))
        }

        if (filesToShare.isEmpty()) {
            fragment.showAlertDialog {
                setTitle("No photos selected")
                setMessage("You must first select a photo in order to share it.")
                setPositiveButton("Dismiss", null)
            }
        } else {
            withContext(Dispatchers.Main) {
                // The flags are wrapped in Ref.BooleanRef holders because that is the parameter
                // type shareSelectedFiles takes.
                fragment.shareSelectedFiles(Ref.BooleanRef().also { it.element = selectedVideosOrDirectories }, Ref.BooleanRef().also { it.element = selectedPhotos }, filesToShare)
            }
        }
    }
}

val phoneFreeSpace: Long get() {
    try {
        // Returns -1 when external storage is unavailable, and also on any exception.
        val path = App.appContext.getExternalFilesDir(null) ?: run {
            logMessage("Tools", "Can't measure phone free space, as getExternalFilesDir() returned null")
            return -1
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager = ContextCompat.getSystemService(App.appContext, StorageManager::class.java)!!
            val volumeUuid = storageManager.getUuidForPath(path)
            // On API 26 and later, this asks the storage manager how many bytes can be allocated
            // on the volume that holds the path.
            return storageManager.getAllocatableBytes(volumeUuid)
        } else {
            @Suppress("DEPRECATION")
            val stat = StatFs(path.path)
            @Suppress("DEPRECATION")
            return (stat.availableBlocksLong * stat.blockSizeLong)
        }
    } catch (e: Throwable) {
        logMessage("Tools", "Error in getPhoneFreeSpace(): " + e.stackTraceToString())
        return -1
    }
}

val phoneTotalSpace: Long get() {
    try {
        // A missing external files directory throws here, and the catch turns it into -1. The
        // total is the block count times the block size.
        val path = App.appContext.getExternalFilesDir(null)!!.getPath()
        @Suppress("DEPRECATION") val stat = StatFs(path)
        @Suppress("DEPRECATION") return (stat.blockCountLong * stat.blockSizeLong)
    } catch (e: Throwable) {
        logMessage("Tools", "Error in getPhoneTotalSpace(): " + e.stackTraceToString())
        return -1
    }
}

fun openWebPage(activity: Activity, url: String) {
    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Checks that an activity can handle the URL before starting it, and shows a toast instead
    // when none is found.
    if (i.resolveActivity(activity.packageManager) != null) {
        activity.startActivity(i)
    } else {
        Toast.makeText(activity, "No web browser is installed on your device", Toast.LENGTH_LONG).show()
    }
}

/**
 * JvmName keeps this extension from clashing on the JVM with openWebPage(Activity, String).
 */
@JvmName("openWebPageFrom")
fun Activity.openWebPage(url: String) = openWebPage(this, url)

fun isGooglePlayServicesAvailable(): Boolean {
    val googleApiAvailability = GoogleApiAvailability.getInstance()
    val status = googleApiAvailability.isGooglePlayServicesAvailable(App.appContext)

    // Any status other than SUCCESS, including states the user could fix by updating, is logged
    // and returns false.
    return if (status != ConnectionResult.SUCCESS) {
        logMessage("Tools", "Google Play Services is not available on this device. Status: $status")
        false
    } else {
        true
    }
}

fun Activity.fetchEjectionInstructionsFragmentToShow(): BaseFragment {
    val activity = this
    // Checks that the package with that id has a launcher activity that resolves on this device.
    val hasStockSamsungMyFilesLauncher = activity.packageManager.getLaunchIntentForPackage("com.sec.android.app.myfiles")?.addCategory(Intent.CATEGORY_LAUNCHER)?.resolveActivity(activity.packageManager) != null
    // The file-manager instructions are only used on API 30 and later. Otherwise the
    // storage-settings instructions are shown.
    return if (hasStockSamsungMyFilesLauncher && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        EjectFromSamsungMyFilesAppFragment()
    } else {
        EjectFromStorageSettingsFragment()
    }
}

/**
 * A count of zero only shows a hint. Otherwise the deletion lambda runs only after Yes in two
 * non-cancelable dialogs, and No in either dialog stops the flow.
 */
fun displayBothDeletePrompts(fragment: BaseFragment, selectedCount: Int, userConfirmedDeletionLambda: () -> Unit) {
    if (selectedCount == 0) {
        fragment.showAlertDialog {
            setTitle("No files selected")
            setMessage("You must first select a files in order to delete it.")
            setPositiveButton("Dismiss", null)
        }
        return
    }

    fragment.showAlertDialog {
        setTitle("Warning")
        val messageID = if (selectedCount == 1) {
            R.string.view_files_delete_first_message_singular
        } else {
            R.string.view_files_delete_first_message_plural
        }
        // Each message resource is expected to take the selected count as its format argument.
        setMessage(String.format(fragment.getString(messageID), selectedCount))
        setCancelable(false)
        setNegativeButton(fragment.getString(R.string.common_no), null)
        setPositiveButton(fragment.getString(R.string.common_yes)) { _, _ ->
            fragment.showAlertDialog {
                setTitle("Final warning")
                val innerMessageID = if (selectedCount == 1) {
                    R.string.view_files_delete_second_message_singular
                } else {
                    R.string.view_files_delete_second_message_plural
                }
                setMessage(String.format(fragment.getString(innerMessageID), selectedCount))
                setCancelable(false)
                setNegativeButton(fragment.getString(R.string.common_no), null)
                setPositiveButton(fragment.getString(R.string.common_yes)) { _, _ ->
                    userConfirmedDeletionLambda()
                }
            }
        }
    }
}

fun isFileLargeEnoughToShowProgress(asset: PKAsset): Boolean {
    // The size threshold depends on the mode: manual backups, Google Photos backups, or any other
    // backup type. The size must be strictly greater than the threshold.
    return if (App.isManualBackup()) {
        asset.fileSize > MANUAL_BACKUP_FILE_SIZE_TO_SHOW_PROGRESS_IN_BYTES
    } else {
        when (BackupData.instance.backupType) {
            BackupData.BackupType.GOOGLE_PHOTOS -> {
                asset.fileSize > GOOGLE_PHOTOS_BACKUP_FILE_SIZE_TO_SHOW_PROGRESS_IN_BYTES
            }
            else -> {
                asset.fileSize > LOCAL_FILE_SIZE_TO_SHOW_PROGRESS_IN_BYTES
            }
        }
    }
}

fun fetchBufferSize(asset: PKAsset): Int {
    // Google Photos assets use the default buffer size, and every other asset uses 128 times that
    // size.
    return if (asset is GooglePhotosAsset) {
        DEFAULT_BUFFER_SIZE
    } else {
        DEFAULT_BUFFER_SIZE * 128
    }
}

fun userGrantedPermission(permission: String): Boolean {
    // Checked against the application context, so the result does not depend on any activity.
    return (ContextCompat.checkSelfPermission(App.appContext, permission) == PackageManager.PERMISSION_GRANTED)
}

/**
 * JvmName keeps this extension from clashing on the JVM with userGrantedPermission(String).
 */
@JvmName("permissionWasGranted")
fun String.userGrantedPermission() = userGrantedPermission(this)

private fun deleteParentDirectoriesRecursively(parentDirectory: UsbAsset?) {
    // Climbs the folder tree and deletes each parent that is now empty. It stops at the first null
    // parent, non-empty folder or failed deletion.
    if (parentDirectory != null && parentDirectory.directoryFileCount == 0 && parentDirectory.deleteThisAsset()) {
        deleteParentDirectoriesRecursively(parentDirectory.parentAsset as UsbAsset?)
    }
}

fun deleteSelectedFiles(fragment: BaseFragment, singleUsbAssetToDelete: UsbAsset?, deletionCompletedLambda: (ArrayList<UsbAsset>) -> Any?) {
    val assetsRemovedFromCurrentDirectory = ArrayList<UsbAsset>()
    // The count is kept in an IntRef because onDeleteFilesCompleted takes that holder type.
    val deleted = Ref.IntRef()
    // A LinkedHashSet keeps paths unique and in deletion order for the sync file.
    val selectedAssetPathsRemovedFromCurrentDirectory = LinkedHashSet<String>()
    PhoneHomeData.instance.setBoolValue("is_delete_clicked", true)

    logAnalyticsEvent("files_deleted")

    if (PKDrive.instance.rootDirectory == null) {
        logMessage(fragment.TAG, "Root directory was null while deleting items")
        return
    }

    fragment.alertDialog?.dismiss()
    val dialogBinding = DeleteFilesProgressAlertDialogLayoutBinding.inflate(LayoutInflater.from(fragment.requireActivity()))
    val dialogBuilder = AlertDialog.Builder(fragment.requireActivity(), R.style.MyAlertDialogTheme)

    var job: Job? = null
    // Cancel stops the job and passes the caller whatever has been removed so far. Dismiss only
    // closes the dialog.
    dialogBinding.buttonCancel.setOnClickListener {
        job?.cancel()
        fragment.alertDialog?.dismiss()

        deletionCompletedLambda(assetsRemovedFromCurrentDirectory)
    }
    dialogBinding.buttonDismiss.setOnClickListener {
        fragment.alertDialog?.dismiss()
    }

    dialogBuilder.setView(dialogBinding.root)
    dialogBuilder.setCancelable(false)

    fragment.alertDialog = dialogBuilder.create()
    fragment.alertDialog!!.setCanceledOnTouchOutside(false)
    fragment.alertDialog!!.show()

    // Deletion runs on Default, off the main thread. Every UI update switches back to Main.
    job = fragment.lifecycleScope.launch(Dispatchers.Default) {
        // A null `selectedAssets` means that the selection couldn't be found or a conflict was detected, so the deletion cannot proceed.
        val selectedAssets = if (singleUsbAssetToDelete == null) {
            when (val assetToFind = PKDrive.instance.rootDirectory!!.findAssetInThisDirectory("Backups")) {
                is FindAssetState.Match -> {
                    assetToFind.usbAsset?.selectedAssets
                }
                FindAssetState.Conflict -> {
                    null
                }
            }
        } else {
            listOf(singleUsbAssetToDelete)
        }

        if (selectedAssets == null) {
            logMessage(fragment.TAG, "selectedAssets was null, so no files can be deleted")
            withContext(Dispatchers.Main) {
                fragment.onDeleteFilesFailed()
            }
        } else {
            withContext(Dispatchers.Main) {
                // Sets the total on the progress dialog before any asset is deleted.
                updateDeleteProgressTotal(dialogBinding, deleted, selectedAssets, fragment)
            }

            selectedAssets.forEach { asset ->
                if (!PKDrive.instance.isDriveConnected || job!!.isCancelled) {
                    logMessage(fragment.TAG, "Drive disconnected while deleting items")
                    return@launch
                }

                val usbAsset = asset as UsbAsset
                val successfulDeletion = usbAsset.deleteThisAsset()
                if (successfulDeletion) {
                    assetsRemovedFromCurrentDirectory.add(usbAsset)
                    selectedAssetPathsRemovedFromCurrentDirectory.add("/" + usbAsset.relativeOrFullPath)
                    // Each successful deletion lowers the total saved count and the count for the
                    // asset's type. Failed deletions leave the counters as they were.
                    deleted.element++
                    DriveData.instance.filesSaved = DriveData.instance.filesSaved - 1
                    when (asset.assetType) {
                        PKAssetType.PHOTO -> {
                            DriveData.instance.photosSaved = DriveData.instance.photosSaved - 1
                        }
                        PKAssetType.VIDEO -> {
                            DriveData.instance.videosSaved = DriveData.instance.videosSaved - 1
                        }
                        else -> {
                            DriveData.instance.othersSaved = DriveData.instance.othersSaved - 1
                        }
                    }

                    withContext(Dispatchers.Main) {
                        updateDeleteProgress(dialogBinding, deleted, selectedAssets)
                    }
                }

                try {
                    // Empty parent folders are cleaned up even when deleting the asset failed. Any
                    // error here is logged, and the loop continues.
                    deleteParentDirectoriesRecursively(asset.parentAsset as UsbAsset)
                } catch (e: Throwable) {
                    logMessage(fragment.TAG, "Failed to delete directory: " + e.stackTraceToString())
                    logMessage(fragment.TAG, e.stackTraceToString())
                }
            }

            PhoneHomeData.instance.logDriveData(false)
            // Only paths that were actually removed go to the sync file, each with a leading
            // slash.
            DriveData.instance.writeRemovedPathsToSyncFile(selectedAssetPathsRemovedFromCurrentDirectory)

            // Drive storage is only recalculated here on API levels below 31.
            if (Build.VERSION.SDK_INT < 31) {
                PKDrive.instance.getDriveStorageCalculations()
            }

            withContext(Dispatchers.Main) {
                // Hands the count, the dialog binding, the caller's lambda and the removed assets
                // to the fragment on the main thread.
                fragment.onDeleteFilesCompleted(deleted, dialogBinding, deletionCompletedLambda, assetsRemovedFromCurrentDirectory)
            }
        }
    }
}
