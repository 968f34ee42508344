package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.content.pm.PackageManager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid11Fragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.standins.DriveStandIn
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What a user does to reach the main screen with the drive plugged in and ready. */
object DriveJourney {
    /**
     * A phone with USB host and the drive (over [driveFolder]) plugged in: signs in, picks the
     * product, opens the drive picker from the access screen and picks the drive, then waits until
     * the drive is scanned (USB_READY).
     */
    fun signInWithDriveReady(email: String, password: String, driveFolder: File): Pair<MainActivity, DriveStandIn> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_USB_HOST, true)
        val drive = DriveStandIn.attach(app, driveFolder)
        val main = UserJourney.signInAndChooseProduct(email, password)
        waitUntil { topFragment(main) is SafPermissionAndroid11Fragment }
        main.click(R.id.buttonOpenDrivePicker)
        val picker = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, drive.grantTree())
        waitUntil(60_000) { PKDrive.instance.driveStateMediator.value == DriveState.USB_READY }
        return main to drive
    }

    /** The user allows what the app last asked for in the system's permission dialog. */
    fun allowRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: error("No permission was asked for")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }
}
