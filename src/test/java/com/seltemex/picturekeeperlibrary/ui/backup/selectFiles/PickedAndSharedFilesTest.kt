/*
 * Drives the app through two ways of choosing what to back up, then checks the files that land in
 * the drive folder. Each test adds media to the phone, signs in and connects the drive through the
 * session rule, works the screens, and reads the folder named after App.deviceName. The first test
 * picks files by hand twice, so the second backup meets a file that is already on the drive. The
 * second test sends a share intent to the running MainActivity and confirms it. The seeded files
 * have different byte sizes, and the later checks compare those sizes.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Backing up files the user picks on the select-files screen, or shares into the app from another one. */
@RunWith(RobolectricTestRunner::class)
class PickedAndSharedFilesTest {
    /**
     * Both tests get the phone, the drive folder, sign-in and permission answers from this rule.
     */
    @get:Rule
    val session = UsbDriveSession()

    /**
     * A getter, so the path is built from session.driveFolder and App.deviceName on each read
     * rather than when the test object is created.
     */
    private val device get() = File(session.driveFolder, "Backups/${App.deviceName}")

    /**
     * The content is 1000 bytes plus the length of the name, for example 1009 bytes for IMG_1.jpg,
     * which the shared-files test checks as the copied length. dateTaken sets the newest-first
     * order in the Camera folder.
     */
    private fun addPhoto(name: String, dateTaken: Long) =
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", name, ByteArray(1000 + name.length), dateTaken)

    /** The row of the select-files list named [name], or the cell at [position]. */
    private fun item(main: MainActivity, name: String? = null, position: Int = 0): View {
        val list = main.view<RecyclerView>(R.id.recyclerView)
        // Without at least one attached row, the lookups below would find nothing.
        waitUntil { list.childCount > 0 }
        // By position, the holder must already be laid out or the !! throws. By name, only
        // attached rows are searched, and first throws if none shows that text; the safe call
        // skips cells without textViewFileName.
        return if (name == null) list.findViewHolderForAdapterPosition(position)!!.itemView
        else (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textViewFileName)?.text == name }
    }

    /**
     * Opens the select-files screen, answers the permission request the button raises, and returns
     * once SelectFilesFragment is on top; each pick round starts here.
     */
    private fun pickFiles(main: MainActivity) {
        main.click(R.id.buttonSelectFiles)
        session.answerPermissions(main)
        waitUntil(30_000) { topFragment(main) is SelectFilesFragment }
    }

    @Test
    fun pickedFilesAreBackedUpAndThoseBackedUpBeforeCanBeSkipped() {
        addPhoto("IMG_1.jpg", 1_000_000L)
        // IMG_2 has the larger dateTaken, so it is listed before IMG_1 inside Camera.
        addPhoto("IMG_2.jpg", 2_000_000L)
        // The video is in DCIM/Camera too, so its copy also lands in the drive's Camera folder,
        // not in a Videos folder.
        session.phone.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "VID_1.mp4", ByteArray(3000))
        val main = session.signIn()
        session.connectDrive(main)

        pickFiles(main)
        // Nothing picked yet: the backup does not start.
        main.click(R.id.buttonStartBackup)
        // With nothing picked, an alert appears instead of a backup; OK closes it and leaves the
        // picker open.
        val notYet = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Please select at least one file for backup.", notYet.findViewById<TextView>(android.R.id.message)!!.text)
        notYet.getButton(DialogInterface.BUTTON_POSITIVE).tap()

        // The select button on the Videos row picks the whole category without opening it, while
        // tapping the Photos and Camera rows opens them.
        item(main, "Videos").findViewById<View>(R.id.buttonSelect).tap()
        item(main, "Photos").tap()
        item(main, "Camera").tap()
        // newest first: IMG_2, IMG_1
        item(main, position = 1).tap()
        main.click(R.id.buttonStartBackup)
        // Two files: VID_1 through the Videos category and IMG_1 picked by position.
        assertEquals("2 of 2 files were copied to your $shortDriveName drive.", session.finishBackup(main))
        assertEquals(listOf("IMG_1.jpg", "VID_1.mp4"), File(device, "Camera").list()!!.sorted())

        // Picking the whole folder again: the one backed up before is offered to be skipped.
        pickFiles(main)
        item(main, "Photos").tap()
        // This time the whole Camera folder is selected, so IMG_1 and IMG_2 are both queued and
        // IMG_1 is already on the drive.
        item(main, "Camera").findViewById<View>(R.id.buttonSelect).tap()
        main.click(R.id.buttonStartBackup)
        val alreadyBackedUp = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("File already backed up", alreadyBackedUp.findViewById<TextView>(R.id.textView_title)!!.text)
        // Skipping leaves the existing IMG_1 alone, so only IMG_2 is copied: one of one.
        alreadyBackedUp.findViewById<View>(R.id.button_skip)!!.tap()
        assertEquals("1 of 1 file was copied to your $shortDriveName drive.", session.finishBackup(main))
        // The drive now holds both photos, plus the video from the first round.
        assertEquals(listOf("IMG_1.jpg", "IMG_2.jpg", "VID_1.mp4"), File(device, "Camera").list()!!.sorted())
    }

    @Test
    fun filesSharedIntoTheAppAreBackedUpAndKindsNotBackedUpLeftOut() {
        // addMedia returns the item's content Uri, which the share intent carries below.
        val photo = addPhoto("IMG_1.jpg", 1_000_000L)
        val video = session.phone.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "VID_1.mp4", ByteArray(3000))
        // A zip under Download is a kind the app leaves out of a backup.
        val archive = session.phone.addMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/", "notes.zip", ByteArray(500))
        val main = session.signIn()
        session.connectDrive(main)

        // ACTION_SEND_MULTIPLE with the three uris in EXTRA_STREAM is the form another app uses to
        // share several files at once.
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf<Uri>(photo, video, archive))
        // Delivered through onNewIntent to the activity that is already running, not by starting a
        // new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, share)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Backing up shared files", confirm.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).tap()

        // The zip leads to this toast, and the backup goes on with the other two files.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Problem locating file(s)" }
        assertEquals("2 of 2 files were copied to your $shortDriveName drive.", session.finishBackup(main))
        // 1000 + 9 = 1009 bytes, so the photo was copied whole.
        assertEquals(1000L + "IMG_1.jpg".length, File(device, "Photos/IMG_1.jpg").length())
        assertEquals(3000L, File(device, "Videos/VID_1.mp4").length())
        // Shared files are sorted into Photos and Videos folders rather than Camera, and nothing
        // is made for the zip.
        assertEquals(listOf("Photos", "Videos"), device.list()!!.sorted())
    }
}
