package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupIntroBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo
import com.seltemex.picturekeeperlibrary.utils.getCopyrightInfoOrDriveStateInfo
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class ManualBackupIntroFragment : BaseFragment() {
    private var _binding: FragmentManualBackupIntroBinding? = null
    /**
     * Throws if read while _binding is null, so it is only usable after onCreateView assigns it.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so this fragment and the others in the flow send navigation
     * requests to the same MainViewModel.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws if the fragment is attached to any activity other than MainActivity.
        val activity = requireActivity() as MainActivity
        activity.setBottomNavigationViewVisibility(View.VISIBLE)

        logMessage(TAG, "Showing manual backup navigation flow.")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentManualBackupIntroBinding.inflate(inflater, container, false)

        // Record the fact that this is an OTG-incompatible phone.
        PhoneHomeData.instance.setBoolValue("is_otg_incompatible", true)

        binding.buttonLetsGetStarted.setOnClickListener {
            // Clicking does not navigate by itself; closing the dialog without Proceed leaves the
            // user on this screen.
            showAlertDialog {
                setTitle("About Manual Backups")
                setMessage(
                    "Use of a Windows or Mac computer " +
                            "and an internet connection are required for Manual Backup."
                )
                positiveButton("Proceed") {
                    // Replacing this screen means Back does not return to this intro screen.
                    mainViewModel.replaceCurrentFragment(ManualBackupHomeFragment())
                }
            }
        }

        binding.textViewVersion.text = getAppVersionInfo(requireActivity())
        binding.textViewCopyright.text = getCopyrightInfoOrDriveStateInfo(requireActivity())

        return binding.root
    }
}
