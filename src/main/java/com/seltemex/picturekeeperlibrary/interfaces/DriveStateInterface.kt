/*
 * One callback, empty by default, for when the drive is unplugged.
 */
package com.seltemex.picturekeeperlibrary.interfaces

/** A job that PKDrive tells when the drive goes away (see PKDrive.addInterface). */
interface DriveStateInterface {
    fun usbWasDisconnected() {}
}
