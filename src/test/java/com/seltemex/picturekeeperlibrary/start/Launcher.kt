/*
 * Drives activities under Robolectric as the system would. launch repoints the app's cached prefs,
 * clears the record of activities and starts IntroActivity with the launcher intent. follow then
 * keeps idling the main looper and building each activity that was started next, until none is
 * pending. Every activity built is recorded with its controller, which current and controller use
 * to find the live instance or lifecycle driver for an activity handed out earlier.
 * usePrefsOfThisTest and freshInstall reach into the prefs holders by reflection, and screenshot
 * renders the decor view to a PNG.
 */
package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app the way the launcher does (Robolectric has already created ui.App from the
 * manifest) and follows each activity the app starts, as the system would.
 */
object Launcher {
    /** Each activity brought up here, with the controller that now holds its instance. */
    private val controllers = mutableListOf<Pair<Activity, ActivityController<out Activity>>>()

    fun launch(): Activity {
        // Prefs are repointed before any activity is built. The record is cleared so lookups never
        // match an activity from an earlier test.
        usePrefsOfThisTest()
        controllers.clear()
        return follow(start(IntroActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)))
    }

    private fun start(activityClass: Class<out Activity>, intent: Intent): Activity =
        Robolectric.buildActivity(activityClass, intent).setup().also { controllers.add(it.get() to it) }.get()

    /** The instance that stands for [activity] now: a new one once the code called activity.recreate(). */
    fun current(activity: Activity): Activity {
        // Idling first lets a pending recreate finish, so the controller holds the new instance.
        ShadowLooper.idleMainLooper()
        // The newest matching record wins, matched by its first instance or the controller's
        // current one. An activity never built here is returned as it is.
        return controllers.lastOrNull { (first, controller) -> first === activity || controller.get() === activity }?.second?.get() ?: activity
    }

    /** Moves [activity] through its lifecycle as the system does, e.g. when another app covers it and it comes back. */
    fun controller(activity: Activity): ActivityController<out Activity> =
        controllers.last { (first, controller) -> first === activity || controller.get() === activity }.second

    /**
     * The app's top-level `prefs` keeps the first App.prefs it reads (one App per process on a
     * phone); Robolectric makes a new App, with fresh preferences, for each test: point it there.
     */
    fun usePrefsOfThisTest() {
        // Reads the static delegate behind the app's top-level `prefs` property. The class and
        // field names must match the app's declaration, or this throws.
        val delegate = Class.forName("com.seltemex.picturekeeperlibrary.ui.AppKtKt").getDeclaredField("prefs\$delegate")
            .apply { isAccessible = true }.get(null)
        // Overwrites the lazy's _value, so later reads of `prefs` return this test's App.prefs
        // without running the initializer.
        delegate.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(delegate, App.prefs)
    }

    /** Brings up every activity started since [activity], as the system would; returns the last one. */
    fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            // Each pass idles the main looper so pending starts reach the shadow application, then
            // removes the next started intent. A chain where A starts B and B starts C ends at C.
            ShadowLooper.idleMainLooper()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return current
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(next.component!!.className) as Class<Activity>
            current = start(activityClass, next)
        }
    }

    /** Saves what [activity] shows as a PNG. */
    fun screenshot(activity: Activity, file: File): File {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView.rootView
        // Both sizes are kept at 1 or more because createBitmap rejects zero, as for a view not
        // yet laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates missing parent folders so the stream can open.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Empties the app's settings, as on a fresh install. Robolectric gives each test new settings
     * files, but `ui.prefs` (by lazy) keeps the Prefs of the first test's App for the whole run, so
     * tests that sign in or accept the agreement clear it before and after.
     */
    fun freshInstall() {
        // Prefs keeps its SharedPreferences in a private field `prefs`. commit clears
        // synchronously, so the next read already sees empty settings.
        val field = Prefs::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        (field.get(prefs) as SharedPreferences).edit().clear().commit()
    }
}
