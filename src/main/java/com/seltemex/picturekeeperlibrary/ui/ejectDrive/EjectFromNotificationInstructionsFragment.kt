/*
 * Builds a screen of three numbered instruction steps and wires its back and help buttons to the
 * activity-scoped MainViewModel. In each step the leading characters are enlarged, bolded and
 * colored red with spans placed at fixed character offsets. All setup happens in onCreateView,
 * which must inflate the binding before any view is touched.
 */
package com.seltemex.picturekeeperlibrary.ui.ejectDrive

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
import com.seltemex.picturekeeperlibrary.databinding.FragmentEjectFromNotificationInstructionsBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment

class EjectFromNotificationInstructionsFragment : BaseFragment() {

    /**
     * Holds the view binding created in onCreateView and is null until then.
     */
    private var _binding: FragmentEjectFromNotificationInstructionsBinding? = null

    /**
     * Non-null accessor that throws NullPointerException while _binding is null, so read it only
     * after inflation.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so this fragment shares one MainViewModel instance with the
     * activity and any other fragment using activityViewModels.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =
            FragmentEjectFromNotificationInstructionsBinding.inflate(inflater, container, false)

        // Span ranges are fixed offsets into the resource text, so rewording or translating the
        // string moves which characters are styled. The text must have at least 12 characters or
        // setSpan throws IndexOutOfBoundsException, and [0, 12) covers characters 0 through 11.
        val strStep1 = getString(R.string.eject_from_notification_instructions_step_1_of_3)
        val spannableStep1 = SpannableString(strStep1)
        spannableStep1.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
        spannableStep1.setSpan(StyleSpan(BOLD), 0, 12, 0)
        // RelativeSizeSpan(1.07f) draws those characters 7 percent larger than the view's text
        // size, and the color is opaque red.
        spannableStep1.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 12, 0)

        binding.textViewStep1.text = spannableStep1

        val strStep3 = getString(R.string.eject_from_notification_instructions_step_2_of_3)
        val spannableStep3 = SpannableString(strStep3)
        spannableStep3.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
        spannableStep3.setSpan(StyleSpan(BOLD), 0, 12, 0)
        spannableStep3.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")),0,12,0)
        // Adds a second bold range later in the same text, so this string needs at least 64
        // characters.
        spannableStep3.setSpan(StyleSpan(BOLD), 47, 64, 0)

        binding.textViewStep2.text = spannableStep3

        val strStep4 = getString(R.string.eject_from_notification_instructions_step_3_of_3)
        val spannableStep4 = SpannableString(strStep4)
        spannableStep4.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
        spannableStep4.setSpan(StyleSpan(BOLD), 0, 12, 0)
        spannableStep4.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")),0,12,0)
        // Adds two more bold ranges, [18, 25) and [29, 34), after the styled prefix.
        spannableStep4.setSpan(StyleSpan(BOLD), 18, 25, 0)
        spannableStep4.setSpan(StyleSpan(BOLD), 29, 34, 0)

        binding.textViewStep3.text = spannableStep4

        // Back asks the shared view model to remove the current fragment, and Help asks it to add
        // a new HelpFragment.
        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }
        binding.buttonHelp.setOnClickListener { mainViewModel.addFragment(HelpFragment()) }

        return binding.root
    }
}
