package com.seltemex.picturekeeperlibrary.ui

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UserJourney
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.PushStandIn
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Push: the app registers with the push service at its start and posts the "backup complete" push
 * when a manual backup ends; the messaging service logs what the phone's messaging delivers.
 * The push client keeps its start-up state in static fields, and one started by an earlier test
 * without the push service tries again only after 30 to 90 seconds: these tests run in a sandbox
 * of their own (com.onesignal instrumented), where the client starts with the service already up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.onesignal"])
class PushNotificationsJobTest {
    private val backend = BackendStandIn()

    @Before
    fun setUp() {
        backend.start().addUser(EMAIL, PASSWORD)
    }

    @After
    fun tearDown() {
        backend.stop()
        App.isManualBackup = false
    }

    @Test
    fun postsTheBackupCompletePushWhenAManualBackupEnds() {
        // the phone's registration with the push service, made at the app's start
        waitUntil(30_000) { OneSignal.getDeviceState()?.userId != null }
        val main = UserJourney.signInAndChooseProduct(EMAIL, PASSWORD)
        val device = OneSignal.getDeviceState()!!.userId

        main.click(R.id.buttonLetsGetStarted)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { topFragment(main) is ManualBackupHomeFragment }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_CONTACTS
        )
        main.click(R.id.buttonStartBackup)
        // without WiFi the app asks first; the user continues on mobile data
        waitUntil { shadowOf(main).lastRequestedPermission?.requestCode == 407 || showingDialog() != null }
        showingDialog()?.let { pressDialogButton(DialogInterface.BUTTON_POSITIVE) }
        waitUntil { shadowOf(main).lastRequestedPermission?.requestCode == 407 }
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // nothing new on the phone: the search ends the backup at once
        waitUntil { topFragment(main) is BackupCompleteFragment }

        waitUntil { pushService.notifications.isNotEmpty() }
        val push = pushService.notifications.single()
        assertEquals("Backup Complete!", push.getAsJsonObject("contents")["en"].asString)
        assertEquals(listOf(device), push.getAsJsonArray("include_player_ids").map { it.asString })
    }

    @Test
    fun messagingServiceLogsTheMessagesItReceives() {
        val main = UserJourney.signInAndChooseProduct(EMAIL, PASSWORD)
        // the phone's messaging delivers a message to the app's service
        val service = Robolectric.buildService(PkcFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("kind", "backup-reminder") }))

        val logs = File(main.getExternalFilesDir(null), "PKLog")
        waitUntil { logs.listFiles().orEmpty().any { "Message received: {kind=backup-reminder}" in it.readText() } }
    }

    private fun showingDialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun pressDialogButton(which: Int) {
        waitUntil { showingDialog() != null }
        val dialog = showingDialog()!!
        dialog.getButton(which).performClick()
        waitUntil { !dialog.isShowing }
    }

    companion object {
        private const val EMAIL = "push@example.com"
        private const val PASSWORD = "Secret123!"
        private lateinit var pushService: PushStandIn

        @BeforeClass
        @JvmStatic
        fun startPushService() {
            pushService = PushStandIn().start()
        }

        @AfterClass
        @JvmStatic
        fun stopPushService() = pushService.stop()
    }
}
