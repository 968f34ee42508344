/*
 * Robolectric tests of isValidPKDrive, which accepts a USB device only for listed vendor and
 * product id pairs, and of getDriveStateIncorporatingMediaStateInfo, which combines the current
 * drive state with the volume's media state into the state the screens show. Before each test,
 * setUp starts the app through DriveTestSupport and marks the shared PKDrive instance as
 * connected. The mapping test depends on that flag, and it clears the flag before its last
 * assertion to check the case with no drive.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.app.Application
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.IUsbSerialReader
import com.seltemex.picturekeeperlibrary.assets.DriveTestSupport
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.StorageMediaState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The official-drive check and the drive state the screens follow. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DriveToolsTest {
    @Before
    fun setUp() {
        DriveTestSupport.startApp()
        PKDrive.instance.isDriveConnected = true
    }

    /**
     * Builds a real platform UsbDevice in which only the vendor and product ids vary. The other
     * fields are fixed, and the builder's serial reader answers with the same serial given in the
     * field list.
     */
    private fun usbDevice(vendorId: Int, productId: Int): UsbDevice = UsbDevice.Builder(
        "/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "maker", "drive", "1.0",
        arrayOf<UsbConfiguration>(), "0123", false, false, false, false, false
    ).build(object : IUsbSerialReader.Stub() {
        override fun getSerial(packageName: String) = "0123"
    })

    @Test
    fun onlyListedVendorAndProductIdsPassTheDriveCheck() {
        // The same vendor 0x090C with product 0x5581 fails below, so the check matches the vendor
        // and product as a pair, not the vendor alone. A null device gives false rather than
        // throwing.
        assertTrue(isValidPKDrive(usbDevice(0x090C, 0x1000)))
        assertTrue(isValidPKDrive(usbDevice(0x152D, 0xA581)))
        assertFalse(isValidPKDrive(usbDevice(0x0781, 0x5581)))
        assertFalse(isValidPKDrive(usbDevice(0x090C, 0x5581)))
        assertFalse(isValidPKDrive(null))
    }

    @Test
    fun theVolumesStateDecidesWhatAConnectedDriveShows() {
        // A drive that is waiting for its volume moves on to the SAF permission check once the
        // volume is mounted. A drive that is already ready stays USB_READY.
        assertEquals(DriveState.CHECKING_SAF_PERMISSION, getDriveStateIncorporatingMediaStateInfo(DriveState.WAITING_FOR_MOUNT, StorageMediaState.MOUNTED))
        assertEquals(DriveState.USB_READY, getDriveStateIncorporatingMediaStateInfo(DriveState.USB_READY, StorageMediaState.MOUNTED))
        assertEquals(DriveState.EJECTING, getDriveStateIncorporatingMediaStateInfo(DriveState.USB_READY, StorageMediaState.EJECTING))
        // An unmounted volume leaves a waiting drive waiting but turns a ready drive into
        // UNMOUNTED, so the result depends on both arguments and not on the media state alone.
        assertEquals(DriveState.WAITING_FOR_MOUNT, getDriveStateIncorporatingMediaStateInfo(DriveState.WAITING_FOR_MOUNT, StorageMediaState.UNMOUNTED))
        assertEquals(DriveState.UNMOUNTED, getDriveStateIncorporatingMediaStateInfo(DriveState.USB_READY, StorageMediaState.UNMOUNTED))
        // A volume with no usable file system gives NOT_MOUNTABLE carrying "nofs". assertEquals
        // passes only because two NOT_MOUNTABLE values holding the same text compare equal.
        assertEquals(DriveState.NOT_MOUNTABLE("nofs"), getDriveStateIncorporatingMediaStateInfo(DriveState.WAITING_FOR_MOUNT, StorageMediaState.NOFS))
        // Without a drive the volume is not looked at.
        PKDrive.instance.isDriveConnected = false
        assertEquals(DriveState.WAITING_FOR_MOUNT, getDriveStateIncorporatingMediaStateInfo(DriveState.WAITING_FOR_MOUNT, StorageMediaState.EJECTING))
    }
}
