/*
 * Builds the third step of the manual backup instructions, showing the user's email and the steps
 * for copying prepared files to the drive from a computer. The text fills in the drive's short
 * name and expected volume label. isPictureKeeperConnect() chooses which program the user is told
 * to open. The Windows and Mac instructions are styled text: the platform label is underlined and
 * only the program name is bold. The buttons open the forgot-password web page, replace this
 * screen with help, or add step 4 through the activity-scoped MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupStep3Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.expectedVolumeLabel
import com.seltemex.picturekeeperlibrary.utils.isPictureKeeperConnect
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

class ManualBackupStep3Fragment : BaseFragment() {
    private var _binding: FragmentManualBackupStep3Binding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentManualBackupStep3Binding.inflate(inflater, container, false)

        binding.textViewUserEmail.text = prefs.user.email
        binding.textViewForgotPassword.setOnClickListener {
            // The URL comes from a string resource and is opened with the host activity.
            openWebPage(requireActivity(), getString(R.string.url_forgot_password))
        }
        binding.buttonNeedHelp.setOnClickListener {
            // Help replaces this screen, while Step 4 below is added on top of it.
            mainViewModel.replaceCurrentFragment(ManualBackupHelpFragment())
        }
        binding.buttonStep4.setOnClickListener {
            mainViewModel.addFragment(ManualBackupStep4Fragment())
        }

        binding.textViewTitle.text =
            "Follow these steps to copy the prepared files to your $shortDriveName drive:"

        binding.textViewStep1Instructions.text =
            "Connect your $shortDriveName drive to your Windows or Mac computer."

        // append returns the builder itself, so length inside apply is the builder's length so
        // far. For "Windows Users" that is 13, so the underline covers 0..13. Because the span end
        // is exclusive, the text appended afterwards is not underlined.
        binding.textViewStep2WindowsInstructions.text = SpannableStringBuilder().apply {
            append("Windows Users").apply {
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            append(": In Explorer, open $expectedVolumeLabel and then open ")
            // Only the program name is bold
            val boldStart = length
            // boldStart is taken before the append, so the bold span covers exactly the program
            // name. For example, "UltimateBackup.exe" spans boldStart to boldStart+18. The
            // exclusive end keeps the trailing "." regular.
            append(if (isPictureKeeperConnect()) "LaunchPictureKeeper.exe" else "UltimateBackup.exe").apply {
                setSpan(StyleSpan(Typeface.BOLD), boldStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            append(".")
        }

        // Built the same way as the Windows text. Only the label, the Finder wording and the
        // program names differ, and these names carry no file extension.
        binding.textViewStep2MacInstructions.text = SpannableStringBuilder().apply {
            append("Mac Users").apply {
                setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            append(": In Finder, open $expectedVolumeLabel and then open ")
            // Only the program name is bold
            val boldStart = length
            // isPictureKeeperConnect() is called again here rather than reused, so each platform's
            // name follows its own call.
            append(if (isPictureKeeperConnect()) "PictureKeeperForMac" else "UltimateBackupForMac").apply {
                setSpan(StyleSpan(Typeface.BOLD), boldStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            append(".")
        }

        return binding.root
    }
}
