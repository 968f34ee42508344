/*
 * Runs restores end to end. Each test writes files into the UsbDriveSession's drive folder and
 * sometimes adds media to the phone first. It then signs in, connects the drive and reaches the
 * restore picker through openPicker. Rows in the picker's RecyclerView are found with row, and
 * every dialog the restore raises is awaited by its exact title with shownDialog before a button
 * is tapped. Results are checked on the phone's media paths and on the intent handed to the
 * contacts app, so each step must wait for the screen before it.
 */
package com.seltemex.picturekeeperlibrary.ui.restore

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.settings.SettingsFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Restoring backed-up files from the drive to the phone, from Settings, and what a restore does with names already taken. */
@RunWith(RobolectricTestRunner::class)
class RestoreTest {
    /**
     * Everything these tests touch comes from this rule: the drive folder, the phone's media,
     * sign-in, connecting the drive and answering permissions.
     */
    @get:Rule
    val session = UsbDriveSession()

    /**
     * Creates any missing parent folders first, so a deep path can be written in one call. Returns
     * the File so a test can read or delete it later.
     */
    private fun onDrive(path: String, bytes: ByteArray) = File(session.driveFolder, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    private fun shownDialog(title: String): AlertDialog {
        // Waits until the latest dialog is an AlertDialog that is showing and has exactly this
        // title. An older dialog on top, or another title, keeps it waiting up to the 30_000 limit
        // passed to waitUntil.
        waitUntil(30_000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && titleOf(it) == title } == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Yields null when the dialog has no appcompat title view, which makes the title check in
     * shownDialog false instead of throwing.
     */
    private fun titleOf(dialog: Dialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    /**
     * Unlike titleOf, this requires the message view to exist, so calling it on a dialog without a
     * message fails the test.
     */
    private fun messageOf(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The row of the picker's list named [name]. */
    private fun row(main: MainActivity, name: String): View {
        val list = main.view<RecyclerView>(R.id.recyclerView)
        // Only rows currently laid out as children of the list are searched, so name must be bound
        // on screen. The wait covers the list filling after a folder opens.
        waitUntil { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.textViewFileName)?.text == name } }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textViewFileName)?.text == name }
    }

    /** Settings, Restore, the confirmation and the media permissions: the picker over the drive's backups. */
    private fun openPicker(main: MainActivity) {
        // Order matters here. The confirmation must be accepted before permissions are asked, and
        // answerPermissions runs only once the activity's shadow records a request, since before
        // that there is nothing to answer.
        main.findViewById<View>(R.id.navigation_settings).tap()
        waitUntil { topFragment(main) is SettingsFragment }
        main.click(R.id.linearLayoutRestore)
        shownDialog("Attention").getButton(DialogInterface.BUTTON_POSITIVE).tap()
        waitUntil { shadowOf(main).lastRequestedPermission != null }
        session.answerPermissions(main)
        waitUntil { topFragment(main) is RestorePickerFragment }
    }

    @Test
    fun aBackedUpFolderIsRestoredIntoTheRestoredFoldersOfItsTypes() {
        // The Tablet folder holds five files of four kinds. IMG_1.jpg gets distinct byte values so
        // its restored copy can be compared byte for byte.
        val photo = onDrive("Backups/Tablet/Camera/IMG_1.jpg", ByteArray(3000) { it.toByte() })
        onDrive("Backups/Tablet/Camera/IMG_2.jpg", ByteArray(2000))
        onDrive("Backups/Tablet/Videos/VID_1.mp4", ByteArray(5000))
        onDrive("Backups/Tablet/Music/song.mp3", ByteArray(1000))
        onDrive("Backups/Tablet/Contacts/Ann Lee.vcf", "BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nEND:VCARD\n".toByteArray())
        // A photo and a video of those names were restored to this phone before: they are written over, not doubled.
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Restored/Camera/", "IMG_1.jpg", ByteArray(10))
        session.phone.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Restored/Videos/", "VID_1.mp4", ByteArray(10))
        val main = session.signIn()
        session.connectDrive(main)
        openPicker(main)

        // Nothing chosen yet: the restore does not start.
        main.click(R.id.buttonStartRestore)
        // With nothing selected the restore is refused with this dialog, and dismissing it leaves
        // the picker in place.
        val notYet = shownDialog("Not so fast!")
        notYet.getButton(DialogInterface.BUTTON_POSITIVE).tap()

        // The device's folder opens to its albums; the folder is chosen whole from the top.
        row(main, "Tablet").tap()
        row(main, "Camera")
        main.click(R.id.buttonBack)
        row(main, "Tablet").findViewById<View>(R.id.buttonSelect).tap()
        // Five counts every file under Tablet: two photos, one video, one song and the vCard.
        assertEquals("Start Restore (5 Files)", main.view<TextView>(R.id.buttonStartRestore).text)
        main.click(R.id.buttonStartRestore)
        waitUntil { topFragment(main) is RestoreCopierFragment }

        // Contacts are handed to the phone's contacts app as one vCard.
        shownDialog("Contacts aren't yet restored").getButton(DialogInterface.BUTTON_POSITIVE).tap()
        val done = shownDialog("Restore complete")
        assertTrue(messageOf(done).startsWith("All files were restored successfully.\n\nPlease ensure"))
        // The vCard is offered through an ACTION_VIEW intent typed text/x-vcard. Its content, read
        // back through the content resolver, must equal the drive's file exactly.
        val contactsApp = UserJourney.nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW to "text/x-vcard", contactsApp.action to contactsApp.type)
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Ann Lee\nEND:VCARD\n",
            main.contentResolver.openInputStream(contactsApp.data!!)!!.use { String(it.readBytes()) })
        done.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        waitUntil { topFragment(main) !is RestoreCopierFragment }

        with(session.phone) {
            // Each media type lands in its own Restored folder. IMG_1.jpg keeps one path despite
            // the entry seeded before the restore.
            assertEquals(listOf("Pictures/Restored/Camera/IMG_1.jpg", "Pictures/Restored/Camera/IMG_2.jpg"),
                paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).sorted())
            // Reads the image with id 1 and expects the drive's bytes of IMG_1.jpg, not the 10
            // bytes it was seeded with.
            val restored = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()
            assertArrayEquals(photo.readBytes(), restored.file().readBytes())
            assertEquals(listOf("Movies/Restored/Videos/VID_1.mp4"), paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
            assertEquals(listOf("Music/Restored/Music/song.mp3"), paths(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
        }
    }

    @Test
    fun photosOfOneNameFromTwoDevicesMakeOneFileAndAFileGoneFromTheDriveFailsAlone() {
        // Two devices each hold an IMG_1.jpg of different size, and Phone has a third photo that
        // is deleted after being counted.
        onDrive("Backups/Tablet/Camera/IMG_1.jpg", ByteArray(100))
        onDrive("Backups/Phone/Camera/IMG_1.jpg", ByteArray(200))
        val gone = onDrive("Backups/Phone/Camera/IMG_3.jpg", ByteArray(300))
        val main = session.signIn()
        session.connectDrive(main)
        openPicker(main)

        row(main, "Phone")
        // Select-all takes every backup on the drive: Tablet's one photo plus Phone's two, hence
        // three.
        main.click(R.id.buttonSelectOrDeselectAll)
        assertEquals("Start Restore (3 Files)", main.view<TextView>(R.id.buttonStartRestore).text)
        // Deleted after the picker counted it but before the restore starts, so only this file's
        // copy fails while the others go on.
        gone.delete()
        main.click(R.id.buttonStartRestore)

        val done = shownDialog("Restore incomplete")
        // IMG_3.jpg fails, and both IMG_1.jpg copies map to the same path in
        // Pictures/Restored/Camera, so a single file remains there.
        assertEquals("2 of 3 files were successfully restored.", messageOf(done))
        assertEquals(listOf("Pictures/Restored/Camera/IMG_1.jpg"), session.phone.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
    }
}
