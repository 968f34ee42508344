/*
 * Hosts the sign-in and sign-up fragments in one container and lets flip() switch between them.
 * fragmentToShow records which form is current. touchYPoint tracks a vertical drag that moves the
 * container and can dismiss the screen. Back presses go to visible fragments' child back stacks
 * first, and goHome() clears the task and opens the main screen.
 */
package com.seltemex.picturekeeperlibrary.main.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseActivity
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.MainActivityBilling

import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity() {

    // Holds "signUp", "signIn" or empty; any value other than "signUp" means sign-in.
    private var fragmentToShow = ""
    // Raw Y of the last ACTION_DOWN. Null means no drag is in progress, so MOVE events are
    // ignored.
    private var touchYPoint: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        fragmentToShow = intent.getStringExtra("fragment") ?: ""

        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second one. A missing extra gives ""
        // and so SignInFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, if (fragmentToShow == "signUp") SignUpFragment() else SignInFragment())
                .commit()
        }
    }

    fun flip() {
        fragmentToShow = if (fragmentToShow == "signUp") "signIn" else "signUp"

        val fm = supportFragmentManager
        // With exactly one back-stack entry, popping it reveals the fragment beneath. Otherwise
        // the content is swapped in place without a back-stack entry.
        if (fm.backStackEntryCount == 1) {
            // returning to the root fragment
            fm.popBackStack()
        } else {
            val fragment = if (fragmentToShow == "signUp") SignUpFragment.newInstance(true) else SignInFragment.newInstance(true)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        }
    }

    // The in-layout progress overlay is shown with the base dialog, and dismissProgressDialog
    // hides it again.
    override fun showProgressDialogWithMessage(message: String) {
        super.showProgressDialogWithMessage(message)
        val progressView = findViewById<View>(R.id.progressView)
        progressView.visibility = View.VISIBLE
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        val progressView = findViewById<View>(R.id.progressView)
        progressView.visibility = View.GONE
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        event?.let {
            val evtY = event.rawY

            when {
                event.action == MotionEvent.ACTION_MOVE -> {
                    touchYPoint?.let {
                        // Equals current minus start Y, so a 300 px downward drag gives 300.
                        // Upward drags go negative and are ignored.
                        val delta = (it - evtY) * -1
                        if (delta >= 0) {
                            container.y = delta
                        }
                    }
                }

                event.action == MotionEvent.ACTION_DOWN -> {
                    touchYPoint = evtY
                }

                event.action == MotionEvent.ACTION_UP -> {
                    hideKeyboardIfNeeded()
                    touchYPoint = null
                    // if we get dragged more than 20% off screen then finish activity, else animate back to Y = 0
                    if (container.y >= container.height * 0.2) {
                        // With a 2000 px container the threshold is 400, so releasing at y = 450
                        // slides it to 2000 and then finishes.
                        container.animate().y(container.height.toFloat()).setDuration(500).withEndAction {
                            finish()
                        }.start()
                    } else {
                        container.animate().y(0f).setDuration(500).start()
                    }
                }
            }
        }

        return super.onTouchEvent(event)
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // Only the first visible fragment with child back-stack entries is popped. Normal back
        // runs only when none has any.
        for (fragment in fm.fragments) {
            if (fragment.isVisible) {
                val childFm = fragment.childFragmentManager
                if (childFm.backStackEntryCount > 0) {
                    childFm.popBackStack()
                    return
                }
            }
        }

        super.onBackPressed()
    }

    fun goHome() {
        val appStoreVersion = getString(R.string.app_store_version)
        // A case-insensitive match on the store string picks the billing main screen.
        val activityClass = if (appStoreVersion.contains("google", true)) MainActivityBilling::class.java else MainActivity::class.java
        Intent(this, activityClass).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finishAffinity()
            startActivity(this)
        }
    }
}
