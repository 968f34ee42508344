/*
 * Checks the backup options sheet opened from the home tab. Its switches choose which kinds of
 * file a backup or a manual pick looks for, and it can ask for the contacts permission. The single
 * test covers the whole path: switch everything off and see the backup refuse, turn photos on and
 * allow contacts, back up, reopen the sheet to read the stored choices, then pick files by hand
 * from it. The helpers open and expand the sheet, flip switches by tapping them and close it back
 * to HomeFragment. Switches can only be tapped while the sheet is shown, so each toggle comes
 * between an open and a close.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.app.Activity
import android.content.DialogInterface
import android.provider.MediaStore
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.expand
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.SelectFilesFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The backup options sheet from the home tab: the file types a backup or a pick looks for, and the contacts permission. */
@RunWith(RobolectricTestRunner::class)
class BackupOptionsJobTest {
    /**
     * Supplies the phone, drive folder, sign-in, backup and permission answers used below.
     */
    @get:Rule
    val session = UsbDriveSession()

    /** Opens the sheet and drags it up to its full height, as on a small screen. */
    private fun openOptions(main: MainActivity) {
        main.click(R.id.buttonShowBackupOptions)
        // expand works on the fragment instance, so the wait makes sure the sheet is on top first.
        waitUntil { topFragment(main) is BackupOptionsBottomSheetFragment }
        expand(topFragment(main) as BackupOptionsBottomSheetFragment)
    }

    /**
     * A tap flips a switch, so the same call turns a switch off or back on depending on its
     * current state.
     */
    private fun toggle(main: MainActivity, vararg switches: Int) = switches.forEach { main.view<CompoundButton>(it).tap() }

    private fun close(main: MainActivity) {
        main.click(R.id.button_close)
        // The next click, on buttonStartBackup, must land on the home screen.
        waitUntil { topFragment(main) is HomeFragment }
    }

    @Test
    fun theTypesSwitchedOnAreBackedUpAndABackupWithNoneAsksForOne() {
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", ByteArray(4000))
        session.phone.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "VID_1.mp4", ByteArray(6000))
        session.phone.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song.mp3", ByteArray(2000))
        // Only the photo and this contact end up on the drive; the video and the song stay behind.
        session.phone.addContact("Ann Lee", "555-0100")
        val main = session.signIn()
        session.connectDrive(main)

        // Every type switched off (contacts are not allowed yet): the backup asks for one instead.
        openOptions(main)
        // Until contacts are allowed, this row asking for them shows in place of the contacts
        // switch.
        assertEquals(View.VISIBLE, main.view<View>(R.id.linearLayoutAllowContacts).visibility)
        // One tap each turns photos, videos and music off, which with contacts not yet allowed
        // leaves no type on.
        toggle(main, R.id.switchPhotos, R.id.switchVideos, R.id.switchMusic)
        close(main)
        main.click(R.id.buttonStartBackup)
        // The backup refuses with this alert; its OK button brings the options sheet back, as the
        // wait below checks.
        val none = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No search options enabled", none.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        none.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        waitUntil { topFragment(main) is BackupOptionsBottomSheetFragment }

        // Photos back on; contacts allowed in the system dialog, which pauses the app meanwhile.
        toggle(main, R.id.switchPhotos)
        // Starts the permission request. The pause, the answer and the reflective call to
        // Activity.performResume, with its boolean and reason arguments, play out what the
        // activity goes through around the system dialog.
        main.click(R.id.buttonAllowContacts)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        session.answerPermissions(main)
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, main, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "permission answered"))
        // Once the permission is allowed, the switch replaces the allow row and is already
        // checked.
        waitUntil { main.view<View>(R.id.frameLayoutSwitchContacts).visibility == View.VISIBLE }
        assertTrue(main.view<CompoundButton>(R.id.switchContacts).isChecked)
        close(main)

        // Two files: IMG_1 and the contact's card.
        assertEquals("2 of 2 files were copied to your $shortDriveName drive.", session.backUp(main))
        val device = File(session.driveFolder, "Backups/${App.deviceName}")
        // Camera holds the photo, and Contacts holds a vcf named after the contact.
        assertEquals(listOf("Camera", "Contacts"), device.list()!!.sorted())
        assertEquals(listOf("IMG_1.jpg"), File(device, "Camera").list()!!.toList())
        assertTrue(File(device, "Contacts/Ann Lee.vcf").exists())

        // The sheet shows the stored choices when opened again.
        openOptions(main)
        // In the order photos, videos, music and contacts: photos and contacts on, the other two
        // off.
        assertEquals(listOf(true, false, false, true),
            listOf(R.id.switchPhotos, R.id.switchVideos, R.id.switchMusic, R.id.switchContacts).map { main.view<CompoundButton>(it).isChecked })
        // Picking files by hand from the sheet offers the kinds switched on only.
        main.click(R.id.button_select_files_for_backup)
        // Waits until the pick-files permission request has been made, so the answer goes to that
        // request.
        waitUntil { shadowOf(main).lastRequestedPermission?.requestCode == MainActivity.PICK_FILES_REQUEST_CODE }
        session.answerPermissions(main)
        waitUntil(30_000) { topFragment(main) is SelectFilesFragment }
        val list = main.view<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount > 0 }
        // Only the Contacts and Photos rows are offered. The names are sorted because the order of
        // the rows is not under test.
        assertEquals(listOf("Contacts", "Photos"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textViewFileName).text.toString() }.sorted())
    }
}
