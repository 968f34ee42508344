/*
 * Decides on a background thread whether the connected drive is backed up through SAF or OTG, and
 * saves that choice in preferences. start() launches a thread that waits up to 20 seconds for
 * PKC_Drive to expose a usbDrive and records the backup type. It then posts runnables to the main
 * looper, so every DriveTypeInterface callback runs on the main thread.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.os.Handler
import android.os.Looper

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.main.viewPrint.models.LoadFilesOnDrive
import com.seltemex.picturekeeperlibrary.utils.Constants
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG

class DriveTypeTask(private var driveTypeInterface: DriveTypeInterface) {

    /**
     * All three runnables go through this handler, so they arrive in the order they were posted:
     * start first, then cancel or finish.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())
    private var cancelled = false

    fun start() {
        LogTools.logMessage(TAG, "startSearching")

        val driveTypeThread = Thread {
            mainHandler.post(wasStarted)
            val startTime = System.currentTimeMillis()
            // The deadline is 20000 ms after launch. For example, a start at t=1000 stops waiting
            // at t=21000 if no drive appears.
            val endTime = startTime + 20000
            // Poll until a USB drive shows up, the timeout passes or the task is cancelled
            while (PKC_Drive.instance.usbDrive == null &&
                    (System.currentTimeMillis() < endTime) &&
                    (!cancelled)) {
            }
            // The type is stored only for a connected drive; otherwise preferences stay unchanged
            // but a callback still fires.
            if (PKC_Drive.instance.isDriveConnected()) {
                // If usbDrive is still null after the wait, OTG is chosen; otherwise SAF is
                // chosen.
                if (PKC_Drive.instance.usbDrive == null) {
                    prefs.setSAFEnabled(false)
                    PictureKeeperConnect.prefs!!.setDefaultSupportedBackupType(Constants.DefaultSupportedBackupType.OTG)
                    LogTools.logMessage(TAG, "Device supports OTG backup")
                } else {
                    prefs.setSAFEnabled(true)
                    PictureKeeperConnect.prefs!!.setDefaultSupportedBackupType(Constants.DefaultSupportedBackupType.SAF)
                    LogTools.logMessage(TAG, "Device supports SAF backup")
                }
            }
            // Exactly one end callback is posted, and only after the preference writes.
            if (cancelled) {
                mainHandler.post(wasCancelled)
            } else {
                mainHandler.post(wasCompleted)
            }
        }
        driveTypeThread.start()
    }

    private val wasCompleted = Runnable {
        LogTools.logMessage(TAG, "wasCompleted")
        driveTypeInterface.didFinishDetectingDriveType()
    }

    private val wasStarted = Runnable {
        LogTools.logMessage(TAG, "wasStarted")
        driveTypeInterface.didStartDetectingDriveType()
    }

    private val wasCancelled = Runnable {
        LogTools.logMessage(TAG, "wasCancelled")
        driveTypeInterface.didCancelDetectingDriveType()
    }

    companion object {
        val instance = LoadFilesOnDrive()
    }


}
