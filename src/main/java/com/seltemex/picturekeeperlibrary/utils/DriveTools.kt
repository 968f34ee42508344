/*
 * Tells whether an attached USB device is the accepted drive and works out the drive's state from
 * its storage volume. The volume helpers list the inserted removable volumes and set SD cards
 * aside, caching that answer in PKDrive's uuidIsAnSdCardMap.
 * getInsertedDriveStorageMediaStateAndVolumeInfo maps the first remaining volume's media state to
 * StorageMediaState, and getDriveStateIncorporatingMediaStateInfo folds that into a DriveState.
 * isUsbDriveWritable checks the SAF folder saved in prefs.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import androidx.documentfile.provider.DocumentFile
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.StorageMediaState
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * The official-drive check: the device's vendor and product ids fall in one of the listed ranges,
 * or an inserted removable volume (not an SD card) carries one of the listed drive labels.
 */
fun isValidPKDrive(usbDevice: UsbDevice?): Boolean {
    // Vendor and product ids are each tested against every inclusive pair on their own, so they
    // may match different pairs; a null device fails here and falls back to the label check.
    val vidPidMatch = usbDevice != null &&
        VALID_VID_FOR_ALL_DRIVES.any { usbDevice.vendorId in it.first..it.second } &&
        VALID_PID_FOR_ALL_DRIVES.any { usbDevice.productId in it.first..it.second }
    if (vidPidMatch) return true

    // Labels are compared ignoring case, and SD cards are filtered out first, so an SD card's
    // label never validates the drive.
    val labelMatch = getInsertedRemovableStorageVolumes()
        .filter { !isRemovableVolumeAnSdCard(it) }
        .any { volume -> VALID_DRIVE_NAMES_FOR_ALL_DRIVES.any { it.equals(volume.getDescription(App.appContext), true) } }
    if (!labelMatch) {
        logMessage("DriveTools", "VID: ${usbDevice?.vendorId} PID: ${usbDevice?.productId} not listed and no listed drive label")
    }
    return labelMatch
}

/** Whether the device has a mass-storage interface. */
@JvmName("isUsbMassStorageDeviceOf")
fun isUsbMassStorageDevice(usbDevice: UsbDevice): Boolean = usbDevice.isUsbMassStorageDevice()

/**
 * True as soon as any interface has the mass-storage class; a device with no interfaces gives
 * false.
 */
fun UsbDevice.isUsbMassStorageDevice(): Boolean =
    (0 until interfaceCount).any { getInterface(it).interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE }

/** The removable volumes that are present now, mounted or not. */
fun getInsertedRemovableStorageVolumes(): List<StorageVolume> {
    val storageManager = App.appContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    // Keeps non-primary removable volumes in every state except removed or badly removed, so
    // unmounted and checking volumes still count as inserted.
    return storageManager.storageVolumes.filter {
        !it.isPrimary && it.isRemovable && it.state != Environment.MEDIA_REMOVED && it.state != Environment.MEDIA_BAD_REMOVAL
    }
}

/** SD cards describe themselves as such; the answer is cached per volume UUID. */
fun isRemovableVolumeAnSdCard(storageVolume: StorageVolume): Boolean {
    val uuid = storageVolume.uuid
    PKDrive.instance.uuidIsAnSdCardMap[uuid]?.let { return it }
    // Case matters: a label that contains "sd" only in lower case is not treated as an SD card.
    val isSdCard = storageVolume.getDescription(App.appContext).contains("SD", ignoreCase = false)
    // A volume with no UUID is not added to the cache here.
    if (uuid != null) PKDrive.instance.uuidIsAnSdCardMap = PKDrive.instance.uuidIsAnSdCardMap + (uuid to isSdCard)
    return isSdCard
}

fun logRemovableStorageVolumeInfo(selectedVolume: StorageVolume?, storageVolumes: List<StorageVolume>) {
    val description = storageVolumes.joinToString { "${it.getDescription(App.appContext)} (uuid ${it.uuid}, ${it.state})" }
    logMessage("DriveTools", "Removable volumes: [$description]; selected: ${selectedVolume?.uuid ?: "none"}")
}

/**
 * The storage state of the inserted drive's volume (SD cards are skipped); UNKNOWN when none is
 * present.
 */
fun getInsertedDriveStorageMediaStateAndVolumeInfo(shouldLogVolumeInfo: Boolean = false): StorageMediaState {
    val volumes = getInsertedRemovableStorageVolumes()
    // When several drives are inserted, only the first non-SD volume counts.
    val driveVolume = volumes.firstOrNull { !isRemovableVolumeAnSdCard(it) }
    if (shouldLogVolumeInfo) logRemovableStorageVolumeInfo(driveVolume, volumes)
    // A null volume, or an unlisted state such as shared, falls to else and gives UNKNOWN.
    return when (driveVolume?.state) {
        Environment.MEDIA_CHECKING -> StorageMediaState.CHECKING
        Environment.MEDIA_MOUNTED -> StorageMediaState.MOUNTED
        Environment.MEDIA_MOUNTED_READ_ONLY -> StorageMediaState.MOUNTED_READ_ONLY
        Environment.MEDIA_EJECTING -> StorageMediaState.EJECTING
        Environment.MEDIA_UNMOUNTED -> StorageMediaState.UNMOUNTED
        Environment.MEDIA_UNMOUNTABLE -> StorageMediaState.UNMOUNTABLE
        Environment.MEDIA_NOFS -> StorageMediaState.NOFS
        else -> StorageMediaState.UNKNOWN
    }
}

/**
 * Folds the volume's storage state into the drive state: a validated drive waiting for its volume
 * moves on to the SAF permission check once the volume is mounted, and a drive that is ejecting,
 * ejected or can't be mounted shows that instead of its own state. Without media state info from
 * an event, the volume's current state is read.
 */
fun getDriveStateIncorporatingMediaStateInfo(driveState: DriveState, storageMediaState: StorageMediaState?): DriveState {
    // With no drive connected, or with the drive already unavailable, the volume isn't read and
    // the state comes back unchanged.
    if (!PKDrive.instance.isDriveConnected() || driveState == DriveState.USB_UNAVAILABLE) return driveState
    val mediaState = storageMediaState ?: getInsertedDriveStorageMediaStateAndVolumeInfo()
    // Examples: WAITING_FOR_MOUNT with MOUNTED gives CHECKING_SAF_PERMISSION. USB_READY with
    // UNMOUNTED gives UNMOUNTED, while WAITING_FOR_MOUNT with UNMOUNTED keeps waiting. NOFS gives
    // NOT_MOUNTABLE("nofs"), and CHECKING or UNKNOWN leave the state as it was.
    return when (mediaState) {
        StorageMediaState.MOUNTED ->
            if (driveState == DriveState.WAITING_FOR_MOUNT) DriveState.CHECKING_SAF_PERMISSION else driveState
        StorageMediaState.EJECTING -> DriveState.EJECTING
        StorageMediaState.UNMOUNTED ->
            if (driveState == DriveState.WAITING_FOR_MOUNT) driveState else DriveState.UNMOUNTED
        StorageMediaState.UNMOUNTABLE, StorageMediaState.NOFS, StorageMediaState.MOUNTED_READ_ONLY ->
            DriveState.NOT_MOUNTABLE(mediaState.name.lowercase())
        else -> driveState
    }
}

/** Whether the drive folder granted through SAF is still there and writable. */
fun isUsbDriveWritable(context: Context = App.appContext): Boolean {
    val uriString = prefs.lastRecordedPersistableUri
    // No folder has been granted yet, so the content resolver isn't asked.
    if (uriString.isEmpty()) return false
    val uri = Uri.parse(uriString)
    // All three checks must pass: a persisted write grant for exactly this URI, a writable tree
    // document (a null document fails), and PKDrive's own permission check. Evaluation stops at
    // the first failure.
    val granted = context.contentResolver.persistedUriPermissions.any { it.uri == uri && it.isWritePermission }
    return granted && DocumentFile.fromTreeUri(context, uri)?.canWrite() == true &&
        PKDrive.instance.driveHasSafPermission(context, uri)
}
