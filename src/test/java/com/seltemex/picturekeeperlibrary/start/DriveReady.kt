package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid11Fragment
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.standins.DriveStandIn
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A user signed in on a phone with a USB host, the drive plugged in and its folder granted. */
object DriveReady {
    /**
     * Signs in as [email], plugs the drive in over [folder], opens the drive picker from the
     * app's instructions and picks the drive there, as the system picker would; returns the main
     * screen once the drive is ready (the home tab shows).
     */
    fun signInWithDriveReady(email: String, password: String, folder: File): Pair<MainActivity, DriveStandIn> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        val main = UserJourney.signInAndChooseProduct(email, password)
        val drive = DriveStandIn.attach(main, folder)
        waitUntil { topFragment(main) is SafPermissionAndroid11Fragment }
        main.click(R.id.buttonOpenDrivePicker)
        val picker = shadowOf(main).nextStartedActivityForResult
        check(picker.intent.action == Intent.ACTION_OPEN_DOCUMENT_TREE) { "No drive picker: ${picker.intent}" }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, drive.grantTree())
        waitUntil { PKDrive.instance.driveState.value == DriveState.USB_READY && topFragment(main) is HomeFragment }
        return main to drive
    }
}
