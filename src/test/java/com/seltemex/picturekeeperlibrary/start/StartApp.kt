/*
 * Starts BackendStandIn, launches the app, saves the first screen as a PNG and prints the
 * activity's class and the file path. NATIVE graphics mode gives real drawing, and the qualifiers
 * fix a 411 by 891 dp xxhdpi screen.
 */
package com.seltemex.picturekeeperlibrary.start

import com.seltemex.standins.BackendStandIn
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the app as the launcher does, with the stand-ins running,
 * and saves a picture of the screen it shows to target/start-screen.png. A runner, not a test:
 * surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        val backend = BackendStandIn().start()
        try {
            val activity = Launcher.launch()
            val png = Launcher.screenshot(activity, File("target/start-screen.png"))
            println("Started ${activity.javaClass.simpleName}; screen saved to ${png.absolutePath}")
        } finally {
            backend.stop()
        }
    }
}
