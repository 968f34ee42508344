/*
 * Shared base activity for the library's screens. It caps the font scale at 1.1, wraps its context
 * with ViewPump, forwards every activity result to PKC_Drive, and offers alert-dialog helpers and
 * a touch-blocking progress mode. On Chrome OS only, onCreate creates a main-thread handler, and
 * onResume and onPause start and stop a two-second poll of PKC_Drive. The poll broadcasts
 * BROADCAST_PK_UNMOUNTED when the drive is not USB_UNAVAILABLE but has no readable usbDrive, and
 * it calls setupDevice to retry drive setup. On other platforms mainHandler stays null, so the
 * poll never runs.
 */
package com.seltemex.picturekeeperlibrary.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.utils.Tools
import com.tbruyelle.rxpermissions2.RxPermissions

import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseActivity: AppCompatActivity() {

    /**
     * Created in onCreate for this activity, so it is null until onCreate has run.
     */
    var rxPermissions: RxPermissions? = null
    /**
     * Non-null only on Chrome OS; every use goes through ?., so the drive poll is skipped
     * elsewhere.
     */
    var mainHandler: Handler? = null

    // Overridden

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val configuration = resources.configuration
        // Runs before anything else is set up, so later layout sees the capped scale.
        adjustFontScale(configuration)

        rxPermissions = RxPermissions(this)
        
        if (Tools.isChromeOS()) {
            mainHandler = Handler(Looper.getMainLooper())
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PKC_Drive receives every result together with this activity, after the framework
        // handling.
        PKC_Drive.instance.onActivityResult(requestCode, resultCode, data, this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    // ProgressDialog
    open fun showProgressDialogWithMessage(message: String) {
        // The message is not shown here; the window just stops accepting touches until
        // dismissProgressDialog clears the flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    open fun dismissProgressDialog() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    open fun hideKeyboardIfNeeded() {
        // Only when some view has focus:
        this.currentFocus?.let {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun adjustFontScale(configuration: Configuration) {

        // Example: a system scale of 1.3 becomes 1.1, while 1.0 or 1.1 is left alone.
        // scaledDensity is recomputed as fontScale times density so sp sizes follow the cap;
        // density 2.0 gives 2.2.
        if (configuration.fontScale > 1.1) {

            configuration.fontScale = (1.1).toFloat()
            val metrics = resources.displayMetrics
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)

        }

    }

    // Alert Dialog
    fun showAlertDialog(dialogBuilder: AlertDialog.Builder.() -> Unit) {
        // The lambda configures the builder as its receiver before create, so positiveButton and
        // the other extensions can be called inside it.
        val builder = AlertDialog.Builder(this)
        builder.dialogBuilder()
        val dialog = builder.create()
        dialog.show()
    }

    fun AlertDialog.Builder.positiveButton(text: String = "Okay", handleClick: (Int) -> Unit = {}) {
        this.setPositiveButton(text) { _, which -> handleClick(which)}
    }

    fun AlertDialog.Builder.negativeButton(text: String = "Cancel", handleClick: (Int) -> Unit = {}) {
        this.setNegativeButton(text) { _, which -> handleClick(which)}
    }

    /**
     * Defaults to the same label as negativeButton.
     */
    fun AlertDialog.Builder.neutralButton(text: String = "Cancel", handleClick: (Int) -> Unit = {}) {
        this.setNeutralButton(text) { _, which -> handleClick(which)}
    }

    /// Handler

    private val checkDriveConnectivity = object : Runnable {
        override fun run() {
            // Skipped when the drive is marked USB_UNAVAILABLE; otherwise a missing or unreadable
            // usbDrive sends the unmount broadcast, once per tick while the condition lasts.
            if (PKC_Drive.instance.driveState != DriveState.USB_UNAVAILABLE) {
                val drive = PKC_Drive.instance.usbDrive
                if (drive == null || !drive.canRead()) {
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("BROADCAST_PK_UNMOUNTED"))
                }
            }

            // Setup is retried when the drive is unavailable, or when a drive object exists but
            // the state is not USB_READY; for enum constants !== behaves like !=.
            if (PKC_Drive.instance.driveState == DriveState.USB_UNAVAILABLE) {
                PKC_Drive.instance.setupDevice()
            } else if (PKC_Drive.instance.driveState !== DriveState.USB_READY && PKC_Drive.instance.usbDrive != null) {
                PKC_Drive.instance.setupDevice()
            }

            // Reschedules itself, so the check repeats every 2000 ms until onPause removes it.
            mainHandler?.postDelayed(this, 2000)
        }
    }


    override fun onPause() {
        super.onPause()
        // Drops pending runs so polling stops while the activity is not in the foreground.
        mainHandler?.removeCallbacks(checkDriveConnectivity)
    }

    override fun onResume() {
        super.onResume()
        // Runs the first check at once; nothing happens when mainHandler is null.
        mainHandler?.post(checkDriveConnectivity)
    }
}
