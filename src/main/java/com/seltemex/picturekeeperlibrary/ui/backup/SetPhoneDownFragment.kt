/*
 * Shows a waiting screen whose image depends on the selected product and whose texts depend on
 * whether the user's email is in HOST_EMAIL_ARRAY, then fills a progress bar over ten seconds.
 * When the animation ends, it asks MainViewModel to swap in BackupCopierFragment, but only if the
 * fragment is still attached, the backup was not cancelled and the drive reports connected. The
 * button ends the wait early by cancelling the animator. promptCancelBackup asks for confirmation
 * and then removes this screen.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSetPhoneDownBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.HOST_EMAIL_ARRAY
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

class SetPhoneDownFragment : BaseFragment() {
    private val mainViewModel: MainViewModel by activityViewModels()
    override var statusBarColor: Int = R.color.colorSetPhoneDownBackground
    override var navigationBarColor: Int = R.color.colorSetPhoneDownBackground
    override var isStatusBarColorLight: Boolean = false
    override var isNavigationBarColorLight: Boolean = false
    private lateinit var animator: ValueAnimator
    private var isBackupCancelled: Boolean = false

    private var _binding: FragmentSetPhoneDownBinding? = null

    /**
     * Throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!

   override fun onCreateView(
       inflater: LayoutInflater,
       container: ViewGroup?,
       savedInstanceState: Bundle?
    ): View {

        _binding = FragmentSetPhoneDownBinding.inflate(inflater, container, false)

        // PKC and UB_4_IN_1 share the 4-in-1 image, and every other product gets the SSD image.
        val imageResource = when {
            listOf(
                Prefs.UserSelectedProduct.PKC,
                Prefs.UserSelectedProduct.UB_4_IN_1
            ).contains(prefs.userSelectedProduct) -> R.drawable.set_phone_down_4in1
            else -> R.drawable.set_phone_down_ssd
        }
        binding.imageViewSetPhoneDown.setImageResource(imageResource)

        binding.textViewBelowImage.text =
            if (prefs.user.email in HOST_EMAIL_ARRAY) {
                "Your backup will begin in just a moment."
            } else {
                "To avoid accidental damage, set your device down on a flat surface during backup."
            }

        binding.buttonProceedToNextStep.text =
            if (prefs.user.email in HOST_EMAIL_ARRAY) {
                "Proceeding to next step..."
            } else {
                "Proceed to Next Step"
            }

        // ValueAnimator.cancel also calls onAnimationEnd, so a tap skips the rest of the wait and
        // moves on immediately.
        binding.buttonProceedToNextStep.setOnClickListener { animator.cancel() }

        // Posting defers the start until after layout, when the progress bar has a real width,
        // since the width is 0 before it is measured.
        binding.root.post {
            startAnimation()
        }

        return binding.root
    }

    private fun startAnimation() {

        // Progress is measured in pixels of the progress bar's width
        binding.progressBar.max = binding.progressBar.width
        // For example, a bar 600 px wide animates 0 to 600 over 10000 ms, about 60 px per second
        // with the linear interpolator.
        animator = ValueAnimator.ofInt(0, binding.progressBar.max)
        animator.interpolator = LinearInterpolator()
        animator.startDelay = 0
        animator.duration = 10000L


        animator.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Int
            binding.progressBar.progress = animatedValue
        }

        animator.start()

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The activity check avoids navigating after the fragment has been detached.
                if (activity != null && !isBackupCancelled && PKDrive.instance.isDriveConnected()) {
                    mainViewModel.replaceCurrentFragment(BackupCopierFragment())
                }
            }
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    fun promptCancelBackup() {
        logMessage(TAG, "User pressed Back button or used Back navigation gesture.")

        showAlertDialog {
            setTitle(getString(R.string.backup_cancel_confirm_title))
            setMessage(getString(R.string.backup_cancel_confirm_message))
            positiveButton(this,"Yes") {
                userCancelledBackup()
            }
            negativeButton(this,"No") {}
            // Without this, the dialog could be dismissed without choosing Yes or No.
            setCancelable(false)
        }

    }

    private fun userCancelledBackup () {
        // The flag must be set before cancel(), because cancel() calls onAnimationEnd, which would
        // otherwise open BackupCopierFragment.
        isBackupCancelled = true
        animator.cancel()
        // Removing the listeners stops any later end callback from navigating while this fragment
        // is being removed.
        animator.removeAllListeners()
        mainViewModel.removeCurrentFragment()
    }
}
