/*
 * A button sets resetType through resetClicked. promptReset then checks the drive and shows the
 * first warning, and promptEnterNameReset asks for a name before it creates a ResetManager and
 * starts it. That manager calls back through the ResetInterface methods, which show, update and
 * hide the progress panel and reload the drive state. resetType must hold the chosen type until
 * those callbacks end, since reloadDriveAfterReset reads it. resetManager is kept only so the
 * cancel button can reach a running reset, and because callbacks can arrive after the view is
 * gone, each one checks _binding first.
 */
package com.seltemex.picturekeeperlibrary.ui.settings.reset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentResetOptionsBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.ResetInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData

/**
 * Deletes backups: the files and records of this device on the drive, only the records, only the
 * files, everything the app keeps on the drive (factory), or the uploads of a manual backup. Each
 * reset is confirmed twice, the second time by typing a name, and runs through ResetManager while
 * this screen shows its progress and a cancel button.
 */
class ResetOptionsFragment : BaseFragment(), ResetInterface {

    private var _binding: FragmentResetOptionsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws,
     * which is why the callbacks test _binding instead.
     */
    private val binding get() = _binding!!

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
    /**
     * Scoped to the activity, so this is the same MainViewModel that the activity and its other
     * fragments get.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Also read by both dialogs and by reloadDriveAfterReset after the reset ends, so it must stay
     * the type that was started.
     */
    var resetType = ResetType.ALL_FILES_AND_BACKUP_RECORDS
    /**
     * Null while no reset runs; set when one starts and cleared on cancel or completion.
     */
    private var resetManager: ResetManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentResetOptionsBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }
        // All five buttons take the same path and differ only in the type they pass.
        binding.buttonResetAllFilesAndRecords.setOnClickListener { resetClicked(ResetType.ALL_FILES_AND_BACKUP_RECORDS) }
        binding.buttonResetAllRecords.setOnClickListener { resetClicked(ResetType.BACKUP_RECORDS) }
        binding.buttonResetFiles.setOnClickListener { resetClicked(ResetType.FILES) }
        binding.buttonResetFactory.setOnClickListener { resetClicked(ResetType.FACTORY) }
        binding.buttonResetManualBackup.setOnClickListener { resetClicked(ResetType.MANUAL) }

        // Drive resets need the drive, so they show in USB mode; manual backup mode resets the
        // uploads kept on the server.
        binding.linearLayoutDriveReset.visibility = if (App.isManualBackup) View.GONE else View.VISIBLE
        binding.linearLayoutManualBackupReset.visibility = if (App.isManualBackup) View.VISIBLE else View.GONE

        binding.buttonCancelReset.setOnClickListener { cancelReset() }

        return binding.root
    }

    private fun resetClicked(type: ResetType) {
        // Each option records the same flag before prompting.
        PhoneHomeData.instance.setBoolValue("is_reset_clicked", true)
        // Set before prompting because both dialogs build their messages from this field.
        resetType = type
        promptReset()
    }

    private fun promptReset() {
        // A manual backup reset needs no drive; every other type stops here without a ready drive.
        if (PKDrive.instance.driveStateMediator.value != DriveState.USB_READY && resetType != ResetType.MANUAL) {
            showAlertDialog {
                setTitle(getString(R.string.common_error))
                setMessage(getString(R.string.reset_options_no_drive))
                positiveButton(getString(R.string.common_ok))
            }
            return
        }

        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            setMessage(getString(when (resetType) {
                ResetType.ALL_FILES_AND_BACKUP_RECORDS -> R.string.reset_options_confirm_all_message_1
                ResetType.BACKUP_RECORDS -> R.string.reset_options_confirm_records_message_1
                ResetType.FILES -> R.string.reset_options_confirm_files_message_1
                ResetType.FACTORY -> R.string.reset_options_confirm_factory_message_1
                ResetType.MANUAL -> R.string.reset_options_confirm_manual_backup_message_1
            }))
            // Continuing opens the second, name-entry dialog; cancelling ends the flow without
            // starting a reset.
            positiveButton(getString(R.string.reset_options_continue)) { promptEnterNameReset() }
            negativeButton(getString(R.string.reset_options_cancel))
        }
    }

    /** The second confirmation: the reset starts only once a name has been typed. */
    private fun promptEnterNameReset() {
        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            setMessage(getString(when (resetType) {
                ResetType.ALL_FILES_AND_BACKUP_RECORDS -> R.string.reset_options_confirm_all_message_2
                ResetType.BACKUP_RECORDS -> R.string.reset_options_confirm_records_message_2
                ResetType.FILES -> R.string.reset_options_confirm_files_message_2
                ResetType.FACTORY -> R.string.reset_options_confirm_factory_message_2
                ResetType.MANUAL -> R.string.reset_options_confirm_manual_backup_message_2
            }))
            // Built in code and set as the dialog's view; its text is read only when Continue is
            // pressed.
            val inputName = EditText(context)
            inputName.hint = getString(R.string.reset_options_name_hint)
            setView(inputName)
            positiveButton(getString(R.string.reset_options_continue)) {
                // Any non-empty text starts the reset; empty text shows an error and starts
                // nothing.
                if (inputName.text.isNotEmpty()) {
                    // Keeping the manager lets cancelReset reach it while the reset runs.
                    resetManager = ResetManager(this@ResetOptionsFragment, requireActivity() as BaseActivity, this@ResetOptionsFragment).apply {
                        startReset(resetType)
                    }
                } else {
                    showAlertDialog {
                        setTitle(getString(R.string.common_error))
                        setMessage(getString(R.string.reset_options_name_missing))
                        positiveButton(getString(R.string.common_ok))
                    }
                }
            }
            negativeButton(getString(R.string.reset_options_cancel))
        }
    }

    private fun cancelReset() {
        // With no reset running this does nothing; clearing the field lets the next confirmed
        // reset create a fresh manager.
        resetManager?.resetCancelled()
        resetManager = null
    }

    private fun showResetProgress(progress: Float) {
        // progress is a fraction from 0 to 1, shown as a whole percentage.
        val percentage = (progress * 100).toInt()
        binding.progressBarReset.progress = percentage
        binding.textViewResetProgress.text = getString(R.string.reset_options_progress, percentage)
        binding.linearLayoutResetProgress.visibility = View.VISIBLE
    }

    /** The drive's files changed under the app, so its state and folder listing are read again. */
    private fun reloadDriveAfterReset() {
        // A manual reset touches only the server, so the drive state isn't reloaded; outside
        // MainActivity, or when detached, nothing is reloaded either.
        if (resetType != ResetType.MANUAL) {
            (activity as? MainActivity)?.let { PKDrive.instance.resetDriveStateAfterMajorChange(it) }
        }
    }

    override fun resetStarted() {
        // After onDestroyView there is no panel to update, so the callback is dropped.
        if (_binding == null) return
        showResetProgress(0f)
    }

    override fun resetProgressed(progress: Float) {
        if (_binding == null) return
        showResetProgress(progress)
    }

    override fun resetCanceled() {
        if (_binding == null) return
        binding.linearLayoutResetProgress.visibility = View.GONE
        // The drive is reloaded just as it is after a completed reset.
        reloadDriveAfterReset()
    }

    override fun resetCompleted() {
        // Cleared before the view check, so the manager is dropped even when the screen is gone.
        resetManager = null
        if (_binding == null) return
        binding.linearLayoutResetProgress.visibility = View.GONE
        reloadDriveAfterReset()
        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            setMessage(getString(R.string.reset_options_success))
            positiveButton(getString(R.string.reset_options_dismiss))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be freed while the fragment lives on; the
        // callbacks then see null.
        _binding = null
    }
}
