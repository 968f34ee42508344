/*
 * Two push tests, each with a fresh backend. The first waits for the push client to register, then
 * signs in. It runs a manual backup on an empty phone and expects exactly one notification with
 * the English text, addressed to this device. The second builds the app's messaging service and
 * binds it for the messaging action. It then sends the message broadcast and waits for its line in
 * the app's log. The push service is started once per class and shared, while the backend starts
 * per test.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UserJourney
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupIntroFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.PhoneStandIn
import com.seltemex.standins.PushStandIn
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/**
 * Push: the app registers with the push service at its start and posts the "backup complete" push
 * when a manual backup ends; the messaging service logs what the phone's messaging delivers.
 * The push client keeps its start-up state in static fields, and one started by an earlier test
 * without the push service, or in an earlier test of the same sandbox, tries again only after 30 to
 * 90 seconds: the push test runs alone in a sandbox of its own (com.onesignal instrumented), where
 * the client starts with the service already up.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsJobTest {
    @get:Rule
    val temp = TemporaryFolder()
    /**
     * A new instance per test, started in setUp and stopped in tearDown.
     */
    private val backend = BackendStandIn()

    @Before
    fun setUp() {
        // the phone's shared storage, where the app keeps its log, is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // start returns the backend, so the user is added to the started one.
        backend.start().addUser(EMAIL, PASSWORD)
    }

    @After
    fun tearDown() {
        backend.stop()
        // Clears the app-wide backup state and the manual flag so later tests start clean.
        BackupData.instance.resetBackupData()
        App.isManualBackup = false
    }

    @Test
    @Config(instrumentedPackages = ["com.onesignal"])
    fun postsTheBackupCompletePushWhenAManualBackupEnds() {
        // the phone's registration with the push service, made at the app's start
        waitUntil(30_000) { OneSignal.getDeviceState()?.userId != null }
        // a phone with nothing new on it
        PhoneStandIn.install(temp.newFolder("phone"))
        // Signs in on the phone installed just above.
        val main = UserJourney.signInAndChooseProduct(EMAIL, PASSWORD)
        // Not null here, because the wait above saw a userId.
        val device = OneSignal.getDeviceState()!!.userId

        waitUntil { topFragment(main) is ManualBackupIntroFragment }
        main.click(R.id.buttonLetsGetStarted)
        // Getting started asks in a dialog first, and its positive button continues.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        waitUntil { topFragment(main) is ManualBackupHomeFragment }
        main.click(R.id.buttonStartBackup)
        // without WiFi the app asks first; the user continues on mobile data, then allows the media
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(main.application).grantPermissions(*request.requestedPermissions)
        // A new IntArray holds zeros, and PERMISSION_GRANTED is 0, so every permission is reported
        // granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // nothing new: the search ends the backup at once
        waitUntil(60_000) { topFragment(main) is BackupCompleteFragment }

        waitUntil { pushService.notifications.isNotEmpty() }
        // single() also fails when more than one push arrived.
        val push = pushService.notifications.single()
        assertEquals("Backup Complete!", push.getAsJsonObject("contents")["en"].asString)
        // The push must be addressed only to this phone's registration.
        assertEquals(listOf(device), push.getAsJsonArray("include_player_ids").map { it.asString })
    }

    @Test
    fun messagingServiceLogsTheMessagesItReceives() {
        val main = UserJourney.signInAndChooseProduct(EMAIL, PASSWORD)
        // the phone runs the app's messaging service for whoever binds to it
        val bind = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(main.packageName)
        // Built and created directly, then registered as the binder for that intent. A bindService
        // with the intent reaches this instance.
        val service = Robolectric.buildService(PkcFirebaseMessagingService::class.java, bind).create().get()
        shadowOf(main.application).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(main, PkcFirebaseMessagingService::class.java), service.onBind(bind)
        )
        // the phone's messaging delivers a message to the app as its push broadcast
        val message = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(main.packageName)
            .putExtra("from", "1234567890").putExtra("google.message_id", "0:1")
            .putExtra("google.sent_time", System.currentTimeMillis()).putExtra("kind", "backup-reminder")
        // Sent to the app's package only, with no receiver permission.
        main.applicationContext.sendOrderedBroadcast(message, null)

        val logs = File(main.getExternalFilesDir(null), "PKLog")
        // listFiles gives null before the folder exists, which counts as empty. Any file in the
        // folder may hold the line.
        waitUntil { logs.listFiles().orEmpty().any { "Message received: {kind=backup-reminder}" in it.readText() } }
    }

    /**
     * Only an AlertDialog that is still showing counts, so an earlier dismissed one is ignored.
     */
    private fun showingDialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun pressDialogButton(which: Int) {
        // Waits for the dialog, taps the button as a user would, then waits for it to close so the
        // next step won't find it again.
        waitUntil { showingDialog() != null }
        val dialog = showingDialog()!!
        dialog.getButton(which).tap()
        waitUntil { !dialog.isShowing }
    }

    companion object {
        private const val EMAIL = "push@example.com"
        private const val PASSWORD = "Secret123!"
        /**
         * Shared by both tests. It is set in startPushService before any test runs.
         */
        private lateinit var pushService: PushStandIn

        @BeforeClass
        @JvmStatic
        fun startPushService() {
            // start returns the service, which is kept for the assertions and for stopPushService.
            pushService = PushStandIn().start()
        }

        @AfterClass
        @JvmStatic
        fun stopPushService() = pushService.stop()
    }
}
