package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.content.pm.PackageManager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid11Fragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectorFragment
import com.seltemex.standins.DriveStandIn
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The drive's connect flow as a user goes through it, for the job tests that need the drive. */
object DriveJourney {
    /**
     * Plugs the stand-in drive (over [folder]) into a phone with a USB host, signs in, chooses the
     * USB drive product and grants the drive's folder in the system picker; returns the main
     * screen on its home tab with the drive ready. Undo with [unplug].
     */
    fun signInWithDriveReady(email: String, password: String, folder: File): Pair<MainActivity, DriveStandIn> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        val drive = DriveStandIn.attach(app, folder)
        val intro = UserJourney.signIn(email, password)
        waitUntil { topFragment(intro) is ProductSelectorFragment }
        intro.click(R.id.constraintLayout_bottom_selection)
        intro.click(R.id.button_confirm_selection)
        val main = Launcher.follow(intro) as MainActivity
        waitUntil { topFragment(main) is SafPermissionAndroid11Fragment }
        main.click(R.id.buttonOpenDrivePicker)
        val picker = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, drive.grantTree())
        waitUntil { topFragment(main) is HomeFragment }
        return main to drive
    }

    /**
     * Pulls the drive out and leaves the drive singleton as a fresh start finds it. Its states are
     * posted to the main looper, which is run here: Robolectric drops what is left queued at a
     * test's end, and a LiveData whose post was dropped takes no later post.
     */
    fun unplug(drive: DriveStandIn?) {
        drive?.detach()
        PKDrive.instance.noDriveConnected()
        ShadowLooper.idleMainLooper()
    }
}
