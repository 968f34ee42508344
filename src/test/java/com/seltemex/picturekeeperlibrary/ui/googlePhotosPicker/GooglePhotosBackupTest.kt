package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.start.DriveJourney
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backupOptions.BackupOptionsBottomSheetFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.DriveStandIn
import com.seltemex.standins.GooglePhotosPickerStandIn
import com.seltemex.standins.PlayServicesStandIn
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Backing up photos and videos picked in Google Photos to the drive, and the rules of the picker session's polling. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesStandIn::class])
class GooglePhotosBackupTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val backend = BackendStandIn()
    private val photos = GooglePhotosPickerStandIn()
    private var drive: DriveStandIn? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        backend.start().addUser(EMAIL, PASSWORD)
        photos.pollIntervalSeconds = 1
        photos.start()
        photos.library += listOf(
            GooglePhotosPickerStandIn.Item("beach", "beach.jpg", "image/jpeg", jpeg(640, 480, Color.BLUE), "2023-07-14T09:30:00Z"),
            GooglePhotosPickerStandIn.Item("cake", "cake.jpg", "image/jpeg", jpeg(480, 640, Color.PINK), "2024-02-02T18:00:00.250Z"),
            GooglePhotosPickerStandIn.Item("party", "party.mp4", "video/mp4", ByteArray(150_000) { (it % 251).toByte() },
                "2024-02-02T19:00:00Z", videoFrame = jpeg(320, 180, Color.ORANGE))
        )
        photos.addGoogleAccount(app, GOOGLE_EMAIL)
    }

    @After
    fun tearDown() {
        Launcher.closeAll()
        photos.stop()
        backend.stop()
        DriveJourney.unplug(drive)
        GooglePhotosPickerNetwork.sessionId = null
        GooglePhotosPickerNetwork.isUserPickingPhotos = false
        BackupData.instance.resetBackupData()
    }

    @Test
    fun picksTwoPhotosAndAVideoAndCopiesThemToTheDrive() {
        val main = openPicker()
        val session = photos.sessions.values.single()

        // The picker's tab covers the app while the user picks and presses Done, then the app is back.
        Launcher.controller(main).pause().stop()
        photos.pick(session.id, "beach", "cake", "party")
        Launcher.controller(main).restart().resume()

        waitUntil { topFragment(main) is SetPhoneDownFragment }
        main.click(R.id.buttonProceedToNextStep)
        waitUntil(60_000) { topFragment(main) is BackupCompleteFragment }

        for (item in photos.library) {
            val copy = drive!!.folder.walk().single { it.name == item.filename }
            assertArrayEquals(item.filename, item.bytes, copy.readBytes())
        }
        assertTrue(photos.deletedSessions.contains(session.id))
    }

    /** Polling ends when the user comes back without picking, and when the session times out first. */
    @Test
    fun pollingStopsWhenNothingIsPickedOrTheSessionTimesOut() {
        val main = openPicker()
        val first = photos.sessions.values.single()
        Launcher.controller(main).pause().stop()
        Launcher.controller(main).restart().resume()
        waitUntil { ShadowToast.getTextOfLatestToast() == "No files were selected" }
        assertTrue(photos.deletedSessions.contains(first.id))

        photos.sessionTimeoutMillis = 1_500
        main.click(R.id.button_open_google_photos_picker)
        waitUntil { customTabOpened() }
        val second = photos.sessions.values.single()
        Launcher.controller(main).pause().stop()
        Thread.sleep(2_000)
        Launcher.controller(main).restart().resume()
        waitUntil { dialogMessage() == "Your Google Photos session expired. Please try again." }
        assertTrue(photos.deletedSessions.contains(second.id))
        assertPollingEnded(main)
    }

    /** An error answer while polling (the session is gone from the server) ends polling with the error dialog. */
    @Test
    fun errorAnswerWhilePollingShowsTheErrorAndStops() {
        val main = openPicker()
        photos.sessions.clear()
        waitUntil { dialogMessage()?.startsWith("An error occurred while fetching photos from your Google Photos library") == true }
        assertPollingEnded(main)
    }

    /** From the home screen: backup options, connect the phone's Google account, Google Photos, open the picker. */
    private fun openPicker(): MainActivity {
        val (main, drive) = DriveJourney.signInWithDriveReady(EMAIL, PASSWORD, folder.newFolder("drive"))
        this.drive = drive
        main.click(R.id.buttonShowBackupOptions)
        lateinit var sheet: View
        waitUntil { main.supportFragmentManager.findFragmentByTag(BackupOptionsBottomSheetFragment::class.java.name)?.view?.also { sheet = it } != null }
        sheet.findViewById<View>(R.id.buttonConnectToGooglePhotos).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.buttonConfirmConnectionToGooglePhotos)!!.performClick()
        val chooser = shadowOf(main).peekNextStartedActivityForResult()
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent()
            .putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_EMAIL).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"))
        val googlePhotos = sheet.findViewById<View>(R.id.button_backup_files_from_google_photos)
        waitUntil { googlePhotos.visibility == View.VISIBLE }
        googlePhotos.performClick()
        waitUntil { topFragment(main) is GooglePhotosPickerInstructionsFragment }
        main.click(R.id.button_open_google_photos_picker)
        waitUntil { customTabOpened() }
        return main
    }

    /** True once the app has opened a session's picker page (consumes the activities started until then). */
    private fun customTabOpened(): Boolean {
        val application = shadowOf(app)
        while (true) {
            val intent = application.nextStartedActivity ?: return false
            if (intent.action == Intent.ACTION_VIEW && photos.sessions.keys.any { intent.data.toString().endsWith(it) }) return true
        }
    }

    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun assertPollingEnded(main: MainActivity) {
        assertFalse(GooglePhotosPickerNetwork.isUserPickingPhotos)
        val calls = photos.requests.size
        Thread.sleep(2_500)
        waitUntil { true }
        assertEquals(calls, photos.requests.size)
        assertTrue(topFragment(main) is GooglePhotosPickerInstructionsFragment)
    }

    private fun jpeg(width: Int, height: Int, color: Color): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, width, height); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    companion object {
        const val EMAIL = "photos@example.com"
        const val PASSWORD = "secret123"
        const val GOOGLE_EMAIL = "someone@gmail.com"
    }
}
