/*
 * Checks two backup rules: which phone files count as new, and how contact names become file names
 * on the drive. The first test offers one eligible photo beside two that must be skipped. It then
 * backs up again with nothing changed, and finally changes the photo's size to force a new copy.
 * The second test adds three contacts, two sharing a name and one with punctuation, and checks the
 * files that result.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.Manifest
import android.content.ContentValues
import android.provider.MediaStore
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What a backup counts as already backed up, and how it names what it puts on the drive. */
@RunWith(RobolectricTestRunner::class)
class BackupRulesTest {
    @get:Rule
    val session = UsbDriveSession()

    /**
     * Computed on each read, so it only touches session.driveFolder while a test is running inside
     * the session rule.
     */
    private val device get() = File(session.driveFolder, "Backups/${App.deviceName}")

    @Test
    fun aFileCountsAsBackedUpUntilItsSizeChangesAndTheAppsOwnFilesNeverCount() {
        val photo = session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", ByteArray(1000))
        // a copy of the drive's backup kept on the phone, and the app's own data folder
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Backups/${App.deviceName}/Camera/", "IMG_0.jpg", ByteArray(900))
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/MacAppData/", "thumb.jpg", ByteArray(800))
        val main = session.signIn()
        session.connectDrive(main)

        assertEquals("1 of 1 file was copied to your $shortDriveName drive.", session.backUp(main))
        assertEquals(listOf("IMG_1.jpg"), File(device, "Camera").list()!!.toList())
        assertEquals(listOf("Camera"), device.list()!!.toList())

        // A second run with nothing changed gives the caught-up message instead of a count.
        assertEquals("You are all caught up! Everything on this phone is already on your $shortDriveName drive.", session.backUp(main))

        // The photo was edited: its size changed, so it is backed up again over the old copy.
        with(session.phone) { photo.file().writeBytes(ByteArray(1500)) }
        // The media store's SIZE column is updated to 1500 to match the rewritten file, so the
        // phone reports the new size the way it would after an edit.
        main.contentResolver.update(photo, ContentValues().apply { put(MediaStore.MediaColumns.SIZE, 1500) }, null, null)
        assertEquals("1 of 1 file was copied to your $shortDriveName drive.", session.backUp(main))
        // The drive copy is replaced in place: the name is the same and the length is now 1500.
        assertEquals(1500L, File(device, "Camera/IMG_1.jpg").length())
    }

    @Test
    fun contactsAreNamedForTheDriveAndOneNameMakesOneFile() {
        session.phone.addContact("Ann Lee", "555-0100")
        // The same name as the contact above. Three contacts give only 2 files, one per name.
        session.phone.addContact("Ann Lee", "555-0111")
        session.phone.addContact("O'Neil, Pat", "555-0122")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        prefs.isContactsBackupEnabled = true
        val main = session.signIn()
        session.connectDrive(main)

        assertEquals("2 of 2 files were copied to your $shortDriveName drive.", session.backUp(main))
        // The apostrophe and the comma each become an underscore while the space stays, so O'Neil,
        // Pat turns into O_Neil_ Pat.
        assertEquals(listOf("Ann Lee.vcf", "O_Neil_ Pat.vcf"), File(device, "Contacts").list()!!.sorted())
    }
}
