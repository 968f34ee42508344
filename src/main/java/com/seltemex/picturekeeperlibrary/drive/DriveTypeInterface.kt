/*
 * Listener callbacks for when drive-type detection starts, is cancelled or finishes.
 */
package com.seltemex.picturekeeperlibrary.drive

interface DriveTypeInterface {
    fun didFinishDetectingDriveType()
    fun didCancelDetectingDriveType()
    fun didStartDetectingDriveType()
}
