package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectorFragment
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** What a user does to get from the launcher to the main screen; shared by the job tests. */
object UserJourney {
    /** Runs the main looper until [done] holds (background work such as network calls goes on meanwhile). */
    fun waitUntil(timeoutMillis: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // The main looper's clock moves with real time, so delayed work (debounce, timers) runs.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (done()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The view with [id] on the screen on top: the top fragment's view first, then the activity's. */
    fun <T : View> Activity.view(id: Int): T {
        val fragmentView = (this as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }?.view
        return fragmentView?.findViewById(id) ?: findViewById(id) ?: error("No view ${resources.getResourceEntryName(id)}")
    }

    fun Activity.click(id: Int) {
        ShadowLooper.idleMainLooper()
        check(view<View>(id).performClick()) { "Nothing handled the click on ${resources.getResourceEntryName(id)}" }
        ShadowLooper.idleMainLooper()
    }

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** The fragment on top of [activity]'s screen. */
    fun topFragment(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** Launcher, agreement, sign in with [email] and [password]; returns the activity that follows. */
    fun signIn(email: String, password: String): Activity {
        val agreement = Launcher.launch()
        agreement.click(R.id.buttonAgreeAndContinue)
        val intro = Launcher.follow(agreement) as IntroActivity
        intro.click(R.id.buttonSignIn)
        intro.type(R.id.editTextEmail, email)
        intro.type(R.id.editTextPassword, password)
        intro.click(R.id.buttonSignIn)
        return intro
    }

    /** Signs in and picks a product (the first unless [product] names the other) on the product screen; returns the main screen. */
    fun signInAndChooseProduct(email: String, password: String, product: Int = R.id.constraintLayout_top_selection): MainActivity {
        val intro = signIn(email, password)
        waitUntil { topFragment(intro) is ProductSelectorFragment }
        intro.click(product)
        intro.click(R.id.button_confirm_selection)
        return Launcher.follow(intro) as MainActivity
    }

    /** The text of the message bar (showCafeBar) on [activity]'s screen, or null when none shows. */
    fun barText(activity: Activity): String? {
        fun find(view: View): TextView? = when {
            view.id == R.id.snackbar_text && view.isShown -> view as TextView
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)?.text?.toString()
    }

    /** The dialog on top, if one shows. */
    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Title and message of the dialog on top. */
    fun Dialog.texts(): String = listOfNotNull(
        findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text,
        findViewById<TextView>(android.R.id.message)?.text
    ).joinToString(": ")

    /** A web browser on the phone, so that links open (ACTION_VIEW of http and https pages). */
    fun installBrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
                addDataScheme("https")
            })
        }
    }

    /** The next activity the app started (taken off the list, so Launcher.follow won't start it). */
    fun nextStartedIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
