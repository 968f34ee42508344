/*
 * Backs up the phone to the drive from the home screen. It first refuses a media permission, then
 * runs two backups and checks what lands under the device folder. The second run must copy only
 * the newly added photo. The UsbDriveSession rule supplies the phone, sign-in, the drive
 * connection and backUp, which returns the summary text the assertions compare. Phone files, the
 * contacts grant and the contacts pref are all set before signIn, so the first backup already sees
 * them.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.Manifest
import android.content.DialogInterface
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Backing up the phone's new files to the drive from the home tab. */
@RunWith(RobolectricTestRunner::class)
class BackupJobTest {
    @get:Rule
    val session = UsbDriveSession()

    /**
     * Fills size bytes with index times seed, cut to a byte, so files of equal size differ by
     * seed. For example, seed 3 gives 0, 3, 6 and so on, and wraps into negative values past 127.
     */
    private fun bytes(size: Int, seed: Int) = ByteArray(size) { (it * seed).toByte() }

    @Test
    fun newPhotosVideosMusicAndContactsGoToTheDeviceFolderOnceOnly() {
        val phone = session.phone
        // Only this photo's Uri is kept, because its bytes are compared in full with the drive
        // copy later. The other files are checked by size or content only.
        val photo = phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", bytes(5000, 3))
        phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Screenshots/", "Screen_1.png", bytes(3000, 5))
        phone.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "VID_1.mp4", bytes(9000, 7))
        phone.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song.mp3", bytes(4000, 11))
        // The download is added but is expected nowhere on the drive. The count of 6 below is the
        // four media files plus the two contacts.
        phone.addMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/", "report.pdf", bytes(2000, 13))
        phone.addContact("Ann Lee", "555-0100")
        phone.addContact("Bob Ray", "555-0199")
        // contacts were allowed and switched on in the backup options earlier
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        prefs.isContactsBackupEnabled = true
        // Sign-in and connecting the drive must both happen before the start button on the home
        // screen is clicked.
        val main = session.signIn()
        session.connectDrive(main)

        // Refusing the phone's media permissions stops the backup with a way to the app's settings.
        main.click(R.id.buttonStartBackup)
        // Answers the permission request naming READ_MEDIA_VIDEO. The dialog that follows must
        // then carry the video title checked next.
        session.answerPermissions(main, Manifest.permission.READ_MEDIA_VIDEO)
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Video permission required", refused.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The negative button closes the dialog and leaves the home fragment on top, so the
        // following backUp starts from the same screen.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).tap()
        assertTrue(topFragment(main) is HomeFragment)

        // The summary is plural here, "6 of 6 files were", and singular for the later run, "1 of 1
        // file was".
        assertEquals("6 of 6 files were copied to your ${shortName()} drive.", session.backUp(main))
        // Everything lands under Backups/<device name>. Each file goes into a folder named for the
        // last segment of its phone path: DCIM/Camera/ becomes Camera, Pictures/Screenshots/
        // becomes Screenshots and Music/ stays Music.
        val device = File(session.driveFolder, "Backups/${App.deviceName}")
        // with(phone) brings into scope the file() extension that turns a media Uri into its file
        // on the phone.
        with(phone) { assertArrayEquals(photo.file().readBytes(), File(device, "Camera/IMG_1.jpg").readBytes()) }
        assertEquals(9000L, File(device, "Camera/VID_1.mp4").length())
        assertEquals(3000L, File(device, "Screenshots/Screen_1.png").length())
        assertEquals(4000L, File(device, "Music/song.mp3").length())
        // Each contact becomes its own .vcf file named after its display name.
        assertTrue(File(device, "Contacts/Ann Lee.vcf").readText().contains("FN:Ann Lee"))
        assertTrue(File(device, "Contacts/Bob Ray.vcf").readText().contains("555-0199"))
        // Documents are searched for only below Android 11.
        assertFalse(File(device, "Documents").exists())

        // A second photo in the same album, added after the first backup. The next summary must
        // count only this photo.
        phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_2.jpg", bytes(5000, 17))
        assertEquals("1 of 1 file was copied to your ${shortName()} drive.", session.backUp(main))
        // Camera ends with the old photo, the new photo and the video, and each appears once.
        assertEquals(listOf("IMG_1.jpg", "IMG_2.jpg", "VID_1.mp4"), File(device, "Camera").list()!!.sorted())
    }

    private fun shortName() = com.seltemex.picturekeeperlibrary.utils.shortDriveName
}
