/*
 * Builds the advanced settings screen, where the user toggles clone backup, the alternate file
 * picker and manual backup mode, and opens the reset options. Each switch is first set from the
 * stored preference or App flag, and only then gets a listener that writes changes back. Turning
 * manual backup mode on or off asks the user to confirm, then restarts the activity. Whether Reset
 * is shown and allowed follows one rule: the drive must be USB_READY, or manual backup mode must
 * be on. That rule is applied both by the drive-state observer and by the click handler.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentAdvancedOptionsBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetOptionsFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

class AdvancedOptionsFragment: BaseFragment() {
    private var _binding: FragmentAdvancedOptionsBinding? = null
    /**
     * Valid only between inflation in onCreateView and the end of the view's life; reading it
     * outside that window throws.
     */
    private val binding: FragmentAdvancedOptionsBinding
        get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.UNCHANGED

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the fragment returns the root view itself.
        _binding = FragmentAdvancedOptionsBinding.inflate(inflater, container, false)

        /** Populate "Reset" label and description */
        binding.textViewResetTitle.text = if (App.isManualBackup) "Reset" else "Reset Drive"
        binding.textViewResetSubtitle.text = if (App.isManualBackup) "Remove files and data"
                                             else "Remove files and data from your drive"

        /** Handle click listener for back button */
        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }

        /** Handle clone backup switch */
        binding.switchCloneBackup.isChecked = prefs.isCloneBackupEnabled
        // Lets a tap anywhere on the row toggle the switch, not just a tap on the switch itself.
        binding.constraintLayoutCloneBackup.setOnClickListener { binding.switchCloneBackup.performClick() }
        // Shows the stored state at once instead of animating from the default position.
        binding.switchCloneBackup.jumpDrawablesToCurrentState()
        // The preference is written only when the change arrives while the switch reports pressed,
        // so setting isChecked in code is not saved again.
        binding.switchCloneBackup.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed) {
                prefs.isCloneBackupEnabled = isChecked
                logMessage(this.TAG, "User ${ if (prefs.isCloneBackupEnabled) "enabled" else "disabled" } clone backup")
            }
        }

        /** Handle advanced file picker switch */
        binding.switchAlternateFilePicker.isChecked = prefs.isAlternateFilePickerEnabled
        binding.constraintLayoutAlternateFilePicker.setOnClickListener { binding.switchAlternateFilePicker.performClick() }
        binding.switchAlternateFilePicker.jumpDrawablesToCurrentState()
        binding.switchAlternateFilePicker.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed) {
                prefs.isAlternateFilePickerEnabled = isChecked
                logMessage(this.TAG, "User ${ if (prefs.isAlternateFilePickerEnabled) "enabled" else "disabled" } advanced file picker")
            }
        }

        /** Handle manual backup mode functionality */
        if (prefs.userSelectedProduct in listOf(Prefs.UserSelectedProduct.PK_PRO_SSD,
                                                Prefs.UserSelectedProduct.UB_SSD)) {
            // Manual backup mode is offered only for the two listed products; its divider is shown
            // or hidden together with it.
            binding.constraintLayoutManualBackupMode.visibility = View.VISIBLE
            binding.horizontalLineBelowAlternateFileViewer.visibility = View.VISIBLE
        } else {
            binding.constraintLayoutManualBackupMode.visibility = View.GONE
            binding.horizontalLineBelowAlternateFileViewer.visibility = View.GONE
        }
        binding.switchManualBackupMode.isChecked = App.isManualBackup
        binding.constraintLayoutManualBackupMode.setOnClickListener { binding.switchManualBackupMode.performClick() }
        binding.switchManualBackupMode.jumpDrawablesToCurrentState()
        binding.switchManualBackupMode.setOnCheckedChangeListener { switch, isChecked ->
            if (switch.isPressed) {
                // Nothing is saved when the switch flips; the new value is applied only when the
                // confirmation dialog is dismissed.
                showAlertDialog {
                    setTitle("App will restart")
                    setMessage("The app will restart automatically in order for this change to take effect.")
                    positiveButton("Understood")
                    setOnDismissListener {
                        // The App flag and the preference are both written before recreate() is
                        // requested, so the two stay in step when the mode changes.
                        App.isManualBackup = isChecked
                        prefs.performBackupsManually = isChecked
                        logMessage(this.TAG, "User ${ if (App.isManualBackup) "enabled" else "disabled" } manual backup mode")
                        (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                        (requireActivity() as MainActivity).recreate()
                        // Runs after recreate() is requested, with the activity this fragment is
                        // currently attached to.
                        PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
                    }
                }
            }
        }

        /** Handle click listener for "Reset" option */
        binding.constraintLayoutReset.setOnClickListener {
            // Example: with manual mode off and the drive in any state other than USB_READY, the
            // user sees a warning instead of the reset options.
            if (PKDrive.instance.driveStateMediator.value != DriveState.USB_READY && !App.isManualBackup) {
                showAlertDialog {
                    setTitle("No drive detected")
                    setMessage(
                        "In order to perform a Reset, a drive must be inserted.\n\nPlease ensure that a drive has been " +
                        "inserted and the app has finished recognizing it."
                    )
                    positiveButton("OK") { }
                }
            } else {
                mainViewModel.addFragment(ResetOptionsFragment())
            }
        }

        /** Handle "Reset" option visibility from the drive state */
        val driveStateLiveData = PKDrive.instance.driveStateMediator
        // Tied to the view lifecycle, so updates stop when the view is destroyed. The rule is the
        // same as in the click handler: hidden only when no drive is ready and manual mode is off.
        driveStateLiveData.observe(viewLifecycleOwner) { driveState ->
            binding.constraintLayoutReset.visibility =
                if (driveState != DriveState.USB_READY && !App.isManualBackup) View.GONE else View.VISIBLE
            binding.horizontalLineBelowManualBackupMode.visibility =
                if (driveState != DriveState.USB_READY && !App.isManualBackup) View.GONE else View.VISIBLE
        }

        return binding.root
    }
}
