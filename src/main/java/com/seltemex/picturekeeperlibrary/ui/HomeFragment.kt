/*
 * onCreateView fills the screen's texts from stored preferences and drive names and hands every
 * action to the host. Backup and file picking go to MainActivity, backup options go through the
 * shared MainViewModel, and each tap first sets a flag in PhoneHomeData. The binding lives only
 * between onCreateView and onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentHomeBinding
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo
import com.seltemex.picturekeeperlibrary.utils.getCopyrightInfoOrDriveStateInfo
import com.seltemex.picturekeeperlibrary.utils.getUserFormattedStringFromDate
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.longDriveName
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip

/**
 * The home tab once the drive is ready (USB mode): back up the phone's new files, pick files to
 * back up, or change the backup options.
 */
class HomeFragment : BaseFragment() {

    /**
     * Null outside the view's lifetime; binding throws if it is read then.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!

    /**
     * This screen always shows the bottom bar.
     */
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE
    /**
     * Scoped to the activity, so it is the same MainViewModel that the activity and its other
     * screens use.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        binding.textViewTitle.text = getString(R.string.home_title, shortDriveName)
        // A timestamp of 0 means no backup has been recorded yet.
        binding.textViewSubtitle.text = if (prefs.lastBackupTimestamp == 0L) {
            getString(R.string.home_no_backup_yet, longDriveName)
        } else {
            getString(R.string.home_last_backup, getUserFormattedStringFromDate(prefs.lastBackupTimestamp))
        }

        // "Start" when no backup has run yet or when the next backup copies everything again;
        // otherwise the backup resumes from the last one.
        val showStart = prefs.lastBackupTimestamp == 0L || prefs.isCloneBackupEnabled || (appIsInTestMode && prefs.alwaysCloneBackups)
        // For example, with one backup done, clone backups off and test mode off, showStart is
        // false and the button offers to resume.
        binding.buttonStartBackup.text = getString(if (showStart) R.string.home_start_backup else R.string.home_resume_backup)

        // The cast needs MainActivity as the host; with any other activity the tap throws.
        binding.buttonStartBackup.setOnClickListener {
            PhoneHomeData.instance.setBoolValue("is_drive_start_backup_clicked", true)
            (requireActivity() as MainActivity).startBackupButtonPressed()
        }

        binding.buttonSelectFiles.setOnClickListener {
            PhoneHomeData.instance.setBoolValue("is_select_files_to_backup_clicked", true)
            (requireActivity() as MainActivity).requestPermissionsAndMaybeNavigate(MainActivity.PICK_FILES_REQUEST_CODE)
        }

        binding.buttonShowBackupOptions.setOnClickListener {
            mainViewModel.changeBackupOptions(false)
        }

        binding.textViewVersion.text = getAppVersionInfo(requireActivity())
        binding.textViewCopyright.text = getCopyrightInfoOrDriveStateInfo(requireActivity())

        // Called after the button is set up; the tooltip itself waits for layout.
        showStartBackupTooltip()

        return binding.root
    }

    /** Points at the start button once: reading the preference clears it. */
    private fun showStartBackupTooltip() {
        if (isChromeOS() || !prefs.showStartBackupTooltip) return
        // Posted so the anchor has been laid out.
        binding.root.post {
            // The screen may be gone when the posted block runs, and requireContext would throw
            // without an activity, so both cases return early.
            val buttonStartBackup = _binding?.buttonStartBackup ?: return@post
            if (activity == null) return@post
            Tooltip.Builder(requireContext()).apply {
                anchor(buttonStartBackup)
                text(getString(R.string.tooltip_start_backup))
                // A touch anywhere closes the tooltip and is consumed, so it doesn't also press
                // what lies under it.
                closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                styleId(R.style.TooltipStyle)
                // Otherwise it closes on its own after 7000 ms.
                showDuration(7000)
            }.create().show(buttonStartBackup, Tooltip.Gravity.TOP, true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be freed while the fragment object remains, for
        // example on the back stack.
        _binding = null
    }
}
