/*
 * Creates the crash library's manifest providers, walks past the agreement, then throws on the
 * main looper. The thrown exception is handed to the main thread's uncaught-exception handler,
 * which must end in SecurityException. By then the intro is finishing and a crash screen has been
 * started. The crash screen shows the stack trace, and its restart button queues IntroActivity
 * with the launcher category before throwing the same way.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.standins.StandInProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Crash screen: an exception the app leaves uncaught on the main thread shows it, and its button restarts the app. */
@RunWith(RobolectricTestRunner::class)
class CrashScreenJobTest {
    @get:Rule
    val process = StandInProcess()

    @Test
    fun uncaughtExceptionShowsTheCrashScreenWhichRestartsTheApp() {
        // A phone creates the manifest's providers as the app's process starts, the crash handler's
        // start-up among them; Robolectric creates none (robolectric#8461): create that one here.
        val app = RuntimeEnvironment.getApplication()
        @Suppress("UNCHECKED_CAST")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            .filter { it.name.startsWith("cat.ereza.customactivityoncrash.") }
            .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        val agreement = Launcher.launch()
        agreement.click(R.id.buttonAgreeAndContinue)
        val intro = Launcher.follow(agreement)

        // The posted task runs when the looper is idled. idleMainLooper rethrows it, and
        // assertThrows returns it.
        Handler(Looper.getMainLooper()).post { throw IllegalStateException("Broken on purpose") }
        val crash = assertThrows(IllegalStateException::class.java) { ShadowLooper.idleMainLooper() }
        // the runtime hands what the main looper threw to the thread's handler; the handler ends
        // the process (refused here by the process stand-in)
        val mainThread = Thread.currentThread()
        // The handler is called by hand with the exception caught above.
        assertThrows(SecurityException::class.java) { mainThread.uncaughtExceptionHandler.uncaughtException(mainThread, crash) }
        assertTrue(intro.isFinishing)

        // follow builds the crash screen the handler started.
        val crashScreen = Launcher.follow(intro) as MyCustomCrashScreenActivity
        assertTrue(crashScreen.view<TextView>(R.id.textViewStackTrace).text.contains("IllegalStateException: Broken on purpose"))

        assertThrows(SecurityException::class.java) { crashScreen.view<android.view.View>(R.id.buttonRestartApp).tap() }
        // peek leaves the intent queued, so follow below still starts it.
        val restart = shadowOf(app).peekNextStartedActivity()
        assertEquals(IntroActivity::class.java.name, restart.component?.className)
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertTrue(Launcher.follow(crashScreen) is IntroActivity)
    }
}
