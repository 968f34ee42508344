/*
 * Runs the Google Photos picker backup through the app against GooglePhotosPickerStandIn. That
 * object holds a three-item library, the picking sessions and a log of every request it receives.
 * openPicker brings the app to the point where the picker URL for the one session has been opened.
 * inThePicker covers the app while the picking happens on the server side. Each test then checks
 * either the copied files or how polling ended. The polling state lives in static fields of
 * GooglePhotosPickerNetwork, so tearDown clears it. assertPollingEnded checks that no more
 * requests arrive and that the instructions screen is back.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.expand
import com.seltemex.picturekeeperlibrary.start.UserJourney.nextStartedIntent
import com.seltemex.picturekeeperlibrary.start.UserJourney.shownDialog
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.texts
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backupOptions.BackupOptionsBottomSheetFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.standins.GooglePhotosPickerStandIn
import com.seltemex.standins.GooglePhotosPickerStandIn.Item
import com.seltemex.standins.PlayServicesStandIn
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Backing up photos and videos picked in Google Photos to the drive, and the rules of the picker session's polling. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesStandIn::class])
class GooglePhotosBackupTest {
    @get:Rule
    val session = UsbDriveSession()
    private val photos = GooglePhotosPickerStandIn()

    @Before
    fun setUp() {
        // A poll interval of 1 second lets the 2 to 2.5 second sleeps in these tests span more
        // than one poll.
        photos.pollIntervalSeconds = 1
        photos.start()
        // The library holds two JPEGs of different shapes and a 150,000-byte video with its own
        // preview frame. The video bytes cycle through 0 to 250, so a shifted or cut copy fails
        // the byte check. The second timestamp carries milliseconds.
        photos.library += listOf(
            Item("beach", "beach.jpg", "image/jpeg", jpeg(640, 480, Color.BLUE), "2023-07-14T09:30:00Z"),
            Item("cake", "cake.jpg", "image/jpeg", jpeg(480, 640, Color.PINK), "2024-02-02T18:00:00.250Z"),
            Item("party", "party.mp4", "video/mp4", ByteArray(150_000) { (it % 251).toByte() }, "2024-02-02T19:00:00Z",
                videoFrame = jpeg(320, 180, Color.ORANGE))
        )
        // This is the account that the chooser answer in openPicker names.
        photos.addGoogleAccount(RuntimeEnvironment.getApplication(), GOOGLE_EMAIL)
    }

    @After
    fun tearDown() {
        photos.stop()
        // These fields are static and would carry over into the next test.
        GooglePhotosPickerNetwork.sessionId = null
        GooglePhotosPickerNetwork.isUserPickingPhotos = false
    }

    @Test
    fun picksTwoPhotosAndAVideoAndCopiesThemToTheDrive() {
        val main = openPicker()
        // single() also asserts that openPicker created exactly one session.
        val picking = photos.sessions.values.single()
        // The items are picked while the app is stopped, as they would be in the picker's tab.
        inThePicker(main) { photos.pick(picking.id, "beach", "cake", "party") }

        waitUntil { topFragment(main) is SetPhoneDownFragment }
        main.click(R.id.buttonProceedToNextStep)
        waitUntil(60_000) { topFragment(main) is BackupCompleteFragment }
        for (item in photos.library) {
            // Each item must appear exactly once anywhere under the drive folder, with identical
            // bytes.
            val copy = session.driveFolder.walk().single { it.name == item.filename }
            assertArrayEquals(item.filename, item.bytes, copy.readBytes())
        }
        // Finishing the backup also deletes the picking session on the server.
        assertTrue(photos.deletedSessions.contains(picking.id))
    }

    @Test
    fun sessionThatExpiresBeforeAnythingIsPickedEndsWithTheExpiryDialog() {
        // The session times out after 1.5 s and the app stays covered for 2 s, so the session
        // expires with nothing picked.
        photos.sessionTimeoutMillis = 1_500
        val main = openPicker()
        inThePicker(main) { Thread.sleep(2_000) }
        waitUntil { shownDialog()?.texts() == "Session expired: Your Google Photos session expired. Please try again." }
        assertPollingEnded(main)
    }

    /** Polling goes on at the API's interval while the picker is open, pauses while it covers the app, and ends when the user comes back without picking. */
    @Test
    fun pollingEndsWhenTheUserComesBackWithoutPicking() {
        val main = openPicker()
        val picking = photos.sessions.values.single()
        // Two polls before the app is covered show that polling runs while the picker is open.
        waitUntil { sessionPolls() >= 2 }
        // The count is read as the app is covered. Over 2.5 s at a 1-second interval, at most one
        // more poll is tolerated, which shows that polling pauses.
        val polls = inThePicker(main) { sessionPolls().also { Thread.sleep(2_500) } }
        assertTrue(sessionPolls() <= polls + 1)

        // Coming back with nothing picked shows this toast and deletes the session.
        waitUntil { ShadowToast.getTextOfLatestToast() == "No files were selected" }
        assertTrue(photos.deletedSessions.contains(picking.id))
        assertPollingEnded(main)
    }

    /** An error answer (the session is gone from the server) ends polling with the error dialog. */
    @Test
    fun errorAnswerEndsPollingWithTheErrorDialog() {
        val main = openPicker()
        // Clearing the server's sessions makes the next poll get an error answer.
        photos.sessions.clear()
        waitUntil { shownDialog()?.texts()?.startsWith("Something went wrong: An error occurred while fetching photos") == true }
        assertPollingEnded(main)
    }

    /** Signed in, drive attached: backup options, connect the phone's Google account, Google Photos, open the picker. */
    private fun openPicker(): MainActivity {
        val main = session.signIn()
        session.connectDrive(main)
        main.click(R.id.buttonShowBackupOptions)
        lateinit var sheet: View
        // The sheet is found by its class-name tag, and its view is captured inside the wait
        // because it exists only once the sheet has been created.
        waitUntil { main.supportFragmentManager.findFragmentByTag(BackupOptionsBottomSheetFragment::class.java.name)?.view?.also { sheet = it } != null }
        expand(topFragment(main) as BackupOptionsBottomSheetFragment)
        sheet.findViewById<View>(R.id.buttonConnectToGooglePhotos).tap()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.buttonConfirmConnectionToGooglePhotos)!!.tap()
        // the platform's account chooser: the user picks the phone's Google account
        val chooser = shadowOf(main).peekNextStartedActivityForResult()
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent()
            .putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_EMAIL).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"))
        val googlePhotos = sheet.findViewById<View>(R.id.button_backup_files_from_google_photos)
        // The Google Photos button becomes visible only after the account has connected.
        waitUntil { googlePhotos.visibility == View.VISIBLE }
        googlePhotos.tap()
        waitUntil { topFragment(main) is GooglePhotosPickerInstructionsFragment }
        main.click(R.id.button_open_google_photos_picker)
        // Started intents are drained until one views a URL ending in a session id the server
        // knows, meaning the picker opened for that session.
        waitUntil { generateSequence { nextStartedIntent() }.any { it.action == Intent.ACTION_VIEW && photos.sessions.keys.any { id -> it.data.toString().endsWith(id) } } }
        return main
    }

    /** The picker's tab covers the app while the user does [what] there; then the user is back in the app. */
    private fun <T> inThePicker(main: MainActivity, what: () -> T): T {
        // Pause then stop, and later restart then resume, follow the lifecycle order of another
        // app covering and then uncovering this one; the result of what is returned after the app
        // has resumed.
        Launcher.controller(main).pause().stop()
        return what().also { Launcher.controller(main).restart().resume() }
    }

    /**
     * Counts the requests for a session's state, which are the polls.
     */
    private fun sessionPolls() = photos.requests.count { it.startsWith("GET /v1/sessions/") }

    private fun assertPollingEnded(main: MainActivity) {
        // The flag must already be off before the quiet period starts.
        assertFalse(GooglePhotosPickerNetwork.isUserPickingPhotos)
        val calls = photos.requests.size
        // 2.5 s is more than two poll intervals, so any polling still running would add requests
        // to the log.
        Thread.sleep(2_500)
        waitUntil { true }
        assertEquals(calls, photos.requests.size)
        assertTrue(topFragment(main) is GooglePhotosPickerInstructionsFragment)
    }

    /**
     * Builds an in-memory JPEG of one solid color with the desktop imaging API, so each item has
     * real image bytes.
     */
    private fun jpeg(width: Int, height: Int, color: Color): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, width, height); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    companion object {
        const val GOOGLE_EMAIL = "someone@gmail.com"
    }
}
