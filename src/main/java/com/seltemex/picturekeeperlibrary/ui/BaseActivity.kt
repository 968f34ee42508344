/*
 * Base activity with themed dialog helpers, keyboard hiding and a drive-state poll. onResume
 * starts a lifecycleScope loop that checks the inserted drive every 250 ms and pushes changes into
 * PKDrive, and onPause cancels it, so polling runs only while the activity is resumed.
 * showAlertDialog keeps the dialog it shows so that onStop can dismiss it.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.utils.getInsertedDriveStorageMediaStateAndVolumeInfo
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseActivity : AppCompatActivity() {
    /**
     * Handle for the current polling loop; it is replaced on every onResume and cancelled in
     * onPause.
     */
    private var checkUsbCoroutineJob: Job? = null

    /**
     * Last dialog created by showAlertDialog; an earlier one is no longer referenced once a new
     * one is shown.
     */
    var activityAlertDialog: AlertDialog? = null

    var showProgressDialogTimerTask: TimerTask? = null
    val insetsController: WindowInsetsControllerCompat? by lazy {
        WindowCompat.getInsetsController(window, window.decorView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
    }

    open fun hideKeyboardIfNeeded() {
        // Does nothing when no view has focus; the focused view supplies the window token the
        // input method needs.
        this.currentFocus?.let { view ->
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    open fun showProgressDialogWithMessage(
        title: String = "",
        withDelay: Boolean = false
    ) {

    }

    open fun dismissProgressDialog() {

    }

    /**
     * The lambda gets the builder both as receiver and as argument, so positiveButton and the
     * other extensions can be called directly inside it.
     */
    fun showAlertDialog(dialogBuilder: AlertDialog.Builder.(AlertDialog.Builder) -> Unit) {
        AlertDialog.Builder(this, R.style.MyAlertDialogTheme).apply {
            dialogBuilder(this)
            activityAlertDialog = this.create()
            activityAlertDialog?.show()
        }
    }

    fun AlertDialog.Builder.positiveButton(
        text: String = "Okay",
        handleClick: (which: Int) -> Unit = {},
    ) {
        // Drops the dialog argument and forwards only the clicked button's which value.
        this.setPositiveButton(text) { _, which -> handleClick(which) }
    }

    fun AlertDialog.Builder.negativeButton(
        text: String = "Cancel",
        handleClick: (which: Int) -> Unit = {},
    ) {
        this.setNegativeButton(text) { _, which -> handleClick(which) }
    }

    fun AlertDialog.Builder.neutralButton(
        text: String = "Cancel",
        handleClick: (which: Int) -> Unit = {},
    ) {
        this.setNeutralButton(text) { _, which -> handleClick(which) }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here stops the loop at its next suspension point, such as delay or
        // withContext.
        checkUsbCoroutineJob?.cancel()
    }

    override fun onStop() {
        super.onStop()
        activityAlertDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        checkUsbDriveConnectivity()
    }

    // Polls the inserted drive state every 250 ms and publishes changes on the main thread.
    private fun checkUsbDriveConnectivity() {
        checkUsbCoroutineJob = lifecycleScope.launch {

            // Runs until the job is cancelled; the loop itself has no exit.
            while (true) {
                    val currentDriveStorageMediaState =
                            PKDrive.instance.storageMediaState.value

                    val incomingDriveStateAndVolumeInfo =
                        getInsertedDriveStorageMediaStateAndVolumeInfo()

                    // Writes only when the fresh reading differs by equals, so an unchanged state
                    // causes no update or log line.
                    if (currentDriveStorageMediaState != incomingDriveStateAndVolumeInfo) {

                        withContext(Dispatchers.Main) {
                            PKDrive.instance.storageMediaState.value =
                                incomingDriveStateAndVolumeInfo

                            // Throws if driveStateMediator holds null; only the class name of its
                            // value is logged.
                            val driveState =
                                PKDrive.instance.driveStateMediator.value!!::class.java.simpleName
                            val isDriveConnected = PKDrive.instance.isDriveConnected()

                            logMessage(
                                "StorageMediaStateLog in BaseActivity",
                                "storageMediaState: $incomingDriveStateAndVolumeInfo, driveState: $driveState, isDriveConnected = $isDriveConnected"
                            )
                        }
                    }
                    delay(250L)
            }
        }
    }
}
