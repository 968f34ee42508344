/*
 * Builds the settings menu screen. It inflates the layout and wires each row either to push a
 * sub-screen through the shared MainViewModel or to open a web page. What is shown depends on test
 * mode, manual-backup mode, whether a NoDriveFragment is among the activity's fragments, and the
 * live drive state from PKDrive. Drive Overview and Restore check for DriveState.USB_READY when
 * tapped and also follow that state through an observer, while the system Back key is redirected
 * to bottom-navigation index 0.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSettingsBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

class SettingsFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity, so other fragments of the same activity that request
     * MainViewModel this way get this same instance; addFragment and removeCurrentFragment on it
     * change the visible screen.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()
    private var _binding: FragmentSettingsBinding? = null

    /**
     * Non-null accessor for _binding; reading it before onCreateView assigns _binding throws
     * NullPointerException through the !! operator.
     */
    private val binding get() = _binding!!

    /**
     * Declared var because onCreateView switches it to GONE when a NoDriveFragment is present.
     */
    override var bottomNavigationViewVisibility: BottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root view to
        // the container itself.
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)

        // The dev console row and its divider are made visible and clickable only in test mode;
        // otherwise they keep the visibility given in the layout.
        if (appIsInTestMode) {
            binding.horizontalLineBelowAdvancedOptions.visibility = View.VISIBLE
            binding.linearLayoutDevConsole.visibility = View.VISIBLE

            binding.linearLayoutDevConsole.setOnClickListener {
                mainViewModel.addFragment(DevConsoleFragment())
            }
        }

        with (requireActivity().supportFragmentManager) {
            // Looks through the fragments added to the activity's fragment manager, not this
            // fragment's child fragments.
            if ((fragments.any { it is NoDriveFragment })) {
                // A NoDriveFragment is present. Don't let the user
                // navigate the bottom navigation buttons
                bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

                // Show a simple header with just a Back button
                binding.constraintLayoutToolbar.visibility = View.VISIBLE
                // The large title gives way to the toolbar header, so only one title area shows.
                binding.textViewTitleLarge.visibility = View.GONE
            }
        }

        binding.textViewVersionNumber.text = requireActivity().getAppVersionInfo()

        binding.buttonBack.setOnClickListener {
            // The on-screen Back button goes through the view model, while the system Back key is
            // handled by the callback registered further down.
            mainViewModel.removeCurrentFragment()
        }
        binding.linearLayoutHelp.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }
        // The string resource is formatted with shortDriveName as its single argument.
        binding.textViewBuyDrive.text = getString(R.string.settings_buy_drive, shortDriveName)
        binding.linearLayoutBuyDrive.setOnClickListener {
            requireActivity().openWebPage(getString(R.string.url_additional_drive_special_offers))
        }
        binding.linearLayoutProductSelector.setOnClickListener {
            mainViewModel.addFragment(ProductSelectorFragment())
        }
        binding.linearLayoutAccount.setOnClickListener {
            mainViewModel.addFragment(ManageAccountFragment())
        }

        // In manual-backup mode no click listener is set and the drive-state observer returns
        // early, so the row stays hidden for the life of this view.
        if (App.isManualBackup) {
            // Hide the "Drive Overview" menu option
            binding.linearLayoutDriveOverview.visibility = View.GONE
            binding.horizontalLineBelowDriveOverview.visibility = View.GONE
        } else {
            binding.linearLayoutDriveOverview.setOnClickListener {
                // The state is read again at tap time; if nothing has been emitted yet, value is
                // null, which is not USB_READY, so the dialog is shown.
                if (PKDrive.instance.driveStateMediator.value == DriveState.USB_READY) {
                    mainViewModel.addFragment(DriveOverviewFragment())
                } else {
                    showAlertDialog {
                        setTitle("No drive detected")
                        setMessage("In order to use this option, a drive must be inserted.\n\nPlease ensure that a drive has been inserted and the app has finished recognizing it.")
                        positiveButton("OK") {}
                    }
                }
            }
        }

        if (App.isManualBackup) {
            // Hide the "Restore" menu option
            binding.linearLayoutRestore.visibility = View.GONE
            binding.horizontalLineBelowRestore.visibility = View.GONE
        } else {
            binding.linearLayoutRestore.setOnClickListener {
                if (PKDrive.instance.driveStateMediator.value == DriveState.USB_READY) {
                    // In test mode the confirmation dialog is skipped, along with the log message
                    // and the PhoneHomeData flag it records, and the same request call is made
                    // directly.
                    if (appIsInTestMode) {
                        (requireActivity() as MainActivity).requestPermissionsAndMaybeNavigate(409)
                    } else {
                        showConfirmRestoreAlertDialog()
                    }
                } else {
                    showAlertDialog {
                        setTitle("No drive detected")
                        setMessage("In order to perform a Restore, a drive must be inserted.\n\nPlease ensure that a drive has been inserted and the app has finished recognizing it.")
                        positiveButton("OK") {}
                    }
                }
            }
        }

        binding.linearLayoutAdvancedOptions.setOnClickListener {
            mainViewModel.addFragment(AdvancedOptionsFragment())
        }

        // Runs on the current value and on every later change. In manual-backup mode it leaves
        // Drive Overview and Restore hidden as set above; otherwise they are visible only when the
        // state is USB_READY. Tied to viewLifecycleOwner, so it stops when the
        // view is destroyed.
        PKDrive.instance.driveStateMediator.observe(viewLifecycleOwner) { driveState ->
            if (App.isManualBackup) return@observe
            binding.linearLayoutDriveOverview.visibility = if (driveState == DriveState.USB_READY) View.VISIBLE else View.GONE
            binding.horizontalLineBelowDriveOverview.visibility = if (driveState == DriveState.USB_READY) View.VISIBLE else View.GONE

            binding.linearLayoutRestore.visibility = if (driveState == DriveState.USB_READY) View.VISIBLE else View.GONE
            // Uses != with the branches swapped, which gives the same result as the three lines
            // above.
            binding.horizontalLineBelowRestore.visibility = if (driveState != DriveState.USB_READY) View.GONE else View.VISIBLE
        }

        // Enabled from the start and tied to viewLifecycleOwner, so while this view exists the
        // system Back key selects bottom-navigation index 0 instead of its default handling.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
            }
        })

        return binding.root
    }

    /**
     * The log entry and the is_restore_clicked flag are recorded before the dialog opens, so they
     * are set even when the user then chooses Back; only the positive button goes on to the
     * request call.
     */
    private fun showConfirmRestoreAlertDialog() {
        logMessage(TAG, "User tapped Restore")
        PhoneHomeData.instance.setBoolValue("is_restore_clicked", true)
        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            setMessage(getString(R.string.confirm_restore))
            positiveButton(getString(R.string.common_got_it)) {
                (activity as MainActivity).requestPermissionsAndMaybeNavigate(409)
            }
            // No action is passed for the negative button.
            negativeButton(getString(R.string.common_back))
        }
    }

}
