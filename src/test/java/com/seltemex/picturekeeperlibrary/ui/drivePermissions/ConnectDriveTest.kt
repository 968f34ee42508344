/*
 * Runs one full journey of connecting a drive in Robolectric, from the no-drive screen to the home
 * screen and then to the eject notice. The UsbDriveSession rule supplies the signed-in activity
 * and the drive folders. DriveStandIn.attach makes a drive appear to the app. Each step waits for
 * the top fragment the app should show before acting on it. The drive's states come in a fixed
 * order: unlisted drive, no drive, the grant screen, a refused grant, a correct grant, the scan,
 * then the eject. Each step depends on the screen the step before it reached, so the steps cannot
 * be reordered.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.DocumentsContract
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.StorageMediaState
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.noDrive.DriveHelpFragment
import com.seltemex.picturekeeperlibrary.ui.noDrive.DriveStateInfoFragment
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.standins.DriveStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork

/** Connecting the drive: the official-drive check, the drive picker grant, the scan, the drive's states. */
@RunWith(RobolectricTestRunner::class)
class ConnectDriveTest {
    @get:Rule
    val session = UsbDriveSession()

    @Test
    fun anOfficialDriveIsGrantedInThePickerAndScannedUntilReady() {
        val main = session.signIn()
        waitUntil { topFragment(main) is NoDriveFragment }
        main.click(R.id.button_drive_help)
        waitUntil { topFragment(main) is DriveHelpFragment }
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is NoDriveFragment }

        // A drive the check does not list: other ids and an unlisted label.
        val other = DriveStandIn.attach(main, session.newFolder("other"), 0x1234, 0x5678, "OTHERDRIVE", "5E6F-7A8B")
        // This wait, like the scan wait below, gets an explicit limit rather than the default.
        waitUntil(30_000) { topFragment(main) is InvalidDriveFragment }
        other.detach()
        // unplugged for a moment: the app's volume poll sees no drive before the next one comes
        waitUntil { topFragment(main) is NoDriveFragment && PKDrive.instance.storageMediaState.value == StorageMediaState.UNKNOWN }

        // Two files of 100 and 200 bytes exist before attach, so the scan finds exactly two
        // photos, which the photosSaved check at the end expects.
        File(session.driveFolder, "Backups/Tablet/Camera").mkdirs()
        File(session.driveFolder, "Backups/Tablet/Camera/IMG_1.jpg").writeBytes(ByteArray(100))
        File(session.driveFolder, "Backups/Tablet/Camera/IMG_2.jpg").writeBytes(ByteArray(200))
        val drive = DriveStandIn.attach(main, session.driveFolder)
        // The drive is listed but has no folder grant yet, so the app asks for one on the Android
        // 11 grant screen.
        waitUntil(30_000) { topFragment(main) is SafPermissionAndroid11Fragment }

        // The tutorial video: the web player reports ready, the fragment loads the drive-access video.
        main.click(R.id.buttonVideoTutorial)
        waitUntil { topFragment(main) is YoutubeVideoPlayerFragment }
        // the phone reports its network, as it does to each new network callback
        val connectivity = main.getSystemService(ConnectivityManager::class.java)
        // Each callback that is registered by now gets onAvailable with a new network.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // webViewIn walks the fragment's view tree to find the player's WebView.
        val player = webViewIn(topFragment(main)!!.requireView())
        waitUntil { shadowOf(player).getJavascriptInterface("YouTubePlayerBridge") != null }
        (shadowOf(player).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge).apply { sendYouTubeIFrameAPIReady(); sendReady() }
        // The last URL run in the WebView shows that the fragment asked the player to load the
        // tutorial video from time 0.0.
        waitUntil { shadowOf(player).lastLoadedUrl == "javascript:loadVideo('ckYuTRIzyv0',0.0)" }
        main.click(R.id.button_close)
        waitUntil(30_000) { topFragment(main) is SafPermissionAndroid11Fragment }

        // Picking a folder inside the drive instead of the drive itself grants nothing.
        main.click(R.id.buttonOpenDrivePicker)
        // The picker launch is captured, not shown, and its intent is passed back to receiveResult
        // so the answer reaches the same request.
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // A tree URI whose document id is the drive's uuid followed by ":Backups" names a folder
        // inside the drive, not its root.
        val subFolder = DocumentsContract.buildTreeDocumentUri(DriveStandIn.AUTHORITY, "${drive.uuid}:Backups")
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(subFolder))
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's title view is looked up by the appcompat alertTitle id.
        assertEquals("Access not granted correctly", refused.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        refused.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        // Confirming the refusal leaves the drive waiting for a grant.
        assertTrue(PKDrive.instance.driveState.value is DriveState.MISSING_SAF_PERMISSION)

        main.click(R.id.buttonOpenDrivePicker)
        // grantTree gives the result intent for the drive's root, which is the grant that gets
        // accepted.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, drive.grantTree())
        // The longer limit covers the scan that runs before the home screen shows.
        waitUntil(60_000) { topFragment(main) is HomeFragment }
        assertEquals(DriveState.USB_READY, PKDrive.instance.driveState.value)
        assertEquals(2, DriveData.instance.photosSaved)

        // Ejecting from the phone's settings shows the drive's state instead of the tabs.
        drive.eject()
        // The title text can change after the fragment appears, so it gets a wait of its own.
        waitUntil { topFragment(main) is DriveStateInfoFragment }
        waitUntil { main.view<TextView>(R.id.textViewTitleDriveStateInfoFragment).text == "Drive has been ejected" }
    }

    /**
     * Returns the view itself if it is a WebView, otherwise searches its children depth-first. A
     * leaf that is not a group fails the cast, and a group holding no WebView makes firstNotNullOf
     * throw. runCatching turns both cases into null so the search moves on to the next child. Only
     * the outermost call throws when the tree holds no WebView.
     */
    private fun webViewIn(view: android.view.View): WebView =
        if (view is WebView) view else (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf { i ->
            runCatching { webViewIn(view.getChildAt(i)) }.getOrNull()
        }
}
