/*
 * Runs once per process: onCreate stores the context and preferences before any library or
 * receiver starts, and the companion holds flags and handles that other classes read and change
 * directly. One broadcast receiver, registered under two filters, hands every USB and storage
 * event to PKDrive, which does all the handling.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.utils.ACTION_USB_ACCESS_PERMISSION
import com.seltemex.picturekeeperlibrary.utils.BROADCAST_PK_UNMOUNTED_CHROMEBOOK
import com.seltemex.picturekeeperlibrary.utils.fetchDeviceName
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

/**
 * The application class: it holds the app-wide state the screens share and sets up, at start,
 * the preferences, the crash screen, push, analytics, the device name and the receiver of USB
 * and storage events.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // appContext is lateinit, so reading it before this line throws.
        appContext = applicationContext
        prefs = Prefs(applicationContext)

        // The library replaces the system crash dialog with MyCustomCrashScreenActivity, and
        // restarting from that screen opens IntroActivity.
        CaocConfig.Builder.create()
            .errorActivity(MyCustomCrashScreenActivity::class.java)
            .restartActivity(IntroActivity::class.java)
            .apply()

        // Initialized before Crashlytics and Analytics are fetched, because they need the default
        // app.
        FirebaseApp.initializeApp(this)
        crashlytics = FirebaseCrashlytics.getInstance()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        OneSignal.initWithContext(this)
        OneSignal.setAppId(getString(R.string.onesignal_app_id))

        fetchDeviceName()
        registerUsbAndMediaReceiver()
    }

    /** Hands USB permission, attach and detach, and media mount and unmount events to PKDrive. */
    private fun registerUsbAndMediaReceiver() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                PKDrive.instance.onReceiveUsbMountEvent(context, intent)
            }
        }
        val usbFilter = IntentFilter().apply {
            addAction(ACTION_USB_ACCESS_PERMISSION)
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction(BROADCAST_PK_UNMOUNTED_CHROMEBOOK)
        }
        val mediaFilter = IntentFilter().apply {
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            // Media mount intents carry a file: URI for the volume, and a filter with no data
            // scheme would match none of them.
            addDataScheme("file")
        }
        // The same receiver serves both filters, and nothing here unregisters it, so it stays for
        // the life of the process.
        for (filter in listOf(usbFilter, mediaFilter)) {
            // From Android 13 the exported flag can be given, and apps targeting Android 14 must
            // give it for non-system broadcasts; EXPORTED lets broadcasts from outside the app
            // arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                registerReceiver(receiver, filter)
            }
        }
    }

    companion object {
        lateinit var appContext: Context
        var prefs: Prefs? = null

        /** True while backups go to the cloud instead of a USB drive. */
        var isManualBackup = false

        /**
         * The property's getter is also isManualBackup() on the JVM, so this function needs
         * another JVM name to avoid a clash.
         */
        @JvmName("isInManualBackupMode")
        fun isManualBackup() = isManualBackup

        /** The device's marketing name, as loadDeviceName finds it; the model until then. */
        var deviceName: String = Build.MODEL

        /**
         * Null until onCreate fetches them.
         */
        var crashlytics: FirebaseCrashlytics? = null
        var firebaseAnalytics: FirebaseAnalytics? = null

        var wasRatingPrompted = false
        var shouldShowRating = false
        var hasPkProSsdModuleUserAlertBeenShown = false
    }
}
