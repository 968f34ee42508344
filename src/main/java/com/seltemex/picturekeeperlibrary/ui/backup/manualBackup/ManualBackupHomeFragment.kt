package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.HOST_EMAIL_ARRAY
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.isConnectedToWiFi
import com.seltemex.picturekeeperlibrary.utils.isInSsdManualBackupMode
import com.seltemex.picturekeeperlibrary.utils.longDriveName

/**
 * Distinct request codes tell requestPermissionsAndMaybeNavigate which destination to open once
 * permissions are granted.
 */
private fun navigateToBackupSearcherFragment(activity: BaseActivity) {
    (activity as MainActivity).requestPermissionsAndMaybeNavigate(407)
}

private fun navigateToSelectFilesActivity(activity: BaseActivity) {
    (activity as MainActivity).requestPermissionsAndMaybeNavigate(408)
}

private fun showInstructionsOrSkip(activity: BaseActivity, isBackupSearcher: Boolean) {

    // Instructions appear only in SSD manual backup mode, and only when the user's email is not in
    // HOST_EMAIL_ARRAY.
    val showManualBackupInstructions = isInSsdManualBackupMode() &&
            !HOST_EMAIL_ARRAY.contains(prefs.user.email)

    if (showManualBackupInstructions) {
        activity.showAlertDialog {
            setTitle("How to perform a backup")
            setMessage(
                "$longDriveName does not connect directly to your Android device.\n\n" +
                        "Your Android device prepares your files for backup, and then the process is completed " +
                        "by connecting the $longDriveName to your computer."
            )
            setPositiveButton("Understood") { _, _ ->
                if (isBackupSearcher) navigateToBackupSearcherFragment(activity)
                else navigateToSelectFilesActivity(activity)
            }
            // Cancelling the dialog proceeds just as "Understood" does, so the instructions never
            // block the backup.
            setOnCancelListener {
                if (isBackupSearcher) navigateToBackupSearcherFragment(activity)
                else navigateToSelectFilesActivity(activity)
            }
        }
    } else {
        if (isBackupSearcher) navigateToBackupSearcherFragment(activity)
        else navigateToSelectFilesActivity(activity)
    }
}

fun startBackupWithinManualBackupHomeFragment(activity: BaseActivity, isBackupSearcher: Boolean) {

    // The checks run in order and only the first failing one shows a dialog. The photo/video check
    // applies only to the backup searcher. No internet stops the flow, while no WiFi is only a
    // warning the user can continue past.
    when {
        isBackupSearcher && (!prefs.isPhotoBackupEnabled && !prefs.isVideoBackupEnabled) -> {
            activity.showAlertDialog {
                setTitle("No search options enabled")
                setMessage("You must have at least one search option enabled in order to start a backup.")
                setPositiveButton("Do it now") { _, _ ->
                    (activity as MainActivity).mainViewModel.changeBackupOptions(false)
                }
            }
        }
        !isConnectedToInternet() -> {
            activity.showAlertDialog {
                setTitle("No internet connection")
                setMessage("An internet connection is required in order to continue. Please check your connection and try again.")
                setPositiveButton("Dismiss", null)
            }
        }
        !isConnectedToWiFi() -> {
            activity.showAlertDialog {
                setTitle("No WiFi Connection")
                setMessage("You are not connected to WiFi. Standard data rates may apply")
                setPositiveButton("Continue") { _, _ ->
                    showInstructionsOrSkip(activity, isBackupSearcher)
                }
                setNegativeButton("Cancel", null)
            }
        }

        else -> {
            showInstructionsOrSkip(activity, isBackupSearcher)
        }
    }
}
