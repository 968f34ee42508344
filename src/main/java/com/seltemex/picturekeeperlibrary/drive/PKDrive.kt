/*
 * Tracks one removable USB drive through its connection lifecycle and publishes its state as
 * LiveData. USB and media broadcasts and the direct device query set the connection fields, then
 * checkDriveForValidity decides between invalid, waiting and unavailable states. The raw
 * driveState and storageMediaState are merged into driveStateMediator, which is what observers
 * should read. noDriveConnected clears every drive field, notifies the registered
 * DriveStateInterface and drops it. getDriveStorageCalculations reads free and total space from
 * the drive root, caching results in prefs.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.StatFs
import android.os.storage.StorageVolume
import android.system.Os
import android.widget.Toast

import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner

import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.interfaces.DriveStateInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.DefaultFileSystem
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.bytesToGiBWithRoundingForGoogleAnalytics
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.getDriveStateIncorporatingMediaStateInfo
import com.seltemex.picturekeeperlibrary.utils.getInsertedDriveStorageMediaStateAndVolumeInfo
import com.seltemex.picturekeeperlibrary.utils.getInsertedRemovableStorageVolumes
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isRemovableVolumeAnSdCard
import com.seltemex.picturekeeperlibrary.utils.isUsbDriveWritable
import com.seltemex.picturekeeperlibrary.utils.isUsbMassStorageDevice
import com.seltemex.picturekeeperlibrary.utils.isValidPKDrive
import com.seltemex.picturekeeperlibrary.utils.logRemovableStorageVolumeInfo
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logDriveSpaceCalculationTookTooLongEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logPrematureDriveDisconnectEventToFirebase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several methods assign LiveData with setValue, which must run on the main thread; only
 * noDriveConnected's default path and checkIfDriveIsWritable's first two outcomes use postValue
 * and can run elsewhere.
 */
class PKDrive {
    /**
     * Each change re-evaluates the mediator using the current driveState value.
     */
    val storageMediaState =
        MutableLiveData<StorageMediaState>(StorageMediaState.UNKNOWN)

    /**
     * Raw state before media information is applied; starts as USB_UNAVAILABLE so the mediator
     * source at 62 never reads null.
     */
    val driveState =
        MutableLiveData<DriveState>(DriveState.USB_UNAVAILABLE)

    /**
     * Emits only when the merged state differs from its current value, so observers never get the
     * same state twice in a row.
     */
    internal val driveStateMediator = MediatorLiveData<DriveState>().also {
        it.addSource(storageMediaState) { storageMediaStateValue ->
            val driveStateIgnoringMediaStateInfo = driveState.value!!
            val adjustedDriveState =
                getDriveStateIncorporatingMediaStateInfo(
                    driveStateIgnoringMediaStateInfo, storageMediaStateValue
                )
            if (adjustedDriveState != it.value) it.value = adjustedDriveState
        }
        it.addSource(driveState) { driveStateValue ->
            val adjustedDriveState =
                getDriveStateIncorporatingMediaStateInfo(
                    driveStateValue!!, null
                )
            if (adjustedDriveState != it.value) it.value = adjustedDriveState
        }
        // Seeds a value so the first comparison at 67 or 74 has something to compare against.
        it.value = DriveState.USB_UNAVAILABLE
    }

    fun getDriveStateMediator(): MediatorLiveData<DriveState> {
        return driveStateMediator
    }

    /**
     * Becomes GRANTED on a granted permission broadcast; a denial resets it to MISSING only while
     * a drive is connected, and noDriveConnected leaves it untouched.
     */
    val usbAccessPermissionState =
        MutableLiveData<UsbAccessPermissionState>(UsbAccessPermissionState.MISSING)
    var isDriveConnected: Boolean = false

    /**
     * The JVM getter of the isDriveConnected property already has this name, so the function is
     * renamed to avoid a clash.
     */
    @JvmName("driveIsConnected")
    fun isDriveConnected() = isDriveConnected
    /**
     * Stored lowercased; null until read with USB permission and again after noDriveConnected.
     */
    private var deviceSerialNumber: String? = null
    var usbDevice: UsbDevice? = null
    var selectedStorageVolume: StorageVolume? = null

    // Cache of volume UUIDs mapped to whether the volume is an SD card
    var uuidIsAnSdCardMap: Map<String, Boolean> = mutableMapOf()
    /**
     * getDriveStorageCalculations returns -1 values while this is null; noDriveConnected clears
     * it.
     */
    var rootDirectory: UsbAsset? = null

    var isDriveSpaceCalculationInProgress = false // true while getDriveStorageCalculations() is running


    companion object {
        /**
         * Eagerly created shared instance; all callers must use it so state stays in one place.
         */
        val instance = PKDrive()
    }

    /**
     * Holds at most one listener, because addInterface clears the list before adding.
     */
    private val driveInterfaces = ArrayList<DriveStateInterface>()
    /**
     * -1 means no attach since the last detach; it is read by the premature-disconnect log before
     * being reset.
     */
    private var lastDriveConnectedTimestamp = -1L
    var lastDriveMountedTimestamp = -1L
    var lastStorageMediaStateString = ""
    var lastDriveStateString = ""


    /**
     * Outside ChromeOS, queries UsbManager directly and rejects non-mass-storage devices; on
     * ChromeOS the USB checks are skipped and isDriveConnected keeps its prior value before
     * validation.
     */
    @SuppressLint("HardwareIds")
    fun getConnectedUsbDevice() {
        if (!isChromeOS()) {
            val usbManager = App.appContext.getSystemService(Context.USB_SERVICE) as UsbManager
            val deviceList: HashMap<String, UsbDevice>? = usbManager.deviceList
            // With no devices attached, returns without changing any state or preferences.
            if (deviceList.isNullOrEmpty()) return
            // Takes the first entry in HashMap iteration order, so with several devices attached
            // the choice is not defined by attach order.
            val tempUsbDevice = deviceList.entries.first().value

            if (!isUsbMassStorageDevice(tempUsbDevice)) {
                logMessage(
                    TAG, "Device detected is not usbMassStorageDevice, assuming drive is disconnected."
                )

                // Clears all drive fields and posts USB_UNAVAILABLE.
                noDriveConnected()
                return
            }

            usbDevice = tempUsbDevice


            val hasUsbManagerPermission = usbManager.hasPermission(tempUsbDevice)

            // Reading the serial needs USB permission; without it the serial is fetched later by
            // the permission broadcast at 186.
            if (hasUsbManagerPermission)
                getDriveSerialNumber(tempUsbDevice)
            isDriveConnected = true
        }
        logMessage(TAG, "getConnectedUsbDevice - USB device detected")

        PhoneHomeData.instance.setBoolValue(
            "is_drive_connected",
            true
        )


        getInsertedDriveStorageMediaStateAndVolumeInfo(true)
        prefs.defaultFileSystem = DefaultFileSystem.SAF
        // Runs after usbDevice and isDriveConnected are set, since validation reads both.
        checkDriveForValidity()
    }

    /**
     * Lowercases the serial and records a placeholder text in prefs when it is null; a
     * SecurityException is only logged and leaves the earlier deviceSerialNumber in place.
     */
    fun getDriveSerialNumber(tempUsbDevice: UsbDevice) {
        try {
            deviceSerialNumber = tempUsbDevice.serialNumber?.lowercase()
            prefs.lastRecordedDriveSerialNumber =
                deviceSerialNumber ?: "couldn't retrieve from drive"
            deviceSerialNumber?.let {
                logMessage(TAG, "Fetched serial number for currently inserted drive: $deviceSerialNumber")
                PhoneHomeData.instance.setStringValue("serial_number", it)
            }
        } catch (error: SecurityException) {
            logMessage(TAG, "SecurityException while trying to get deviceSerialNumber: ${error.stackTraceToString()}")
        }
    }

    /**
     * Handles USB permission, attach, mount and detach broadcasts.
     */
    fun onReceiveUsbMountEvent(context: Context, intent: Intent) {
        // During a manual backup every broadcast is ignored, so state stays as it was.
        if (App.isManualBackup) return
        val action = intent.action
        // Branches are tested in order and only the first match runs; attach is handled only
        // outside ChromeOS, while ChromeOS also treats unmount and the custom broadcast as a
        // detach.
        when {
            action == "com.seltemex.picturekeeper.USB_PERMISSION" -> {
                if (intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED,
                        false
                    )
                ) {
                    usbAccessPermissionState.value =
                        UsbAccessPermissionState.GRANTED
                    logMessage(TAG, "onReceiveUsbMountEvent action processed: USB access permission was granted")

                    // fetch the serial number once access to the device is confirmed
                    val tempUsbDevice: UsbDevice? =
                        intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                    val usbManager = App.appContext.getSystemService(Context.USB_SERVICE) as UsbManager
                    if (tempUsbDevice != null && usbManager.hasPermission(tempUsbDevice))
                        getDriveSerialNumber(tempUsbDevice)
                } else {
                    logMessage(TAG, "onReceiveUsbMountEvent action processed: USB access permission was denied")
                    if (isDriveConnected) usbAccessPermissionState.value =
                        UsbAccessPermissionState.MISSING
                }
            }

            (!isChromeOS()) && (action == UsbManager.ACTION_USB_DEVICE_ATTACHED) -> {
                logMessage(TAG, "onReceiveUsbMountEvent action processed: USB Device was attached")
                // Marks detection only; validity is decided later by checkDriveForValidity.
                isDriveConnected = true
                driveState.value = DriveState.USB_DETECTED
                // Persisted so the attach time survives the process; the in-memory copy feeds the
                // disconnect log.
                lastDriveConnectedTimestamp = System.currentTimeMillis()
                prefs.persistedLastDriveDetectedTimestamp = lastDriveConnectedTimestamp
                usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
            }

            action == Intent.ACTION_MEDIA_MOUNTED -> {
                // ignore mount events that only concern SD cards
                getInsertedRemovableStorageVolumes()
                    .firstOrNull { !isRemovableVolumeAnSdCard(it) } ?: return

                logMessage(TAG, "onReceiveUsbMountEvent action processed: Media mounted")

                // Skips re-emitting USB_DETECTED when the attach broadcast already set it.
                if (!isDriveConnected) {
                    isDriveConnected = true
                    driveState.value = DriveState.USB_DETECTED
                }
            }
            action == UsbManager.ACTION_USB_DEVICE_DETACHED || ((isChromeOS()) && (action == Intent.ACTION_MEDIA_UNMOUNTED || action == "BROADCAST_PK_UNMOUNTED")) -> {
                logMessage(TAG, "onReceiveUsbMountEvent action processed: USB Device was detached")
                // only show the toast while the app process is at least created
                if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED))
                    Toast.makeText(context, "Drive disconnected", Toast.LENGTH_SHORT)
                        .show()
                // Must run before the timestamps are reset to -1 below, since it reports them.
                logPrematureDriveDisconnectEventToFirebase(
                    lastDriveConnectedTimestamp,
                    lastDriveMountedTimestamp
                )
                lastDriveConnectedTimestamp = -1L
                lastDriveMountedTimestamp = -1L
                prefs.persistedLastDriveDisconnectedTimestamp = System.currentTimeMillis()
                noDriveConnected()
            }
        }
    }


    /**
     * Invalid and mounted gives USB_INVALID; invalid and not yet mounted retries every 100 ms on
     * the main thread; a valid drive, or any drive when unofficial drives are allowed, gives
     * WAITING_FOR_MOUNT.
     */
    internal fun checkDriveForValidity() {
        try {
            if (isDriveConnected) {
                // Mounted means at least one inserted removable volume is not an SD card.
                val driveMounted = getInsertedRemovableStorageVolumes()
                    .firstOrNull { !isRemovableVolumeAnSdCard(it) } != null


                if (!isValidPKDrive(usbDevice) && !prefs.isUnofficialUsbDriveAllowed) {
                    if (driveMounted) {
                        logMessage(TAG, "Drive is invalid. VID, PID, and drive label don't match.")
                        driveState.value = DriveState.USB_INVALID
                    } else {
                        logMessage(TAG, "Drive is potentially invalid. VID and PID don't match, but drive label is not yet accessible. Waiting for drive label...")
                        // Retries until the drive mounts, becomes valid or disconnects; e.g. a
                        // label that appears after 300 ms means about three retries before
                        // USB_INVALID.
                        GlobalScope.launch(block = {
                            delay(100)
                            withContext(Dispatchers.Main) {
                                checkDriveForValidity()
                            }
                        })
                    }
                } else {
                    logMessage(TAG, "Drive validated with isUnofficialUsbDriveAllowed: ${prefs.isUnofficialUsbDriveAllowed}. Waiting for mount.")
                    driveState.value = DriveState.WAITING_FOR_MOUNT
                }
            } else {
                driveState.value = DriveState.USB_UNAVAILABLE
            }
        } catch (error: Exception) {
            logMessage(TAG, error.stackTraceToString())
        }
    }


    /**
     * Treats the lowercased tree document name as a volume id and matches it by containment
     * against non-SD removable volume UUIDs; the first writable match is stored in
     * selectedStorageVolume. A name shorter than 9 characters, e.g. 8, returns false without
     * checking volumes.
     */
    fun driveHasSafPermission(context: Context, uri: Uri): Boolean {
        val documentFile = DocumentFile.fromTreeUri(context, uri)
        val uuid = documentFile?.name?.lowercase()

        if (uuid != null && uuid.length >= 9) {
            val storageVolumes = getInsertedRemovableStorageVolumes()
            storageVolumes.forEach {
                if (documentFile?.canWrite() == true && it.uuid?.lowercase()?.contains(uuid) == true && !isRemovableVolumeAnSdCard(
                        it
                    )
                ) {
                    selectedStorageVolume = it
                    logRemovableStorageVolumeInfo(it, storageVolumes)
                    return true
                }
            }
            // Logs the volume list with no selection so a failed match can be diagnosed.
            logRemovableStorageVolumeInfo(null, storageVolumes)
            return false
        } else {
            return false
        }
    }

    /**
     * Clears all state of the connected drive and publishes either USB_UNAVAILABLE or, when
     * resetting after a conflict, CACHE_CONFLICT.
     */
    fun noDriveConnected(
        isResettingAppStateAfterConflict: Boolean = false, shouldPostValue: Boolean = true
    ) {
        logMessage(TAG, "noDriveConnected")
        usbDevice = null
        selectedStorageVolume = null
        deviceSerialNumber = null
        isDriveConnected = false
        // Resets the scan so a newly connected drive is scanned from the start.
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        PhoneHomeData.instance.setBoolValue("is_drive_connected", false)
        rootDirectory = null

        if (isResettingAppStateAfterConflict) {
            if (shouldPostValue) driveState.postValue(DriveState.CACHE_CONFLICT)
            else driveState.value = DriveState.CACHE_CONFLICT
        } else {
            if (shouldPostValue) driveState.postValue(DriveState.USB_UNAVAILABLE)
            else driveState.value = DriveState.USB_UNAVAILABLE
        }


        // Iterates a copy so a listener that adds or removes interfaces during its callback cannot
        // disturb the loop; clearing afterwards makes each registration notified at most once.
        for (ds in ArrayList<DriveStateInterface>(driveInterfaces)) ds.usbWasDisconnected()
        driveInterfaces.clear()
    }

    /** Resets the drive state and restarts USB recognition. */
    fun resetDriveStateAfterMajorChange(activity: MainActivity, shouldPostValue: Boolean = true) {
        noDriveConnected(false, shouldPostValue)
        activity.initializeUsbRecognition(false)
    }

    /**
     * Returns the free and total bytes of the drive, or -1 for both if they can't be determined.
     */
    suspend fun getDriveStorageCalculations(): Pair<Long, Long> {
        if (rootDirectory == null) return Pair(-1L, -1L)
        if (!isDriveConnected) return Pair(-1L, -1L)
        isDriveSpaceCalculationInProgress = true
        var fd: ParcelFileDescriptor? = null

        try {
            try {
                withContext(Dispatchers.Default) {
                    val timeMillis = System.currentTimeMillis()
                    // Throws if the root has no URI or the resolver returns null, which routes to
                    // the StatFs fallback.
                    fd = rootDirectory?.uri?.let {
                        App.appContext
                            .contentResolver.openFileDescriptor(
                                it, "r"
                            )
                    }!!
                    val timeInMillis = System.currentTimeMillis() - timeMillis
                    logMessage("PKDrive", "timeInMillis for drive space calculation: " + timeInMillis)
                    // Opening the descriptor is timed because a slow drive can stall here; over
                    // one second is reported.
                    if (timeInMillis > 1_000) {
                        logDriveSpaceCalculationTookTooLongEvent("Drive space calculation took $timeInMillis ms.")
                    }
                }

                val stats = Os.fstatvfs(fd!!.fileDescriptor)
                val availableBlocks: Long = stats.f_bavail
                val blocksize: Long = stats.f_frsize
                // Free bytes count only blocks available to unprivileged users; e.g. 1,000,000
                // blocks of 4096 bytes give 4,096,000,000 bytes.
                val bytesFree: Long = availableBlocks * blocksize
                prefs.lastRecordedDriveFreeSpace = bytesFree
                val totalBlocks: Long = stats.f_blocks
                val bytesCapacity: Long = totalBlocks * blocksize
                prefs.lastRecordedDriveCapacity = bytesCapacity
                val bytesCapacityNormalizedForGigabytesForGa =
                    bytesToGiBWithRoundingForGoogleAnalytics(bytesCapacity).toString()
                logAnalyticsEvent(
                    "drive_capacity_calculated", listOf(
                        Pair("drive_capacity", bytesCapacityNormalizedForGigabytesForGa)
                    )
                )
                prefs.lastDriveStorageUpdateTimestamp = System.currentTimeMillis()

                logMessage("PKDrive", "Drive free space: ${fetchUserFormattedFileSize(bytesFree)}, Drive total space: ${fetchUserFormattedFileSize(bytesCapacity)} (newly fetched values)")

                return Pair(bytesFree, bytesCapacity)
            } catch (ignored: Throwable) {
                logMessage(TAG, ignored.stackTraceToString())
            } finally {
                // Runs before the fallback too, so the progress flag is already false while StatFs
                // runs; if close throws, the flag stays true.
                try {
                    fd?.close()
                    isDriveSpaceCalculationInProgress = false
                } catch (ignored: Throwable) {
                    logMessage(TAG, ignored.stackTraceToString())
                }
            }

            // fall back to StatFs if the file descriptor approach fails
            val stats = StatFs(rootDirectory!!.relativeOrFullPath)
            val bytesFree: Long = stats.availableBlocksLong * stats.blockSizeLong
            prefs.lastRecordedDriveFreeSpace = bytesFree
            val bytesCapacity: Long = stats.blockCountLong * stats.blockSizeLong
            prefs.lastRecordedDriveCapacity = bytesCapacity
            logMessage("PKDrive", "Drive free space: ${fetchUserFormattedFileSize(bytesFree)}, Drive total space: ${fetchUserFormattedFileSize(bytesCapacity)} (newly fetched values)")
            prefs.lastDriveStorageUpdateTimestamp = System.currentTimeMillis()
            return Pair(bytesFree, bytesCapacity)

        } catch (ignored: Exception) {
            logMessage(TAG, ignored.stackTraceToString())
        }
        // The -1 values and a fresh timestamp record that a calculation was attempted and failed.
        prefs.lastRecordedDriveFreeSpace = -1L
        prefs.lastRecordedDriveCapacity = -1L
        prefs.lastDriveStorageUpdateTimestamp = System.currentTimeMillis()
        return Pair(-1L, -1L)
    }

    /**
     * An empty stored URI yields MISSING_SAF_PERMISSION, a writable drive yields
     * SAF_PERMISSION_GRANTED, otherwise MISSING_SAF_PERMISSION is set on the main thread only
     * while a drive is connected.
     */
    suspend fun checkIfDriveIsWritable(activity: BaseActivity) {
        logMessage(TAG, "Checking SAF drive permission")
        // Clearing the stored URI forces the missing-permission path on every check.
        if (prefs.resetSafPermissionEachTime) prefs.lastRecordedPersistableUri =
            ""
        if (prefs.lastRecordedPersistableUri.isEmpty()) {
            driveState.postValue(DriveState.MISSING_SAF_PERMISSION)
        } else if (isUsbDriveWritable(activity)) {
            logMessage("PKFilesystem.checkIfDriveIsWritable()", "SAF permission granted during a previous session. Proceeding to setUpRootDirectory().")
            driveState.postValue(DriveState.SAF_PERMISSION_GRANTED)
        } else {
            if (isDriveConnected) withContext(Dispatchers.Main) {
                driveState.value = DriveState.MISSING_SAF_PERMISSION
            }
        }
    }

    /**
     * After clearing, the list is empty, so the listener is always added and becomes the only one
     * notified on disconnect.
     */
    fun addInterface(driveStateInterface: DriveStateInterface) {
        // only the most recently added interface is kept
        driveInterfaces.clear()

        if (!driveInterfaces.contains(driveStateInterface))
            driveInterfaces.add(driveStateInterface)
    }

    fun removeInterface(driveStateInterface: DriveStateInterface) {

        // Does nothing if the listener was already replaced or cleared by a disconnect.
        driveInterfaces.remove(driveStateInterface)
    }
}
