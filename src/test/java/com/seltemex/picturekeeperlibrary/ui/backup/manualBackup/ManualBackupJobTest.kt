/*
 * Runs the manual cloud backup through its screens against the session's backend. A CloudStandIn
 * built on that backend holds the uploaded objects. Each test adds phone media, goes through the
 * intro, then calls backUp. backUp ends on step 3 when every file went up, or on the incomplete
 * screen otherwise. Each backup adds one entry to the backend's transfers list, carrying the key
 * prefix, the status and the reports the app sent. Uploads are checked by listing the cloud's keys
 * under that prefix.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.amazonaws.mobile.client.AWSMobileClient
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.clickText
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.standins.CloudStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Manual (cloud) backup from the app's start: the phone's photos and videos go to the bucket the backend names. */
@RunWith(RobolectricTestRunner::class)
class ManualBackupJobTest {
    @get:Rule
    val session = UsbDriveSession(usbHost = false)
    /**
     * Lazy, so session.backend is read only after the rule has run; the start() call in setUp is
     * its first use.
     */
    private val cloud by lazy { CloudStandIn(session.backend) }

    @Before
    fun setUp() {
        cloud.start()
    }

    @After
    fun tearDown() {
        cloud.stop()
        // The SDK's client outlives the test: drop the credentials this test's cloud handed out.
        if (AWSMobileClient.getInstance().configuration != null) AWSMobileClient.getInstance().signOut()
    }

    private fun bytes(size: Int, seed: Int) = ByteArray(size) { (it * seed).toByte() }

    /**
     * Taps the positive button of the newest dialog, then idles the main looper so whatever the
     * tap posts runs before the next step.
     */
    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        ShadowLooper.idleMainLooper()
    }

    /** From the intro screen, as a new user does, to the manual backup home screen. */
    private fun signInToManualHome(): MainActivity {
        val main = session.signIn()
        // Sign-in ends on the manual intro; the button clicked below exists only once that screen
        // is on top.
        waitUntil { topFragment(main) is ManualBackupIntroFragment }
        main.click(R.id.buttonLetsGetStarted)
        confirmDialog()
        return main
    }

    /** Starts a backup on the home screen (data warning, media permissions); gives the screen it ends on. */
    private fun backUp(main: MainActivity): Fragment {
        waitUntil { topFragment(main) is ManualBackupHomeFragment }
        main.click(R.id.buttonStartBackup)
        confirmDialog()
        session.answerPermissions(main)
        // Waits for either end screen, with a limit of 60_000, far above the other waits, since
        // the uploads must finish first.
        waitUntil(60_000) { topFragment(main).let { it is ManualBackupStep3Fragment || it is ManualBackupIncompleteFragment } }
        // The !! holds because the wait above has just seen one of the two fragments on top.
        return topFragment(main)!!
    }

    /** Step 3 tells how to fetch the files with a computer; step 4 closes both. */
    private fun closeSteps(main: MainActivity) {
        main.click(R.id.buttonStep4)
        waitUntil { topFragment(main) is ManualBackupStep4Fragment }
        main.click(R.id.buttonDone)
        waitUntil { topFragment(main) is ManualBackupHomeFragment }
    }

    @Test
    fun photosAndAVideoGoUnderTheBackendsPrefixOnce() {
        val photo = bytes(3000, 7)
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", photo)
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_2.jpg", bytes(2000, 3))
        session.phone.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Trips/", "VID_1.mp4", bytes(9000, 5))
        val main = signInToManualHome()

        assertEquals(ManualBackupStep3Fragment::class.java, backUp(main).javaClass)
        // single() also proves that one backup made exactly one transfer.
        val first = session.backend.transfers.single()
        // Each key is the prefix, then Photos/ or Videos/, then the album, then the file name. The
        // album is the last segment of the phone path, so Movies/Trips/ gives Trips.
        assertEquals(
            listOf("Photos/Camera/IMG_1.jpg", "Photos/Camera/IMG_2.jpg", "Videos/Trips/VID_1.mp4").map { first.prefix + it },
            cloud.keysUnder(first.prefix)
        )
        // Cloud objects are looked up by bucket and key joined with a slash; the bytes must match
        // what the phone held.
        assertArrayEquals(photo, cloud.objects["${session.backend.s3Bucket}/${first.prefix}Photos/Camera/IMG_1.jpg"])
        assertEquals("done", first.status)

        // Home shows the backend's brief of what waits in the cloud.
        closeSteps(main)
        // The count reads 3 now and 4 after the next backup adds one photo, so it totals files
        // over all transfers.
        waitUntil { main.view<TextView>(R.id.textViewFilesPrepared).text.startsWith("You have 3 files prepared") }
        // The brief fades in, and a tap on its words opens the steps again.
        waitUntil { main.view<View>(R.id.constraintLayoutFilesPreparedBanner).alpha == 1f }
        // The click finds the banner by its full wording.
        main.clickText("You have 3 files prepared for backup. Tap here for instructions.")
        waitUntil { topFragment(main) is ManualBackupStep3Fragment }
        closeSteps(main)

        // Only what is new goes up in the next backup. Its one file is reported "active" and then
        // the transfer "done"; the backend is slow to take in the first report, and the last stands.
        session.backend.beforeReport = { if (it == "active") Thread.sleep(500) }
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_3.jpg", bytes(1000, 9))
        assertEquals(ManualBackupStep3Fragment::class.java, backUp(main).javaClass)
        // last(), because transfers now holds both backups.
        val second = session.backend.transfers.last()
        assertEquals(listOf("${second.prefix}Photos/Camera/IMG_3.jpg"), cloud.keysUnder(second.prefix))
        // The done report can come after step 3 shows, so status is read only once both reports
        // are in.
        waitUntil { second.reports.size == 2 }
        assertEquals("done", second.status)
        closeSteps(main)
        waitUntil { main.view<TextView>(R.id.textViewFilesPrepared).text.startsWith("You have 4 files prepared") }
    }

    @Test
    fun aRefusedUploadLeavesTheBackupIncompleteAndIsTriedAgain() {
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", bytes(1000, 3))
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_2.jpg", bytes(1000, 5))
        // refuse tests each key; only the key ending in IMG_2.jpg is turned away.
        cloud.refuse = { it.endsWith("IMG_2.jpg") }
        val main = signInToManualHome()

        assertEquals(ManualBackupIncompleteFragment::class.java, backUp(main).javaClass)
        val first = session.backend.transfers.single()
        // IMG_1 still went up in the same transfer, despite the refusal.
        assertEquals(listOf("${first.prefix}Photos/Camera/IMG_1.jpg"), cloud.keysUnder(first.prefix))

        cloud.refuse = { false }
        // Resume goes back to the home screen, where backUp waits before starting the next run.
        main.click(R.id.buttonResumeManualBackup)
        assertEquals(ManualBackupStep3Fragment::class.java, backUp(main).javaClass)
        val second = session.backend.transfers.last()
        // Only IMG_2 goes up in the second transfer, since IMG_1 already counts as backed up.
        assertEquals(listOf("${second.prefix}Photos/Camera/IMG_2.jpg"), cloud.keysUnder(second.prefix))
    }

    @Test
    fun aPhotoThatCannotBeReadEndsTheBackupIncomplete() {
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", bytes(1000, 3))
        // The phone still lists a photo whose file is gone.
        val gone = session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_2.jpg", bytes(1000, 5))
        // The file is deleted while the phone's media entry for it stays.
        with(session.phone) { gone.file().delete() }
        val main = signInToManualHome()

        assertEquals(ManualBackupIncompleteFragment::class.java, backUp(main).javaClass)
        val transfer = session.backend.transfers.single()
        // The readable photo still uploads within the single transfer.
        assertEquals(listOf("${transfer.prefix}Photos/Camera/IMG_1.jpg"), cloud.keysUnder(transfer.prefix))
    }
}
