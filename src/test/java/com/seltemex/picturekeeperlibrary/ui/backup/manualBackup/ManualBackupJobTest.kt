package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.content.pm.PackageManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.amazonaws.mobile.client.AWSMobileClient
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.PhoneMedia
import com.seltemex.picturekeeperlibrary.start.UserJourney
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.CloudStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Manual (cloud) backup from the app's start: the phone's photos and videos go to the bucket the backend names. */
@RunWith(RobolectricTestRunner::class)
class ManualBackupJobTest {
    private val backend = BackendStandIn()
    private val cloud = CloudStandIn(backend)

    @Before
    fun setUp() {
        backend.start()
        cloud.start()
        backend.addUser(EMAIL, PASSWORD)
        PhoneMedia.install()
    }

    @After
    fun tearDown() {
        cloud.stop()
        backend.stop()
        BackupData.instance.resetBackupData()
        App.isManualBackup = false
        // The SDK's client outlives the test: drop the credentials this test's cloud handed out.
        if (AWSMobileClient.getInstance().configuration != null) AWSMobileClient.getInstance().signOut()
    }

    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Starts a backup on the home screen as the user does (data warning, media permissions); gives the screen it ends on. */
    private fun backUp(main: MainActivity): Fragment {
        waitUntil { topFragment(main) is ManualBackupHomeFragment }
        main.click(R.id.buttonStartBackup)
        confirmDialog()
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(main.application).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitUntil(60_000) { topFragment(main).let { it is ManualBackupStep3Fragment || it is ManualBackupIncompleteFragment } }
        return topFragment(main)!!
    }

    @Test
    fun photosAndAVideoGoToTheCloudOnceAndARefusedUploadLeavesTheBackupIncomplete() {
        val photo = ByteArray(3000) { (it * 7).toByte() }
        PhoneMedia.addPhoto("IMG_1.jpg", photo)
        PhoneMedia.addPhoto("IMG_2.jpg", ByteArray(2000) { 2 })
        PhoneMedia.addVideo("VID_1.mp4", ByteArray(9000) { 5 }, "Movies/Trips/")

        val main = UserJourney.signInAndChooseProduct(EMAIL, PASSWORD)
        waitUntil { topFragment(main) is ManualBackupIntroFragment }
        main.click(R.id.buttonLetsGetStarted)
        confirmDialog()

        assertEquals(ManualBackupStep3Fragment::class.java, backUp(main).javaClass)
        val first = backend.transfers.single()
        assertEquals(
            listOf("Photos/Camera/IMG_1.jpg", "Photos/Camera/IMG_2.jpg", "Videos/Trips/VID_1.mp4").map { first.prefix + it },
            cloud.keysUnder(first.prefix)
        )
        assertArrayEquals(photo, cloud.objects["${backend.s3Bucket}/${first.prefix}Photos/Camera/IMG_1.jpg"])
        assertEquals(mapOf("photos" to 2, "videos" to 1, "contacts" to 0), first.totalCount)
        assertEquals("done", first.status)

        // Step 3 tells how to fetch the files with the computer; step 4 closes both; home shows the brief.
        main.click(R.id.buttonStep4)
        main.click(R.id.buttonDone)
        waitUntil { main.view<TextView>(R.id.textViewFilesPrepared).text.startsWith("You have 3 files") }

        // Only what is new goes up in the next backup.
        PhoneMedia.addPhoto("IMG_3.jpg", ByteArray(1000) { 3 })
        assertEquals(ManualBackupStep3Fragment::class.java, backUp(main).javaClass)
        val second = backend.transfers.last()
        assertEquals(listOf("${second.prefix}Photos/Camera/IMG_3.jpg"), cloud.keysUnder(second.prefix))
        assertEquals(mapOf("photos" to 1, "videos" to 0, "contacts" to 0), second.totalCount)

        main.click(R.id.buttonStep4)
        main.click(R.id.buttonDone)
        PhoneMedia.addPhoto("IMG_4.jpg", ByteArray(1000) { 4 })
        cloud.refuse = { it.endsWith("IMG_4.jpg") }
        assertEquals(ManualBackupIncompleteFragment::class.java, backUp(main).javaClass)
        assertEquals(emptyList<String>(), cloud.keysUnder(backend.transfers.last().prefix))
    }

    companion object {
        private const val EMAIL = "cloud@example.com"
        private const val PASSWORD = "secret123"
    }
}
