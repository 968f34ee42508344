/*
 * Covers the drive's settings screens on a UsbDriveSession: the storage overview, the advanced
 * options and the four kinds of reset. Files are placed in the drive folder, with sparse ones for
 * gigabyte sizes. Results are read back from that folder, from the transfer_record table through
 * records, and from prefs or the backend. reset walks the whole reset flow, including the
 * typed-name prompt, and backUp returns to the home tab before calling the session's backup. Both
 * wait for the drive to be ready first, so one reset can follow another in the same test.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.nextStartedIntent
import com.seltemex.picturekeeperlibrary.start.UserJourney.reachable
import com.seltemex.picturekeeperlibrary.start.UserJourney.shownDialog
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.texts
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetOptionsFragment
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import com.seltemex.standins.BackendStandIn
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drive's settings: its storage overview, the advanced options and resetting the backups. */
@RunWith(RobolectricTestRunner::class)
class DriveSettingsJobTest {
    /**
     * Supplies the drive folder, the phone's media, the backend and the sign-in, connect and
     * backup steps used throughout.
     */
    @get:Rule
    val session = UsbDriveSession()

    /**
     * A getter, so App.deviceName is read on every use. This phone's backups live here, beside
     * other devices' folders such as Backups/Tablet.
     */
    private val device get() = File(session.driveFolder, "Backups/${App.deviceName}")

    /** A file of [size] bytes that takes no room on the test machine's disk. */
    private fun sparse(path: String, size: Long) = File(session.driveFolder, path).apply {
        parentFile!!.mkdirs()
        // setLength fixes the size without writing any data, so multi-gigabyte files are made at
        // once.
        RandomAccessFile(this, "rw").use { it.setLength(size) }
    }

    private fun settings(main: MainActivity) {
        main.click(R.id.navigation_settings)
        waitUntil { topFragment(main) is SettingsFragment }
    }

    /** A finger's tap on [view]: pressed, then released. */
    private fun tap(view: View) {
        view.reachable()
        // Both events share one down time. The release comes 50 ms after the press at the same
        // point (1,1) inside the view, so the view receives a real press and release as touch
        // input.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitUntil { true }
    }

    private fun answer(button: Int) {
        (shownDialog() as AlertDialog).getButton(button).tap()
        waitUntil { true }
    }

    @Test
    fun theOverviewShowsWhatEachKindTakesOfTheDrive() {
        // Only three files count as backups: the Tablet photo at 480,000,000 bytes, this phone's
        // VID_1.mp4 at 1,600,000,000, and song.mp3 at 800,000,000.
        sparse("Backups/Tablet/Camera/IMG_9.jpg", 480_000_000)
        sparse("Backups/${App.deviceName}/Camera/VID_1.mp4", 1_600_000_000)
        sparse("Backups/${App.deviceName}/Music/song.mp3", 800_000_000)
        // Not backups: files beside the backups folder and the desktop app's folder in it.
        sparse("Movies/film.mp4", 3_200_000_000)
        sparse("Backups/MacAppData-Laptop/IMG_5.jpg", 1_600_000_000)
        val main = session.signIn()
        val drive = session.connectDrive(main)
        // With 16,000,000,000 bytes of capacity, the three backups total 2,880,000,000, which is
        // 18.0%. The photo alone is 3.0%, the video 10.0% and the song 5.0%.
        drive.capacity = 16_000_000_000

        settings(main)
        main.click(R.id.linearLayoutDriveOverview)
        waitUntil { topFragment(main) is DriveOverviewFragment }
        // The count is three because the Movies file and the desktop app's folder are excluded. No
        // backup has run, so the last backup shows Unknown.
        assertEquals("3", main.view<TextView>(R.id.textViewFilesSaved).text)
        assertEquals("Unknown", main.view<TextView>(R.id.textViewLastBackup).text)
        // From Android 12 the sizes are measured again when the user asks.
        main.click(R.id.buttonLastDriveStorageUpdate)
        waitUntil { main.view<TextView>(R.id.textViewDrivePercentUsed).text == "18.0% of 16 GB" }
        assertEquals("3.0%", main.view<TextView>(R.id.textViewPhotosPercentage).text)
        // Sizes are shown in powers of 1024: 480,000,000 / 1024² is 457.8 MB, and 1,600,000,000 /
        // 1024³ is 1.49, shown as 1.5 GB. The .mp4 counts as video even though it sits in a Camera
        // folder.
        assertEquals("457.8 MB", main.view<TextView>(R.id.textViewPhotosSize).text)
        assertEquals("10.0%", main.view<TextView>(R.id.textViewVideosPercentage).text)
        assertEquals("1.5 GB", main.view<TextView>(R.id.textViewVideosSize).text)
        assertEquals("5.0%", main.view<TextView>(R.id.textViewOtherPercentage).text)
        assertEquals("Storage info was last updated moments ago", main.view<TextView>(R.id.textViewLastDriveStorageUpdate).text)

        // Pulling the drive out leaves the overview for the settings, which no longer offer it.
        drive.detach()
        // Once the drive is detached, the app returns to Settings and hides the overview row.
        waitUntil { topFragment(main) is SettingsFragment && main.view<View>(R.id.linearLayoutDriveOverview).visibility == View.GONE }
    }

    private fun backUp(main: MainActivity): String {
        // after a reset the tabs come back once the drive is read again
        waitUntil(30_000) { main.view<View>(R.id.navigation_home).isShown }
        main.click(R.id.navigation_home)
        waitUntil { topFragment(main) is HomeFragment }
        // Returns the summary text from session.backUp, such as "1 of 1 file was copied to your …
        // drive.", which tests compare directly.
        return session.backUp(main)
    }

    private fun records() = BackupDbHelper(App.appContext).run {
        // Opens the app's backup database, counts the rows of transfer_record and closes the
        // helper after reading.
        readableDatabase.rawQuery("SELECT COUNT(*) FROM transfer_record", null).use { it.moveToFirst(); it.getInt(0) }.also { close() }
    }

    /** Settings, advanced options, reset: the [option], confirmed, and the name typed in the second prompt. */
    private fun reset(main: MainActivity, option: Int, name: String = "Ann") {
        // after a reset the drive is read again before the next one is offered
        waitUntil(30_000) { PKDrive.instance.driveStateMediator.value == DriveState.USB_READY || App.isManualBackup }
        // Consecutive resets reuse the options screen if it is still on top. Otherwise the path is
        // Settings, then advanced options, then reset.
        if (topFragment(main) !is ResetOptionsFragment) {
            settings(main)
            main.click(R.id.linearLayoutAdvancedOptions)
            waitUntil { topFragment(main) is AdvancedOptionsFragment }
            main.click(R.id.constraintLayout_reset)
            waitUntil { topFragment(main) is ResetOptionsFragment }
        }
        main.click(option)
        // The option's confirmation comes first, then a second prompt with a text field.
        answer(DialogInterface.BUTTON_POSITIVE)
        val prompt = shownDialog() as AlertDialog
        // Depth-first search of the view tree that returns the first EditText found, or null if
        // there is none.
        fun find(v: View): EditText? = if (v is EditText) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(prompt.window!!.decorView)!!.setText(name)
        answer(DialogInterface.BUTTON_POSITIVE)
        // With an empty name the prompt refuses, and its error dialog is left open for the caller
        // to check and dismiss.
        if (name.isEmpty()) return
        waitUntil(30_000) { shownDialog()?.texts() == "Attention: The reset is complete." }
        answer(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun resettingDeletesThisPhonesBackupsAndRecordsOnlyOnceANameIsTyped() {
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", ByteArray(3000) { it.toByte() })
        File(session.driveFolder, "Backups/Tablet/Camera").mkdirs()
        File(session.driveFolder, "Backups/Tablet/Camera/IMG_9.jpg").writeBytes(ByteArray(100))
        val main = session.signIn()
        session.connectDrive(main)
        // The first backup copies the one phone photo and writes one transfer record.
        assertEquals("1 of 1 file was copied to your ${shortName()} drive.", backUp(main))
        assertEquals(1, records())

        // The second prompt refuses to go on without a name.
        reset(main, R.id.buttonResetAllFilesAndRecords, name = "")
        assertTrue(shownDialog()!!.texts().startsWith("Error"))
        answer(DialogInterface.BUTTON_POSITIVE)
        // The refused reset left this phone's backup on the drive.
        assertTrue(File(device, "Camera/IMG_1.jpg").exists())

        reset(main, R.id.buttonResetAllFilesAndRecords)
        // This phone's folder and every transfer record go, Tablet's backup stays, and the last
        // backup time returns to 0.
        waitUntil(30_000) { !device.exists() }
        waitUntil { records() == 0 }
        assertTrue(File(session.driveFolder, "Backups/Tablet/Camera/IMG_9.jpg").exists())
        assertEquals(0L, prefs.lastBackupTimestamp)

        // Nothing is known to be backed up any more: the photo is copied again.
        assertEquals("1 of 1 file was copied to your ${shortName()} drive.", backUp(main))
    }

    @Test
    fun eachResetKeepsWhatItDoesNotName() {
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", ByteArray(3000) { it.toByte() })
        File(session.driveFolder, "Backups/Tablet/Camera").mkdirs()
        File(session.driveFolder, "Backups/Tablet/Camera/IMG_9.jpg").writeBytes(ByteArray(100))
        // The identity files and history.json in App Data/Data show which app data the factory
        // reset keeps.
        val data = File(session.driveFolder, "App Data/Data").apply { mkdirs() }
        File(data, "DriveIdentifier.json").writeText("""{"salesChannel":"retail"}""")
        File(data, "DriveUUID.txt").writeText("1A2B-3C4D")
        File(data, "history.json").writeText("{}")
        val main = session.signIn()
        session.connectDrive(main)
        backUp(main)

        // Files only: this phone's backups go, the record of them stays.
        reset(main, R.id.buttonResetFiles)
        waitUntil(30_000) { !device.exists() }
        // The record count staying at one is what separates the files reset from the full reset.
        assertEquals(1, records())
        assertTrue(File(session.driveFolder, "Backups/Tablet/Camera/IMG_9.jpg").exists())

        // Records only: no file is touched.
        reset(main, R.id.buttonResetAllRecords)
        waitUntil(30_000) { records() == 0 }
        assertTrue(File(session.driveFolder, "Backups/Tablet/Camera/IMG_9.jpg").exists())

        // Factory: every device's backups and the app's data, but for the drive's identity files.
        reset(main, R.id.buttonResetFactory)
        waitUntil(30_000) { !File(session.driveFolder, "Backups/Tablet").exists() }
        waitUntil { !File(data, "history.json").exists() }
        // history.json is removed while both identity files remain.
        assertTrue(File(data, "DriveIdentifier.json").exists() && File(data, "DriveUUID.txt").exists())
    }

    @Test
    fun advancedOptionsCloneTheBackupPickFilesElsewhereAndSwitchToManualMode() {
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", ByteArray(3000) { it.toByte() })
        // The SSD drive: its users may back up through the cloud instead.
        val main = session.signIn(R.id.constraintLayout_bottom_selection)
        session.connectDrive(main)
        assertEquals("1 of 1 file was copied to your ${shortName()} drive.", backUp(main))

        settings(main)
        main.click(R.id.linearLayoutAdvancedOptions)
        waitUntil { topFragment(main) is AdvancedOptionsFragment }
        // These rows receive real touch events through the local tap rather than the click helper.
        tap(main.view(R.id.constraintLayout_clone_backup))
        tap(main.view(R.id.constraintLayout_alternate_file_picker))
        // Both toggles are stored in prefs as soon as they are tapped.
        assertTrue(prefs.isCloneBackupEnabled)
        assertTrue(prefs.isAlternateFilePickerEnabled)

        // A clone backup copies what was backed up before again.
        assertEquals("1 of 1 file was copied to your ${shortName()} drive.", backUp(main))
        // Picking files goes to the phone's own picker apps.
        nextStartedIntent()
        main.click(R.id.buttonSelectFiles)
        session.answerPermissions(main)
        val chooser = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an ACTION_PICK intent in EXTRA_INTENT, so the user picks through the
        // phone's own apps.
        assertEquals(Intent.ACTION_PICK, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        // Manual mode restarts the app in cloud backup mode; its reset clears the uploads on the server.
        val user = session.backend.users.values.single()
        // A transfer for this user on the server gives the manual backup reset something to clear.
        session.backend.transfers.add(BackendStandIn.Transfer(99, user.id, mapOf("photos" to 1), mapOf("name" to "phone"), "prefix"))
        settings(main)
        main.click(R.id.linearLayoutAdvancedOptions)
        waitUntil { topFragment(main) is AdvancedOptionsFragment }
        tap(main.view(R.id.constraintLayout_manual_backup_mode))
        assertEquals("App will restart", shownDialog()!!.texts().substringBefore(":"))
        answer(DialogInterface.BUTTON_POSITIVE)
        // Accepting sets both the App flag and the pref, then relaunches the main activity. manual
        // is that new instance, as reported by Launcher.current.
        assertTrue(App.isManualBackup)
        assertTrue(prefs.performBackupsManually)
        val manual = Launcher.current(main) as MainActivity
        waitUntil { topFragment(manual) is ManualBackupHomeFragment }
        // the restarted screen still marks the settings tab: the user taps home, then settings
        manual.click(R.id.navigation_home)
        reset(manual, R.id.buttonResetManualBackup)
        // The manual backup reset clears this user's transfers on the server, so the list ends
        // empty.
        waitUntil(30_000) { session.backend.transfers.isEmpty() }
    }

    /**
     * The drive's short name as the app words it, so the backup summaries are compared whatever
     * that name is.
     */
    private fun shortName() = com.seltemex.picturekeeperlibrary.utils.shortDriveName
}
