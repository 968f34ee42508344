/*
 * Shows how to eject a drive through a file manager app, using a top paragraph and two numbered
 * steps. Parts of that text are enlarged, bolded and colored with spans at fixed character
 * offsets. Back, Help and the alternate-method button all navigate through the activity-scoped
 * MainViewModel, and the alternate-method button opens the notification-based instructions.
 * Proceed launches the file manager by package name when a launch intent exists. All of this is
 * set up in onCreateView after the binding is inflated.
 */
package com.seltemex.picturekeeperlibrary.ui.ejectDrive

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentEjectFromSamsungMyFilesAppBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.pxToDp

class EjectFromSamsungMyFilesAppFragment : BaseFragment() {

    /**
     * Holds the view binding created in onCreateView and is null until then.
     */
    private var _binding: FragmentEjectFromSamsungMyFilesAppBinding? = null

    /**
     * Throws NullPointerException if read while _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Shared with the host activity, so navigation requests reach the same MainViewModel instance
     * used elsewhere.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEjectFromSamsungMyFilesAppBinding.inflate(inflater, container, false)


        // Reuses the storage settings instruction text and styles characters [66, 73). The string
        // must therefore be at least 73 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        val evenSmallerTopStr = getString(R.string.eject_from_storage_settings_top_instructions)
        val evenSmallerTopSpannable = SpannableString(evenSmallerTopStr)
        evenSmallerTopSpannable.setSpan(RelativeSizeSpan(1.07f), 66, 73, 0)
        evenSmallerTopSpannable.setSpan(StyleSpan(BOLD), 66, 73, 0)
        // #CC000000 is black with alpha 0xCC (204 of 255), which is about 80 percent opaque.
        evenSmallerTopSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 66, 73, 0)

        binding.textViewTopInstructions.text = evenSmallerTopSpannable

        val strStep1 = getString(R.string.eject_from_samsung_my_files_app_instructions_step_1_of_2)
        val spannableStep1 = SpannableString(strStep1)
        // Uses the same step-prefix styling as the notification instructions: the first 12
        // characters are drawn 1.07 times larger, bold and red.
        spannableStep1.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
        spannableStep1.setSpan(StyleSpan(BOLD), 0, 12, 0)
        spannableStep1.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 12, 0)
        // Adds a bold range [49, 62), so the string needs at least 62 characters.
        spannableStep1.setSpan(StyleSpan(BOLD), 49, 62, 0)

        binding.textViewStep1.text = spannableStep1

        val strStep2 = getString(R.string.eject_from_samsung_my_files_app_instructions_step_2_of_2)
        val spannableStep2 = SpannableString(strStep2)
        spannableStep2.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
        spannableStep2.setSpan(StyleSpan(BOLD), 0, 12, 0)
        spannableStep2.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")),0,12,0)
        // Adds a bold range [22, 29) after the prefix, so the string needs at least 29 characters.
        spannableStep2.setSpan(StyleSpan(BOLD), 22, 29, 0)

        binding.textViewStep2.text = spannableStep2

        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }
        binding.buttonHelp.setOnClickListener { mainViewModel.addFragment(HelpFragment()) }

        // This is the width in pixels. The comparison below uses the pxToDp result, and because
        // the test is strictly less than 360, a result of exactly 360 keeps the longer label.
        val screenWidth = resources.displayMetrics.widthPixels

        // Shorter label on narrow screens
        binding.buttonAnotherWayToEject.text = if(pxToDp(screenWidth, requireActivity()) < 360) {
            "Alternate method"
        } else {
            "Another way to eject"
        }

        // Pushes the notification-based instructions as an alternate path without leaving this
        // screen's logic.
        binding.buttonAnotherWayToEject.setOnClickListener { mainViewModel.addFragment(EjectFromNotificationInstructionsFragment()) }

        binding.buttonProceed.setOnClickListener {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launch intent. In that case the let block is skipped and tapping Proceed does
            // nothing.
            val intent = requireActivity().packageManager.getLaunchIntentForPackage("com.sec.android.app.myfiles")?.addCategory(Intent.CATEGORY_LAUNCHER)
            intent?.let { requireActivity().startActivity(it) }
        }

        return binding.root
    }
}
