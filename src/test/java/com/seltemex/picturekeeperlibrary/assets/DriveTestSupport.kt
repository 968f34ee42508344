package com.seltemex.picturekeeperlibrary.assets

import android.os.Looper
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
        if (App.prefs == null) App.prefs = Prefs(context)
        DriveData.instance.resetData()
    }

    /** Runs a block off the main thread while the main looper keeps running, until it ends. */
    fun runWhileMainLooperRuns(block: suspend CoroutineScope.() -> Unit) {
        val job = CoroutineScope(Dispatchers.IO).launch(block = block)
        runMainLooperUntil { job.isCompleted }
    }

    fun runMainLooperUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
