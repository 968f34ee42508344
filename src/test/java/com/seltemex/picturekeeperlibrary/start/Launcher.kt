package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import java.io.File
import java.util.WeakHashMap
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app the way the launcher does (Robolectric has already created ui.App from the
 * manifest) and follows each activity the app starts, as the system would.
 */
object Launcher {
    private val controllers = WeakHashMap<Activity, ActivityController<out Activity>>()

    fun launch(): Activity {
        clearPreferences()
        return follow(
            Robolectric.buildActivity(
                IntroActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            ).setup().also { controllers[it.get()] = it }.get()
        )
    }

    /**
     * A fresh install has no preferences. The app's top-level `prefs` is made once per process and
     * keeps the preferences object of the first test that used it, which Robolectric doesn't reset.
     */
    private fun clearPreferences() {
        val stored = Prefs::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(prefs) as SharedPreferences
        stored.edit().clear().commit()
    }

    /** Closes every activity brought up since the last call, as when the app's task goes away; for a test's end. */
    fun closeAll() {
        controllers.values.toList().forEach { runCatching { it.close() } }
        controllers.clear()
    }

    /** Moves [activity] through its lifecycle as the system does, e.g. when another app covers it and it comes back. */
    fun controller(activity: Activity): ActivityController<out Activity> = controllers.getValue(activity)

    /** Brings up every activity started since [activity], as the system would; returns the last one. */
    fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            ShadowLooper.idleMainLooper()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return current
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(next.component!!.className) as Class<Activity>
            current = Robolectric.buildActivity(activityClass, next).setup().also { controllers[it.get()] = it }.get()
        }
    }

    /** Saves what [activity] shows as a PNG. */
    fun screenshot(activity: Activity, file: File): File {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
