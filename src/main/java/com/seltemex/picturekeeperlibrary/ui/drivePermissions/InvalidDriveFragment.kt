/*
 * Inflates a static screen whose texts are filled from format strings with the app and drive
 * names. It wires three buttons: retry asks PKDrive for the attached USB device again, help hands
 * a DriveHelpFragment to MainViewModel.addFragment, and the shop button opens a web page whose
 * address comes from the resources. The screen holds no state beyond its binding.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentInvalidDriveBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.noDrive.DriveHelpFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo
import com.seltemex.picturekeeperlibrary.utils.getCopyrightInfoOrDriveStateInfo
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.longAppName
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

/**
 * The home tab while the attached drive failed the official-drive check (DriveState.USB_INVALID):
 * the app works only with its own drives. The user can check the drive again once another one is
 * plugged in, read the drive help, or open the shop to get an official drive.
 */
class InvalidDriveFragment : BaseFragment() {

    private var _binding: FragmentInvalidDriveBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Kept visible, since this screen stands in for the home tab.
     */
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentInvalidDriveBinding.inflate(inflater, container, false)

        // Logged each time the view is created, so it appears again after every return to this
        // tab.
        logMessage(TAG, "Showing invalid drive screen")

        binding.textViewTitle.text = getString(R.string.invalid_drive_title, shortDriveName)
        binding.textViewMessage.text = getString(R.string.invalid_drive_message, longAppName, shortDriveName)
        binding.buttonGetDrive.text = getString(R.string.settings_buy_drive, shortDriveName)

        // Checking again reads the attached device anew: an official drive moves on to mounting,
        // and another unofficial one leaves this screen in place.
        binding.buttonRetry.setOnClickListener { PKDrive.instance.getConnectedUsbDevice() }
        binding.buttonDriveHelp.setOnClickListener { mainViewModel.addFragment(DriveHelpFragment()) }
        binding.buttonGetDrive.setOnClickListener {
            // requireActivity throws if the fragment is no longer attached when the button is
            // pressed.
            openWebPage(requireActivity(), getString(R.string.url_additional_drive_special_offers))
        }

        binding.textViewVersion.text = getAppVersionInfo(requireActivity())
        binding.textViewCopyright.text = getCopyrightInfoOrDriveStateInfo(requireActivity())

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references when the view goes.
        _binding = null
    }
}
