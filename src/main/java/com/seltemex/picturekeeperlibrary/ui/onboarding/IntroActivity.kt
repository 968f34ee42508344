/*
 * Starts onboarding and decides whether the user should first see the agreement screen, go
 * straight to the main screen, or begin the sign-in flow. In the sign-in flow, IntroFragment is
 * the base screen, and showFragment stacks later screens on top of it through the back stack. Back
 * presses pop those screens. The progress overlay is shown through a delayed timer task and hidden
 * by dismissProgressDialog. A generation counter shared by the two makes sure a show that was
 * already in flight does nothing once a dismiss has run.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ActivityIntroBinding
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectorFragment
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IntroActivity : BaseActivity() {
    lateinit var binding: ActivityIntroBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        OneSignal.promptForPushNotifications()

        // If they haven't accepted the Prominent Agreement, display that activity
        if (!prefs.prominentAgreementAccepted) {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            // finishAffinity closes every activity in the task below this one too, so Back from
            // the agreement screen cannot return here.
            finishAffinity()
        } else {
            // If they already have logged in, go to the main activity
            if (prefs.isUserLoggedIn) {
                PhoneHomeData.instance.setBoolValue("is_user_signed_in", true)
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                finish()
            } else {
                binding = ActivityIntroBinding.inflate(layoutInflater)
                setContentView(binding.root)

                val fragment = IntroFragment()
                val name = fragment.javaClass.simpleName
                // The base fragment is added without a back-stack entry, so backStackEntryCount
                // counts only the screens pushed by showFragment.
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, fragment, name)
                    .commit()
            }
        }
    }

    fun showFragment(fragment: BaseFragment, isReplacingCurrentFragment: Boolean) {
        val name = fragment.javaClass.simpleName

        if (isReplacingCurrentFragment) {
            // popBackStack is asynchronous, but it is queued before the transaction below, so the
            // top screen is removed before the new one is added.
            supportFragmentManager.popBackStack()
        }

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in_and_slide_in_from_right,
                R.anim.fade_out_and_slide_out_to_left,
                R.anim.fade_in_and_slide_in_from_right,
                R.anim.fade_out_and_slide_out_to_left
            )
            .add(R.id.container, fragment, name)
            .addToBackStack(name)
            .commit()
    }

    fun removeCurrentFragment() {
        // Does nothing when no screen has been pushed, so the base IntroFragment is never removed.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    /**
     * Raised on each dismiss. A show task compares it with the value it captured when scheduled.
     */
    private var progressDialogGeneration = 0

    override fun showProgressDialogWithMessage(title: String, withDelay: Boolean) {
        // Example: a delayed show is scheduled while the counter is 0, and a dismiss runs 500 ms
        // later and raises it to 1. If the task has already launched its coroutine, the check sees
        // 1 instead of 0 and skips showing.
        val generation = progressDialogGeneration
        showProgressDialogTimerTask = object : TimerTask() {
            override fun run() {
                // Timer runs its tasks on a background thread, so the view changes are moved to
                // the main thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    if (generation != progressDialogGeneration) return@launch
                    binding.progressViewWithText.progressMessageTextView.text = title
                    // A title that is blank after trimming hides the message line and leaves only
                    // the spinner overlay.
                    binding.progressViewWithText.progressMessageTextView.visibility = if (title.trim().isEmpty()) View.GONE else View.VISIBLE
                    binding.progressViewWithText.root.bringToFront()
                    binding.progressViewWithText.root.visibility = View.VISIBLE
                    window.statusBarColor = resources.getColor(R.color.colorBlackTransparent, null)
                    var windowInsetsController = insetsController
                    windowInsetsController?.isAppearanceLightStatusBars = false // Light icons on the dark overlay
                    window.navigationBarColor = resources.getColor(R.color.colorBlackTransparent, null)
                    windowInsetsController = insetsController
                    windowInsetsController?.isAppearanceLightNavigationBars = false // Light icons on the dark overlay
                }
            }
        }
        // With withDelay, short operations that finish within one second never show the overlay.
        Timer().schedule(showProgressDialogTimerTask, if (withDelay) 1000L else 0L)
    }

    override fun dismissProgressDialog() {
        // Cancelling stops a task whose timer has not fired yet; the generation bump covers a task
        // that has already fired.
        showProgressDialogTimerTask?.cancel()
        progressDialogGeneration++
        binding.progressViewWithText.root.visibility = View.GONE
        window.statusBarColor = resources.getColor(R.color.pk_off_white, null)
        var windowInsetsController = insetsController
        windowInsetsController?.isAppearanceLightStatusBars = true // Dark icons on the off-white bar
        window.navigationBarColor = resources.getColor(R.color.pk_off_white, null)
        windowInsetsController = insetsController
        windowInsetsController?.isAppearanceLightNavigationBars = true // Dark icons on the off-white bar
    }

    override fun onBackPressed() {
        // Any overlay is hidden first, so Back never leaves the dimmed bars behind.
        dismissProgressDialog()
        val fragmentList = supportFragmentManager.fragments
        if (fragmentList.last() is ProductSelectorFragment) {
            // Back is ignored while the ProductSelectorFragment is on top.
        } else {
            // Pops only screens pushed by showFragment. With one or zero entries, the default back
            // handling is used instead.
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Hides the keyboard and opens the main screen with no transition. finishAffinity then clears
     * the onboarding activities so Back cannot return to them.
     */
    fun navigateToMainActivity() {
        hideKeyboardIfNeeded()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(0, 0)

        finishAffinity()
    }
}
