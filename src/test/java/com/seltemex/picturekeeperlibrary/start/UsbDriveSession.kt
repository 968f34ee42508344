/*
 * JUnit rule that prepares a Robolectric phone for the drive tests. before repoints prefs, creates
 * folders for the drive and the phone, sets the USB host feature, and starts the backend with one
 * user, retrying while its port is busy. The helpers chain as a user would: signIn records the
 * main activity, while connectDrive, backUp and finishBackup step through screens by waiting on
 * the top fragment. after closes that activity, stops the backend and resets the app-wide
 * singletons, so tests in one run don't see each other's drive or backup state.
 */
package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.content.pm.PackageManager
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid11Fragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.DriveStandIn
import com.seltemex.standins.PhoneStandIn
import java.io.File
import java.net.BindException
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A phone with USB host support (so the app starts in USB mode; without it, [usbHost] false, the
 * app starts in manual mode), its media and contacts stores,
 * and the backend stand-in with one user; [signIn] takes the user to the main screen and
 * [connectDrive] plugs in the stand-in drive and grants it in the system picker, as a user does.
 * Afterwards the app-wide drive and backup state is reset for the next test.
 */
class UsbDriveSession(private val usbHost: Boolean = true) : ExternalResource() {
    /**
     * Public so tests can reach it. It is started in before and stopped in after.
     */
    val backend = BackendStandIn()
    private val temporary = TemporaryFolder()
    /**
     * Set in before. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var phone: PhoneStandIn
    lateinit var driveFolder: File

    override fun before() {
        Launcher.usePrefsOfThisTest()
        temporary.create()
        driveFolder = temporary.newFolder("drive")
        phone = PhoneStandIn.install(temporary.newFolder("phone"))
        // The flag decides whether the app starts in USB mode or manual mode.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, usbHost)
        // other test runs on the same machine may hold the backend's fixed port for a while
        val end = System.currentTimeMillis() + 600_000
        // Retries every 500 ms while start fails with BindException. Any other failure, or a
        // BindException after the deadline, is rethrown and fails the test.
        while (runCatching { backend.start() }.onFailure { if (it !is BindException || System.currentTimeMillis() > end) throw it }.isFailure) Thread.sleep(500)
        backend.addUser(EMAIL, PASSWORD)
    }

    override fun after() {
        // the main screen observes the app-wide drive state: it goes, as the process would
        // the backend's fixed port is freed even when closing the screen fails
        try {
            // Uses Launcher.current, so a recreated instance is the one ended. Nothing runs when
            // signIn was never called.
            main?.let { Launcher.current(it) }?.let { with(InstrumentationRegistry.getInstrumentation()) { callActivityOnPause(it); callActivityOnStop(it); callActivityOnDestroy(it) } }
        } finally {
            backend.stop()
        }
        // These resets run after the main screen has been destroyed.
        PKDrive.instance.noDriveConnected(shouldPostValue = false)
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        BackupData.instance.resetBackupData()
        DriveData.instance.resetData()
        App.isManualBackup = false
        temporary.delete()
    }

    fun newFolder(name: String): File = temporary.newFolder(name)

    /**
     * Set by signIn. after uses it to close the main screen.
     */
    private var main: MainActivity? = null

    /**
     * The default picks the first product on the product screen.
     */
    fun signIn(product: Int = R.id.constraintLayout_top_selection): MainActivity =
        UserJourney.signInAndChooseProduct(EMAIL, PASSWORD, product).also { main = it }

    /** From the no-drive screen: plugs the drive in, picks its root in the system picker, waits for the home tab. */
    fun connectDrive(main: MainActivity): DriveStandIn {
        waitUntil { topFragment(main) is NoDriveFragment }
        val drive = DriveStandIn.attach(main, driveFolder)
        // Attaching the drive must lead the app to its folder-access screen.
        waitUntil { topFragment(main) is SafPermissionAndroid11Fragment }
        main.click(R.id.buttonOpenDrivePicker)
        // Answers the picker the app started for a result with RESULT_OK and drive.grantTree() as
        // the data, as if the user picked the drive's root.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, drive.grantTree())
        // Waits up to 60 s for the work between the grant and the home tab.
        waitUntil(60_000) { topFragment(main) is HomeFragment }
        return drive
    }

    /** From the home tab: Start backup, all allowed in the permission dialog, then [finishBackup]. */
    fun backUp(main: MainActivity): String {
        main.click(R.id.buttonStartBackup)
        answerPermissions(main)
        return finishBackup(main)
    }

    /**
     * After a backup's files are chosen: proceeds past the set-phone-down screen, waits for the copy
     * to end, goes home; gives the message of the backup's result.
     */
    fun finishBackup(main: MainActivity): String {
        // The set-phone-down screen may not appear, so either fragment ends the first wait. It is
        // tapped past only when it shows.
        waitUntil(30_000) { topFragment(main).let { it is SetPhoneDownFragment || it is BackupCompleteFragment } }
        if (topFragment(main) is SetPhoneDownFragment) main.click(R.id.buttonProceedToNextStep)
        waitUntil(60_000) { topFragment(main) is BackupCompleteFragment }
        // The message is read before going home replaces the screen.
        val message = main.view<TextView>(R.id.textViewBackupCompleteMessage).text.toString()
        main.click(R.id.buttonGoHome)
        waitUntil { topFragment(main) is HomeFragment }
        return message
    }

    /** The user answers the app's last permission request in the system dialog: all allowed but [denied]. */
    fun answerPermissions(activity: Activity, vararg denied: String) {
        val request = shadowOf(activity).lastRequestedPermission
        val permissions = request.requestedPermissions
        // Grants every requested permission not in denied. For example, a request for A and B with
        // B denied grants only A.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions.filter { it !in denied }.toTypedArray())
        // Reports the same outcome to the activity: for that example, GRANTED for A and DENIED for
        // B.
        activity.onRequestPermissionsResult(request.requestCode, permissions,
            IntArray(permissions.size) { if (permissions[it] in denied) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED })
        // A condition that is already true idles the main looper once, so work posted by the
        // result handler runs before this returns.
        waitUntil { true }
    }

    companion object {
        const val EMAIL = "ann@example.com"
        const val PASSWORD = "secret12"
    }
}
