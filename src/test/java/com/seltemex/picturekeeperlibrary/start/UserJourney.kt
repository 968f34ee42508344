/*
 * Acts on screens as a user would under Robolectric. waitUntil polls the main looper against real
 * time, and view and viewWithText find what is on top. tap refuses views that are hidden,
 * sizeless, transparent, covered, or that ignore the click. signIn and signInAndChooseProduct
 * chain these with Launcher, from launch through the agreement and sign-in to the main screen. The
 * rest read message bars and dialogs, add a browser and take started intents.
 */
package com.seltemex.picturekeeperlibrary.start

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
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
        // Each pass advances the looper by 20 ms, tests done, then sleeps 20 ms of real time. A
        // condition that is already true returns after one idle, even with a zero timeout. After
        // timeoutMillis the check throws IllegalStateException.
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
        // Only visible fragments count, and the last one in the manager's list wins.
        val fragmentView = (this as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }?.view
        // When the top fragment lacks the view, the activity's whole window is searched.
        return fragmentView?.findViewById(id) ?: findViewById(id) ?: error("No view ${resources.getResourceEntryName(id)}")
    }

    fun Activity.click(id: Int) = view<View>(id).tap()

    /** Taps this view as a user would: it must be shown at a size (scrolled to, as a user would), be the
     *  topmost tappable view at its centre, and handle the tap. */
    fun View.tap() {
        ShadowLooper.idleMainLooper()
        reachable()
        // The centre in window coordinates: a view at (100, 300) sized 200 by 80 is touched at
        // (200, 340).
        val at = IntArray(2).also { getLocationInWindow(it) }
        val hit = topTappable(rootView, at[0] + width / 2f, at[1] + height / 2f)
        // Passes when nothing clickable is hit, or the hit is this view or one inside it. Any
        // other clickable view on top fails.
        check(hit == null || hit === this || isAncestorOf(hit)) {
            "${name()} is covered by ${hit!!.name()}"
        }
        val checked = (this as? Checkable)?.isChecked
        // A switch or check box that the code watches for changes handles a tap by changing its state.
        check(performClick() || (this is Checkable && isChecked != checked)) { "Nothing handled the click on ${name()}" }
        ShadowLooper.idleMainLooper()
    }

    /** Fails unless this view shows on its screen at a size, scrolling it into view first as a user would. */
    fun <T : View> T.reachable(): T {
        check(isShown) { "${name()} is not shown" }
        check(width > 0 && height > 0) { "${name()} has no size (${width}x$height)" }
        // Every view from this one up its parents must have alpha above 0.
        check(generateSequence<View>(this) { it.parent as? View }.all { it.alpha > 0f }) { "${name()} is transparent" }
        // Scrolls immediately; the idle then applies the scroll before the on-screen check.
        requestRectangleOnScreen(Rect(0, 0, width, height), true)
        ShadowLooper.idleMainLooper()
        check(getGlobalVisibleRect(Rect())) { "${name()} lies outside the screen" }
        return this
    }

    fun Activity.type(id: Int, text: String) = view<EditText>(id).reachable().setText(text)

    /** The shown view on this screen (a dialog on top first) whose words, or an image's description, are [text]. */
    fun Activity.viewWithText(text: String): View {
        fun find(view: View): View? = when {
            // Searches depth-first in child order. A shown view matches on its text or its content
            // description.
            view.isShown && ((view as? TextView)?.text?.toString() == text || view.contentDescription?.toString() == text) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // A showing dialog's decor view is searched before the activity's window.
        val roots = listOfNotNull(shownDialog()?.window?.decorView) + window.decorView
        return roots.firstNotNullOfOrNull { find(it) } ?: error("No view says \"$text\"")
    }

    /** Taps the view that says [text], or the nearest tappable row around it. */
    fun Activity.clickText(text: String) = viewWithText(text).let { words ->
        generateSequence(words) { it.parent as? View }.firstOrNull { it.isClickable } ?: words
    }.tap()

    /**
     * Walks other's parents upward looking for this view.
     */
    private fun View.isAncestorOf(other: View) = generateSequence(other.parent) { it.parent }.any { it === this }

    private fun View.name(): String = when {
        // Uses the resource entry name, falls back to "#id" when none exists, and otherwise uses
        // the text or class name.
        id != View.NO_ID -> runCatching { resources.getResourceEntryName(id) }.getOrDefault("#$id")
        this is TextView -> "\"$text\""
        else -> javaClass.simpleName
    }

    /** The view a touch at ([x], [y]) of the window reaches: the last-drawn clickable one, deepest first. */
    private fun topTappable(view: View, x: Float, y: Float): View? {
        // Skips invisible and gone views.
        if (view.visibility != View.VISIBLE) return null
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Right and bottom edges are exclusive, so a view at x 0 with width 100 contains 0 to 99.
        if (x < at[0] || y < at[1] || x >= at[0] + view.width || y >= at[1] + view.height) return null
        // Children are tried highest z first. For equal z, later children come first, because
        // sortedBy is stable and the list is then reversed, so the last-drawn child wins.
        if (view is ViewGroup) (0 until view.childCount).map(view::getChildAt).sortedBy { it.z }.asReversed()
            .forEach { child -> topTappable(child, x, y)?.let { return it } }
        // A group is returned only when no child matched and it is clickable itself.
        return view.takeIf { it.isClickable }
    }

    /** Drags [sheet]'s bottom sheet up to its full height, as a user does when it opens part-way on a small screen. */
    fun expand(sheet: DialogFragment) {
        val behavior = (sheet.requireDialog() as BottomSheetDialog).behavior
        // Sets the state directly, then waits for the behaviour to report it.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        waitUntil { behavior.state == BottomSheetBehavior.STATE_EXPANDED }
    }

    /** The fragment on top of [activity]'s screen. */
    fun topFragment(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /** Launcher, agreement, sign in with [email] and [password]; returns the activity that follows. */
    fun signIn(email: String, password: String): Activity {
        val agreement = Launcher.launch()
        agreement.click(R.id.buttonAgreeAndContinue)
        val intro = Launcher.follow(agreement) as IntroActivity
        // The first tap on buttonSignIn opens the form, and the second submits it.
        intro.click(R.id.buttonSignIn)
        intro.type(R.id.editTextEmail, email)
        intro.type(R.id.editTextPassword, password)
        intro.click(R.id.buttonSignIn)
        // Returns the intro activity, since what follows arrives asynchronously.
        return intro
    }

    /** Signs in and picks a product (the first unless [product] names the other) on the product screen; returns the main screen. */
    fun signInAndChooseProduct(email: String, password: String, product: Int = R.id.constraintLayout_top_selection): MainActivity {
        val intro = signIn(email, password)
        // The product screen appears only after the sign-in answer has come back.
        waitUntil { topFragment(intro) is ProductSelectorFragment }
        intro.click(product)
        intro.click(R.id.button_confirm_selection)
        return Launcher.follow(intro) as MainActivity
    }

    /** The text of the message bar (showCafeBar) on [activity]'s screen, or null when none shows. */
    fun barText(activity: Activity): String? {
        fun find(view: View): TextView? = when {
            // Matches the visible snackbar_text view anywhere in the window.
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
        // Registering an activity for VIEW with the default category and the http and https
        // schemes lets link intents resolve.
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
