/*
 * Tracks one attached USB storage drive and moves it through a state machine: unavailable, type
 * detection, awaiting permission, reading, then ready or invalid. Broadcasts arrive through
 * onReceive, which updates the connection flag and re-runs setupDevice. setupDevice records the
 * drive's identity, then either starts DriveTypeTask or calls requestDrivePermissions, which
 * checks the product and vendor IDs and tells every registered PKCDriveInterface listener what to
 * do next. Permission results return through onReceive (USB permission) or onActivityResult
 * (document tree grants) and end in permissionsGranted, which hands off to PKC_FileSystem. With
 * the non-SAF file system ready, a bound HTTP server service can serve the root directory's
 * otgFile.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.widget.Toast

import androidx.documentfile.provider.DocumentFile

import com.github.mjdev.libaums.UsbMassStorageDevice
import com.github.mjdev.libaums.server.http.UsbFileHttpServerService
import com.github.mjdev.libaums.server.http.server.AsyncHttpServer
import com.github.mjdev.libaums.server.http.server.NanoHttpdServer
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.Constants
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.Tools

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.util.Locale

/**
 * Implements both callback interfaces so DriveTypeTask and PKC_FileSystem can report progress back
 * here; most state changes end by notifying the listeners in driveInterfaces.
 */
class PKC_Drive : PKC_FileSystem.PKC_FileSystemInterface, DriveTypeInterface {

    /**
     * Set by attach and mount broadcasts and by setupDevice when a drive is detected. While it is
     * false, requestDrivePermissions marks the drive unavailable, and getUsbDrive returns null
     * except on ChromeOS.
     */
    var isDriveConnected: Boolean = false
        private set

    var device: UsbDevice? = null
        private set
    var manufacturer: String? = null
        private set
    var serialNumber: String? = null
        private set
    private var driveName: String? = null
    /**
     * productId and vendorId start at 0 and are set to -1 when no drive is detected;
     * isValidPKDrive compares both against Constants.VALID_PID and VALID_VID.
     */
    var productId: Int = 0
        private set
    var vendorId: Int = 0
        private set
    /**
     * Publicly writable. setupDevice returns early while this is USB_INVALID, and
     * usbDidFinishReading leaves USB_INVALID untouched, so once a drive is invalid only the
     * no-drive branch of setupDevice clears it.
     */
    var driveState = DriveState.USB_UNAVAILABLE
    var permissionState = PermissionState.UNKNOWN
        private set
    /**
     * Cache for getUsbDrive: once non-null it is returned without rescanning. It is cleared on
     * detach or when no drive is detected, and a media-mounted broadcast may prefill it from the
     * intent's data path.
     */
    private var usbDrive: File? = null
    /**
     * String form of UsbDevice.deviceId; stays empty until setupDevice reads a device off
     * ChromeOS.
     */
    private var deviceID = ""
    /**
     * Path of whichever directory getUsbDrive or a mount broadcast last accepted; nothing in this
     * class resets it when the drive goes away.
     */
    var mountPath: String = ""
        private set
    var rootDirectory: PKC_USBAsset? = null
    /**
     * Callbacks must not add or remove listeners while being notified, because every notification
     * loop iterates this ArrayList directly.
     */
    private val driveInterfaces: java.util.ArrayList<PKCDriveInterface> = ArrayList()

    init {
        // Registers this object for PKC_FileSystem's drive-type callbacks; instance is created
        // eagerly in the companion, so this runs when the class is first used.
        PKC_FileSystem.detectingUSBTypeInterface = this
    }

    companion object {

        val instance: PKC_Drive = PKC_Drive()

    }

    /**
     * contains uses equals, so registering the same listener twice is a no-op.
     */
    fun addInterface(viewFilesLoadingInterface: PKCDriveInterface) {
        if (!driveInterfaces.contains(viewFilesLoadingInterface)) {
            driveInterfaces.add(viewFilesLoadingInterface)
        }
    }

    fun removeInterface(viewFilesLoadingInterface: PKCDriveInterface) {
        driveInterfaces.remove(viewFilesLoadingInterface)
    }

    /**
     * Runs the shell mount command and keeps lines containing all of secure, asec, fat and
     * media_rw. For each match it keeps the last path segment of the second space-separated field,
     * so a line "dev /mnt/secure/asec vfat rw,media_rw" yields "asec". If several lines match, the
     * last one wins; no match or any failure returns null.
     */
    private fun getStoragePath(): String? {
        var reader: BufferedReader? = null
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var volName: String? = null

        try {
            val process = Runtime.getRuntime().exec("mount")
            inputStream = process.inputStream

            inputStreamReader = InputStreamReader(inputStream)
            reader = BufferedReader(inputStreamReader)

            reader.forEachLine { line: String ->
                if (line.contains("secure") && line.contains("asec") && line.contains("fat") && line.contains("media_rw")) {
                    val lines = line.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (lines.size > 1) {
                        // the mount point is the second field; keep its last path segment
                        val vol = lines[1]
                        volName = vol.substring(vol.lastIndexOf("/") + 1)
                    }
                }
            }
        } catch (ignored: Exception) {
        } finally {
            // Close errors are swallowed so the value found above is still returned.
            try {
                reader?.close()
                inputStream?.close()
                inputStreamReader?.close()
            } catch (ignored: Exception) {
            }

        }

        return volName
    }

    /**
     * Reports SAF only when the saved type is not OTG and SAF is enabled, so UNKNOWN with SAF
     * enabled also reports SAF; every other combination reports OTG.
     */
    val deviceBackupType: String
        get() {
            val privateBackupType = PictureKeeperConnect.prefs!!.defaultSupportedBackupType
            if (privateBackupType != Constants.DefaultSupportedBackupType.OTG && prefs.isSAFEnabled) return ("SAF")
            return ("OTG")
        }

    /**
     * Re-evaluates the drive after every attach, mount and detach. With no drive detected, it
     * resets every identity field and returns the state to unavailable. A drive already marked
     * USB_INVALID is left alone. Otherwise the drive is recorded as connected and the next step is
     * chosen.
     */
    fun setupDevice() {
        LogTools.logMessage(TAG, "Setting up device")
        // Only devices[0] is read below, so with several mass-storage devices attached the first
        // one enumerated is used.
        val devices: Array<UsbMassStorageDevice>  = UsbMassStorageDevice.getMassStorageDevices(PictureKeeperConnect.mContext)
        if (!isDriveDetected) {
            LogTools.logMessage(TAG, "Setting up - No usb device detected")
            device = null
            manufacturer = null
            serialNumber = null
            driveName = null
            productId = -1
            vendorId = -1
            usbDrive = null
            isDriveConnected = false
            driveState = DriveState.USB_UNAVAILABLE
            permissionState = PermissionState.UNKNOWN
        }
        else if (driveState == DriveState.USB_INVALID) {
            return
        }
        else {
            LogTools.logMessage(TAG, "Setting up - Usb device detected")
            prefs.wasDriveDetected = (true)
            PhoneHomeData.instance
                    .setBoolValue("is_drive_connected", true)
            isDriveConnected = true
            // On ChromeOS no UsbDevice is read and the identity fields keep their previous values;
            // detection there rests only on getUsbDrive inside isDriveDetected.
            if (!Tools.isChromeOS()) {
                if (devices.isNotEmpty()) {
                    device = devices[0].usbDevice
                    deviceID = device!!.deviceId.toString()
                    // UsbDevice.manufacturerName exists only from API 21, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        manufacturer = device!!.manufacturerName
                    }
                    driveName = device!!.deviceName
                    productId = device!!.productId
                    vendorId = device!!.vendorId
                }
            }
            val isChromeOS: Boolean = Tools.isChromeOS()
            // ChromeOS always forces SAF mode and skips type detection.
            if (isChromeOS) {
                prefs.defaultSupportedBackupType = (Constants.DefaultSupportedBackupType.SAF)
                prefs.isSAFEnabled = true
                driveState = DriveState.AWAITING_PERMISSION
                requestDrivePermissions()
            }
            else if (prefs.defaultSupportedBackupType == Constants.DefaultSupportedBackupType.UNKNOWN) {
                // With no saved backup type, DriveTypeTask is started and reports through the
                // didStart, didFinish and didCancel callbacks below. didFinishDetectingDriveType
                // then moves to AWAITING_PERMISSION itself, without calling
                // requestDrivePermissions.
                LogTools.logMessage(TAG, "Setting up - Unknown backup type")
                DriveTypeTask(this).start()
            }
            else {
                LogTools.logMessage(TAG, "Setting up - Should request permissions")
                driveState = DriveState.AWAITING_PERMISSION
                requestDrivePermissions()
            }
        }
    }

    /**
     * Off ChromeOS, a drive counts as detected exactly when at least one mass-storage device is
     * enumerated. On ChromeOS enumeration is ignored, and detection depends on getUsbDrive finding
     * a directory, which can set usbDrive and mountPath as a side effect.
     */
    private val isDriveDetected: Boolean
        private get() {
            val devices: Array<UsbMassStorageDevice>  = UsbMassStorageDevice.getMassStorageDevices(PictureKeeperConnect.mContext)
            return if (devices.isEmpty() && !Tools.isChromeOS()) {
                false
            }
            else {
                val isChromeOS: Boolean = Tools.isChromeOS()
                !isChromeOS || getUsbDrive() != null
            }
        }

    /**
     * Finds the drive's mount directory by trying, in order: a readable directory under /storage
     * that is neither emulated nor the SD card volume; /mnt/sdcard/usbStorage;
     * /mnt/sdcard/usb_storage; and finally a /storage entry whose name contains the volume name
     * from getStoragePath. The first hit is cached in usbDrive and mountPath.
     */
    fun getUsbDrive(): File? {
        var usbDriveUUID: String? = null
        // && binds tighter than ||, so on ChromeOS the search runs regardless of isDriveConnected
        // or API level; elsewhere the method returns null until connected on API 21+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && isDriveConnected
            || Tools.isChromeOS()
        ) {

            // don't recheck if we already found it
            if (usbDrive != null) {
                return usbDrive
            }

            // A null volume array is treated as empty, which leaves usbDriveUUID null so no
            // /storage entry is skipped below.
            val volumes: Array<StorageVolume>? = getStorageVolumes(PictureKeeperConnect.mContext)
            for (volume: StorageVolume in volumes.orEmpty()) {

                // getDescription and getUuid need API 24. The description is trimmed, stripped of
                // spaces and lowercased, so "SD card" becomes "sdcard" and that volume's UUID is
                // excluded below. If several volumes match, the last UUID is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val description: String = volume.getDescription(PictureKeeperConnect.mContext)
                    val descriptionTmp: String = description.trim { it <= ' ' }.replace(" ", "").lowercase(Locale.getDefault())
                    if (descriptionTmp.contains("sdcard")) {
                        usbDriveUUID = volume.getUuid()
                    }
                }
            }
            val file = File("/storage")

                try {
                    // listFiles returns null when /storage cannot be listed; iterating it then
                    // throws, and the catch falls through to the fixed paths.
                    for (f in file.listFiles()) {
                        if (f.exists() && f.canRead() && f.isDirectory) {
                            val name: String = f.name.lowercase(Locale.getDefault())
                            // Example: entries emulated, 1234-ABCD (the SD card UUID) and
                            // 5678-EF01. emulated is skipped by name, 1234-ABCD by UUID, and
                            // 5678-EF01 is returned. Among several qualifying entries, the one
                            // listFiles returns first wins.
                            if (!name.contains("emulated")) {
                                if (usbDriveUUID != null && f.name.contains(usbDriveUUID)) {
                                    continue
                                }
                                mountPath = f.path
                                usbDrive = f
                                LogTools.logMessage("PKFileSystem", "Detected mounted drive at path " + f.path)
                                return f
                            }
                        }
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // These fixed paths are accepted only if they exist and are executable, which
                    // for a directory means searchable.
                    val f = File("/mnt/sdcard/usbStorage")
                    if (f.exists() && f.canExecute()) {

                        usbDrive = f
                        mountPath = f.path
                        LogTools.logMessage("PKFileSystem", "Detected mounted drive at path " + f.path)
                        return f

                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    val f = File("/mnt/sdcard/usb_storage")
                    if (f.exists() && f.canExecute()) {

                        usbDrive = f
                        mountPath = f.path
                        LogTools.logMessage("PKFileSystem", "Detected mounted drive at path " + f.path)
                        return f

                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }

            try {
                // The last resort needs a volume name from the mount table; without one the method
                // returns null here. Matching below is a case-insensitive substring test on each
                // entry name, and it also requires the entry to be executable.
                if (getStoragePath() == null) {
                    return null
                }
                val fileVolName = File("/storage")
                if (fileVolName.exists()) {
                    for (file1 in fileVolName.listFiles()) {
                        val name1 = file1.name.lowercase(Locale.getDefault())
                        if (name1.contains(getStoragePath()!!.lowercase(Locale.getDefault())) && file1.canExecute()) {
                            usbDrive = file1
                            mountPath = file1.path
                            LogTools.logMessage("PKFileSystem", "Detected mounted drive at path " + file1.path)
                            return file1
                        }
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Calls StorageManager.getVolumeList through reflection; any failure is logged and yields
     * null.
     */
    private fun getStorageVolumes(context: Context): Array<StorageVolume>? {
        val storageManager: StorageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        var volumes: Array<StorageVolume>? = null
        try {
            val getVolumeList: Method = StorageManager::class.java.getMethod("getVolumeList")
            volumes = getVolumeList.invoke(storageManager) as Array<StorageVolume>
        } catch (e: Exception) {
            LogTools.logMessage(TAG, "could not get storage volumes")
            e.printStackTrace()
        }
        return volumes
    }

    /**
     * Lowercased on every call; returns an empty string until setupDevice has read a device.
     */
    fun getDeviceID(): String {
        return deviceID.lowercase()
    }

    /**
     * Checks broadcasts in order: the USB permission result; a USB attach, only in OTG mode or
     * with SAF off; a media mount, only in SAF mode or on ChromeOS; then a detach. On ChromeOS it
     * also accepts an unmount or BROADCAST_PK_UNMOUNTED. Other actions are ignored.
     */
    fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        LogTools.logMessage(TAG, "Action received = " + action)
        if ("com.github.mjdev.libaums.USB_PERMISSION" == action) {
            LogTools.logMessage(TAG, "Requesting device permission")
            // A missing extra counts as denied.
            val granted: Boolean = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
            if (granted) {
                permissionsGranted()
            }
            else {
                LogTools.logMessage(TAG,"USB Permission was denied")
                Toast.makeText(context, "USB Permission was denied", Toast.LENGTH_LONG).show()
                // Denial leaves the drive awaiting permission rather than unavailable, so
                // listeners can prompt again.
                permissionState = PermissionState.DENIED
                driveState = DriveState.AWAITING_PERMISSION
                for (inter: PKCDriveInterface in driveInterfaces) {
                    inter.usbShouldRequestPermissions()
                }
            }
        }
        else if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action && (prefs.defaultSupportedBackupType == Constants.DefaultSupportedBackupType.OTG || !prefs.isSAFEnabled)) {
            // isDriveConnected is set before setupDevice so the permission step sees the drive as
            // connected.
            LogTools.logMessage(TAG, "USB Device was attached")
            isDriveConnected = true
            setupDevice()
        }
        else if (Intent.ACTION_MEDIA_MOUNTED == action && (prefs.defaultSupportedBackupType == Constants.DefaultSupportedBackupType.SAF && prefs.isSAFEnabled || Tools.isChromeOS())) {
            isDriveConnected = true
            // The mount intent's data path, for example /storage/ABCD-1234, is cached as usbDrive,
            // so getUsbDrive later returns it without scanning.
            if (intent.data != null) {
                val uri: Uri? = intent.data
                val path: String? = uri!!.path
                usbDrive = File(path)
            }
            setupDevice()
        }
        else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action || Tools.isChromeOS() && (Intent.ACTION_MEDIA_UNMOUNTED == action || "BROADCAST_PK_UNMOUNTED" == action)) {
            // && binds tighter than ||: a USB detach always matches, while the unmount actions
            // match only on ChromeOS.
            LogTools.logMessage(TAG, "USB Device was detached")
            isDriveConnected = false
            // usbDrive is cleared before setupDevice so a ChromeOS re-check cannot return the
            // cached directory. If no drive is detected any more, setupDevice resets the state to
            // unavailable; the file system is then reset and listeners are told of the disconnect.
            usbDrive = null
            setupDevice()
            PKC_FileSystem.reset()
            for (inter: PKCDriveInterface in driveInterfaces) {
                inter.usbWasDisconnected()
            }
        }
    }

    override fun didStartDetectingDriveType() {
        LogTools.logMessage(TAG, "Detecting USB backup type (SAF or OTG)")
        driveState = DriveState.DETECTING_TYPE
        for (inter: PKCDriveInterface in driveInterfaces) {
            inter.usbIsDetectingType()
        }
    }

    /**
     * Unlike requestDrivePermissions, this does not consult isValidPKDrive. The file system is
     * reset before listeners are asked to request permission.
     */
    override fun didFinishDetectingDriveType() {
        LogTools.logMessage(TAG, "Finished detecting USB backup type (SAF or OTG)")
        driveState = DriveState.AWAITING_PERMISSION
        PKC_FileSystem.reset()
        for (inter: PKCDriveInterface in driveInterfaces) {
            inter.usbShouldRequestPermissions()
        }
    }

    /**
     * Cancelling notifies no listener; only the state changes.
     */
    override fun didCancelDetectingDriveType() {
        LogTools.logMessage(TAG, "Cancelled detecting USB backup type (SAF or OTG)")
        driveState = DriveState.USB_UNAVAILABLE
    }

    override fun usbDidStartReading() {
        driveState = DriveState.USB_READING
    }

    /**
     * A drive already flagged USB_INVALID stays invalid, and listeners are not told it is ready.
     */
    override fun usbDidFinishReading() {
        LogTools.logMessage(TAG,"usbDidFinishReading")
        if (driveState != DriveState.USB_INVALID) {
            driveState = DriveState.USB_READY
            for (inter: PKCDriveInterface in driveInterfaces) {
                inter.usbIsReady()
            }
        }
    }

    /**
     * Failure notifies no listener; the state simply drops back to unavailable.
     */
    override fun usbDidFailReading() {
        LogTools.logMessage(TAG,"usbDidFailReading")
        driveState = DriveState.USB_UNAVAILABLE
    }

    /**
     * Does not ask the system for permission itself; it decides whether permission should be asked
     * and tells listeners through usbShouldRequestPermissions. Any exception is swallowed, leaving
     * the state as far as it got.
     */
    fun requestDrivePermissions() {
        LogTools.logMessage(TAG, "requestDrivePermissions")
        try {
            if (!isDriveConnected) {
                LogTools.logMessage(TAG, "No USB drive detected")
                driveState = DriveState.USB_UNAVAILABLE
                permissionState = PermissionState.UNKNOWN
            }
            else {
                LogTools.logMessage(TAG, "USB was drive detected")
                prefs.wasDriveDetected = (true)
                // A drive whose IDs fail the check is rejected as USB_INVALID, unless
                // prefs.isAllUsbPurchased is set, in which case any drive goes on to the
                // permission step.
                if (!isValidPKDrive) {
                    if (!prefs.isAllUsbPurchased) {
                        LogTools.logMessage(TAG, "USB Drive is not valid PK drive")
                        driveState = DriveState.USB_INVALID
                        permissionState = PermissionState.UNKNOWN
                        for (inter: PKCDriveInterface in driveInterfaces) {
                            inter.usbIsInvalid()
                        }
                        return
                    }
                }

                driveState = DriveState.AWAITING_PERMISSION
                LogTools.logMessage(TAG, "USB Drive is valid PK drive")
                LogTools.logMessage(TAG, "Checking USB drive permissions")
                for (inter: PKCDriveInterface in driveInterfaces) {
                    inter.usbShouldRequestPermissions()
                }
            }
        }
        catch (ignored: Exception) {
        }
    }

    /**
     * Handles document tree grants for request codes 4010 and 400. For both, a null result URI
     * counts as denial. A tree that driveHasRootPermissions accepts gets a persistable read/write
     * grant and leads to permissionsGranted. Only code 400 handles a non-matching tree; for 4010 a
     * mismatch changes nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) {
        if (requestCode == 4010 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val drivePermissionUri: Uri = data?.data ?: run {
                permissionsDenied()
                return
            }

            if (driveHasRootPermissions(drivePermissionUri)) {
                PictureKeeperConnect.mContext.grantUriPermission(PictureKeeperConnect.mContext.packageName,
                    drivePermissionUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                PictureKeeperConnect.prefs!!.persistableUri = (drivePermissionUri.toString())
                // takePersistableUriPermission accepts only flags the result intent actually
                // carries, so they are masked to read and write.
                val flags: Int = data!!.flags and (Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.contentResolver.takePersistableUriPermission(drivePermissionUri, flags)
                permissionsGranted()
            }
        }
        if (requestCode == 400 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val drivePermissionUri: Uri = data?.data ?: run {
                permissionsDenied()
                return
            }

            if (driveHasRootPermissions(drivePermissionUri)) {
                PictureKeeperConnect.mContext.grantUriPermission(PictureKeeperConnect.mContext.packageName,
                    drivePermissionUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                PictureKeeperConnect.prefs!!.persistableUri = (drivePermissionUri.toString())
                val flags: Int = data!!.flags and (Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.contentResolver.takePersistableUriPermission(drivePermissionUri, flags)
                permissionsGranted()
            }
            else {
                LogTools.logMessage(TAG,"User granted mounted drive access to wrong folder")
                // Example: the first wrong folder sets the count to 1 and keeps SAF on; the second
                // sets it to 2 and turns SAF off. Nothing here resets the counter.
                PictureKeeperConnect.prefs!!.safPermissionAttempts = PictureKeeperConnect.prefs!!.safPermissionAttempts + 1
                if (PictureKeeperConnect.prefs!!.safPermissionAttempts >= 2) {
                    PictureKeeperConnect.prefs!!.isSAFEnabled = (false)
                }
                PKC_FileSystem.reset()
                permissionState = PermissionState.FAILED
            }
        }
    }

    private fun permissionsDenied() {
        LogTools.logMessage(TAG, "USB Permission Denied")
        permissionState = PermissionState.DENIED
        driveState = DriveState.AWAITING_PERMISSION
        for (inter: PKCDriveInterface in driveInterfaces) {
            inter.usbShouldRequestPermissions()
        }
    }

    /**
     * Records the drive's serial number, then hands control to the active file system. On API 21+,
     * reading the serial may throw when access is not held, or when device is null; such failures
     * are swallowed, and "Unknown" is stored when no serial is available.
     */
    fun permissionsGranted() {
        LogTools.logMessage(TAG, "USB Permission Granted")
        permissionState = PermissionState.GRANTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                serialNumber = device!!.serialNumber
            }
            catch (ignored: Exception) {
            }
            prefs.lastRecordedSerialNumber = (if (serialNumber != null) serialNumber else "Unknown")!!
        }
        PKC_FileSystem.fileSystem.permissionsGranted()
    }

    /**
     * On ChromeOS no USB IDs are read, so validity only means a mount directory has been cached.
     * Elsewhere both the product and the vendor ID must be listed, so a known vendor with an
     * unlisted product is still invalid; mismatching IDs are logged.
     */
    private val isValidPKDrive: Boolean
        private get() {
            val isChromeOS: Boolean = Tools.isChromeOS()
            if (isChromeOS) {
                return usbDrive != null
            }
            val validPID: Boolean = Constants.VALID_PID.contains(productId)
            val validVID: Boolean = Constants.VALID_VID.contains(vendorId)
            LogTools.logMessage(TAG,if (validPID && validVID) "Valid PK Drive" else "Invalid PK Drive")

            if (!validPID || !validVID) {
                LogTools.logMessage(TAG,"PID: $productId VID: $vendorId")
            }
            return validPID && validVID
        }

    /**
     * Created once by createServiceIntent and reused; the start, stop and destroy methods all do
     * nothing while it is null.
     */
    private var serviceIntent: Intent? = null

    /**
     * serverService is non-null only between connect and disconnect, and startServer does nothing
     * without it.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogTools.logMessage(TAG, "on service connected $name")
            // called when the service is bound
            val binder: UsbFileHttpServerService.ServiceBinder = service as UsbFileHttpServerService.ServiceBinder
            // get the http server service from the binder
            serverService = binder.service
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogTools.logMessage(TAG, "on service disconnected $name")
            serverService = null
        }
    }

    private var serverService: UsbFileHttpServerService? = null

    /**
     * Every service method returns immediately while the file system is PKC_SAF_FileSystem; the
     * HTTP server is used only with the other file system.
     */
    fun createServiceIntent(activity: Activity) {
        LogTools.logMessage(TAG, "createServiceIntent")
        if (PKC_FileSystem.fileSystem is PKC_SAF_FileSystem) {
            return
        }
        if (serviceIntent == null) {
            serviceIntent = Intent(activity, UsbFileHttpServerService::class.java)
        }
    }

    /**
     * Needs createServiceIntent first and a USB_READY drive. Starting the service keeps it alive
     * after unbinding, and binding delivers serverService through serviceConnection.
     */
    fun startServiceIntent(activity: Activity) {
        try {
            LogTools.logMessage(TAG, "startServiceIntent")
            if (PKC_FileSystem.fileSystem is PKC_SAF_FileSystem) {
                return
            }
            if (PKC_Drive.instance.driveState  != DriveState.USB_READY) {
                return
            }
            if (serviceIntent == null) {
                return
            }
            activity.startService(serviceIntent)
            activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
        catch (ignored: Exception) {
        }
    }

    /**
     * Only unbinds; the started service keeps running until destroyService stops it. Unbinding
     * when not bound throws, and that exception is swallowed.
     */
    fun stopServiceIntent(activity: Activity) {
        LogTools.logMessage(TAG, "stopServiceIntent")
        if (PKC_FileSystem.fileSystem is PKC_SAF_FileSystem) {
            return
        }
        if (serviceIntent == null) {
            return
        }
        try {
            activity.unbindService(serviceConnection)
        }
        catch (ignored: Exception) {
        }
    }

    /**
     * Stops the service and closes the first mass-storage device only when the bound service
     * reports that its server is not running. If the server is still running, or no service is
     * bound, nothing happens.
     */
    fun destroyService(activity: Activity) {
        LogTools.logMessage(TAG, "destroyService")
        if (PKC_FileSystem.fileSystem is PKC_SAF_FileSystem) {
            return
        }
        if (serviceIntent == null) {
            return
        }

        if (serverService != null) {
            if (!serverService!!.isServerRunning) {
                LogTools.logMessage(TAG, "Stopping service")
                activity.stopService(serviceIntent)
                val massStorageDevices: Array<UsbMassStorageDevice> = UsbMassStorageDevice.getMassStorageDevices(PictureKeeperConnect.mContext)
                if (massStorageDevices.isNotEmpty()) {
                    val storageDevice: UsbMassStorageDevice = massStorageDevices[0]
                    storageDevice.close()
                }
            }
        }
    }

    /**
     * A running server is stopped first, so calling this again restarts it instead of adding a
     * second server.
     */
    fun startServer() {
        if (PKC_FileSystem.fileSystem is PKC_SAF_FileSystem) {
            return
        }
        LogTools.logMessage(TAG, "starting HTTP server")
        if (serverService == null) {
            return
        }
        if (serverService!!.isServerRunning) {
            LogTools.logMessage(TAG, "Stopping existing server service")
            serverService!!.stopServer()
        }

        try {
            // Serves rootDirectory's otgFile with AsyncHttpServer or NanoHttpdServer, chosen by
            // prefs.useAsyncHttpServer, both built with 8000. With no root directory, any previous
            // server stays stopped; only IOException is caught.
            if (instance.rootDirectory?.otgFile != null) {
                if (prefs.useAsyncHttpServer) {
                    serverService!!.startServer(instance.rootDirectory!!.otgFile!!, AsyncHttpServer(8000))
                } else {
                    serverService!!.startServer(instance.rootDirectory!!.otgFile!!, NanoHttpdServer(8000))
                }
            }
        } catch (e: IOException) {
            LogTools.logMessage(TAG, "Error starting HTTP server $e")
        }
    }

    /**
     * Accepts the granted tree when either its DocumentFile name or the URI string contains the
     * name of the directory getUsbDrive found. For example, a URI ending in tree/1A2B-3C4D%3A
     * matches a mount directory named 1A2B-3C4D. If getUsbDrive returns null, the !! throws and
     * the result is false.
     */
    private fun driveHasRootPermissions(uri: Uri): Boolean {
        return try {
            val df: DocumentFile? = DocumentFile.fromTreeUri(PictureKeeperConnect.mContext, uri)
            if ((df?.name ?: "").contains(instance.getUsbDrive()!!.name) || uri.toString().contains(instance.getUsbDrive()!!.name)) {
                true
            }
            else {
                false
            }
        }
        catch (ignored: Exception) {
            false
        }
    }

}
