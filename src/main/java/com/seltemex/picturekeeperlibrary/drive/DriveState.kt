/*
 * Defines the values for a removable drive's progress from detection, through permission checks
 * and mounting, to scanning, use and ejection. It also defines plain enums for the volume's
 * storage state and for USB access.
 */
package com.seltemex.picturekeeperlibrary.drive

/**
 * The drive's state as MainActivity's navigation and the drive screens see it. Most states are
 * plain objects; the scan state carries the number of files found so far, and NOT_MOUNTABLE the
 * storage state that stops the drive from mounting.
 */
sealed class DriveState {
    object USB_UNAVAILABLE : DriveState()
    object USB_DETECTED : DriveState()
    object USB_INVALID : DriveState()
    object USB_READING : DriveState()
    object DETECTING_TYPE : DriveState()
    object AWAITING_PERMISSION : DriveState()
    object WAITING_FOR_MOUNT : DriveState()
    object CHECKING_SAF_PERMISSION : DriveState()
    object MISSING_SAF_PERMISSION : DriveState()
    object SAF_PERMISSION_GRANTED : DriveState()
    /**
     * As a data class, two values with the same filesScanned are equal, while each new count is a
     * distinct value.
     */
    data class SCANNING_FILES_ON_DRIVE(val filesScanned: Int) : DriveState()
    object USB_READY : DriveState()
    object CACHE_CONFLICT : DriveState()
    object EJECTING : DriveState()
    object UNMOUNTED : DriveState()
    data class NOT_MOUNTABLE(val errorState: String) : DriveState()
}

/** The storage state of the inserted removable volume, as StorageVolume.getState() reports it. */
enum class StorageMediaState {
    UNKNOWN,
    CHECKING,
    MOUNTED,
    MOUNTED_READ_ONLY,
    EJECTING,
    UNMOUNTED,
    UNMOUNTABLE,
    NOFS,
    REMOVED,
    BAD_REMOVAL
}

/** Whether UsbManager has granted this app access to the attached USB device. */
enum class UsbAccessPermissionState {
    MISSING,
    GRANTED
}
