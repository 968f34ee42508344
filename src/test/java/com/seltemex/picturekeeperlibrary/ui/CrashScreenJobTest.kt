package com.seltemex.picturekeeperlibrary.ui

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Crash screen: an exception the app leaves uncaught on the main thread shows it, and its button restarts the app. */
@RunWith(RobolectricTestRunner::class)
class CrashScreenJobTest {
    @Test
    fun uncaughtExceptionShowsTheCrashScreenWhichRestartsTheApp() {
        val agreement = Launcher.launch()
        agreement.click(R.id.buttonAgreeAndContinue)
        val intro = Launcher.follow(agreement)

        Handler(Looper.getMainLooper()).post { throw IllegalStateException("Broken on purpose") }
        val crash = assertThrows(IllegalStateException::class.java) { ShadowLooper.idleMainLooper() }
        // the runtime hands what the main looper threw to the thread's handler; the handler ends
        // the process (refused here by the process stand-in)
        val mainThread = Thread.currentThread()
        assertThrows(SecurityException::class.java) { mainThread.uncaughtExceptionHandler.uncaughtException(mainThread, crash) }
        assertTrue(intro.isFinishing)

        val crashScreen = Launcher.follow(intro) as MyCustomCrashScreenActivity
        assertTrue(crashScreen.view<TextView>(R.id.textViewStackTrace).text.contains("IllegalStateException: Broken on purpose"))

        assertThrows(SecurityException::class.java) { crashScreen.view<android.view.View>(R.id.buttonRestartApp).performClick() }
        val restart = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertEquals(IntroActivity::class.java.name, restart.component?.className)
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertTrue(Launcher.follow(crashScreen) is IntroActivity)
    }
}
