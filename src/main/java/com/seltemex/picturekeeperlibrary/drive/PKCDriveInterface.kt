/*
 * Drive-state callbacks whose empty default bodies let implementers override only the ones they
 * need.
 */
package com.seltemex.picturekeeperlibrary.drive

interface PKCDriveInterface {
    fun usbIsReady() {}
    fun usbIsDetectingType() {}
    fun usbIsInvalid() {}
    fun usbWasDisconnected() {}
    fun usbShouldRequestPermissions() {}
}
