/*
 * Sets up the app-wide state the drive code reads, so drive tests can run under Robolectric.
 * startApp sets the application context, makes the preferences once and resets DriveData.
 * mountDrive attaches a folder on disk as a document tree and makes it the connected drive's root.
 * The copier listener writes its events into a list in the order they arrive. The looper helpers
 * let coroutine work finish while work posted to the main looper keeps running.
 */
package com.seltemex.picturekeeperlibrary.assets

import android.os.Looper
import android.provider.DocumentsContract
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.standins.DriveStandIn
import java.io.File
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helper: the app-wide state the drive code reads, set up as the app's start sets it. */
object DriveTestSupport {
    fun startApp() {
        val context = RuntimeEnvironment.getApplication()
        App.appContext = context
        // Prefs are made only once and kept by later tests, while DriveData is reset on every
        // call.
        if (App.prefs == null) App.prefs = Prefs(context)
        DriveData.instance.resetData()
    }

    /** Plugs the stand-in drive in over [folder] and makes its tree the connected drive's root, as the app's drive setup does. */
    fun mountDrive(folder: File): DriveStandIn {
        val drive = DriveStandIn.attach(RuntimeEnvironment.getApplication(), folder)
        val rootId = DocumentsContract.getTreeDocumentId(drive.treeUri)
        // The root is a directory asset whose URI is built from the tree's own root document id,
        // named after the folder on disk.
        PKDrive.instance.rootDirectory = UsbAsset(
            DocumentsContract.buildDocumentUriUsingTree(drive.treeUri, rootId), "", folder.name, "", null,
            PKAssetType.DIRECTORY, 0L, true, 0L, 0L, false, rootId
        )
        PKDrive.instance.isDriveConnected = true
        return drive
    }

    /** A copier's listener that writes down in [events] each copied asset ("name:success") and how the backup ended. */
    fun copierEvents(events: MutableList<String>) = object : BackupCopierInterface {
        override suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {
            // Entries read like IMG_1.jpg:true, so one list shows both the order and the outcome
            // of each copy.
            events.add("${phoneAsset.assetName}:$success")
        }
        override fun backupCopierComplete() { events.add("complete") }
        override fun backupCopierCancelled() { events.add("cancelled") }
        override fun backupCopierFailed() { events.add("failed") }
    }

    /** Runs a block off the main thread while the main looper keeps running, until it ends. */
    fun runWhileMainLooperRuns(block: suspend CoroutineScope.() -> Unit) {
        // The IO dispatcher keeps the block off the main thread, so whatever it posts to the main
        // looper can run while the block waits.
        val job = CoroutineScope(Dispatchers.IO).launch(block = block)
        runMainLooperUntil { job.isCompleted }
    }

    fun runMainLooperUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // Each pass idles the main looper and sleeps 5 ms; once 20 s have passed, check throws
        // IllegalStateException with the message "timed out".
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // A last idle runs anything posted just before the condition became true.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
