/*
 * Runs a settings screen where the user picks one of five reset kinds, confirms it through two
 * dialogs, and then runs it through a ResetTask while a progress overlay is shown. Each reset
 * button records a usage flag, stores its kind in resetType and calls promptReset. That check
 * needs a USB-ready drive except for a manual-backup reset. The name dialog starts the task with
 * the stored kind, and the task reports back through the ResetInterface callbacks, which show,
 * update and hide the overlay. resetType is shared state read at every step, so it must be set
 * before promptReset runs.
 */
package com.seltemex.picturekeeperlibrary.main.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.github.lzyzsd.circleprogress.DonutProgress
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.settings.models.ResetInterface
import com.seltemex.picturekeeperlibrary.main.settings.models.ResetTask
import com.seltemex.picturekeeperlibrary.main.settings.models.ResetType
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData

class ResetOptionsFragment : BaseFragment(), ResetInterface {

    /**
     * Holds the kind chosen by the last button press; both confirmation dialogs build their
     * messages from it, and startReset receives it when the user confirms.
     */
    var resetType = ResetType.RESET_FULL
    /**
     * The task is given this fragment as its ResetInterface listener, so the resetDid methods
     * below are the callbacks it drives.
     */
    val resetTask = ResetTask(this)

    /**
     * Assigned in initUI; cancelReset and the reset callbacks read it, so they must not run before
     * onViewCreated or the lateinit access throws.
     */
    private lateinit var constraintLayoutResetProgress : ConstraintLayout
    private lateinit var donutProgressReset : DonutProgress

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reset_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    private fun initUI(view: View) {
        view.findViewById<Button>(R.id.buttonBack).setOnClickListener { goBack() }
        view.findViewById<ImageButton>(R.id.imageButtonBack).setOnClickListener { goBack() }
        view.findViewById<Button>(R.id.buttonResetAllFilesAndRecords).setOnClickListener { resetAllClick() }
        view.findViewById<Button>(R.id.buttonResetAllRecords).setOnClickListener { resetRecordsClick() }
        view.findViewById<Button>(R.id.buttonResetFiles).setOnClickListener { resetFilesClick() }
        view.findViewById<Button>(R.id.buttonResetFactory).setOnClickListener { resetFactoryClick() }
        view.findViewById<Button>(R.id.buttonResetManualBackup).setOnClickListener { resetManualBackupClick() }

        // The manual-backup option appears only if prefs say the user backed up manually;
        // INVISIBLE hides it but keeps its space in the layout, unlike GONE.
        view.findViewById<LinearLayout>(R.id.linearLayoutManualBackupReset).also { linearLayoutManualBackup: LinearLayout ->
            linearLayoutManualBackup.visibility = if (prefs.didUserBackupManually) View.VISIBLE else View.INVISIBLE
        }

        view.findViewById<ConstraintLayout>(R.id.constraintLayoutResetProgress).also { layout: ConstraintLayout -> constraintLayoutResetProgress = layout }
        view.findViewById<DonutProgress>(R.id.circleProgressReset).also { donutProgress: DonutProgress -> donutProgressReset = donutProgress }
        view.findViewById<Button>(R.id.buttonCancelReset).setOnClickListener { cancelReset() }
    }

    private fun resetAllClick() {
        // The flag is set on the button press, before any confirmation, so it is recorded even if
        // the user later cancels.
        PhoneHomeData.getInstance().setBoolValue("is_reset_clicked", true)
        resetType = ResetType.RESET_FULL
        promptReset()
    }

    private fun resetRecordsClick () {
        PhoneHomeData.getInstance().setBoolValue("is_reset_clicked", true)
        resetType = ResetType.RESET_RECORDS
        promptReset()
    }

    private fun resetFilesClick () {
        PhoneHomeData.getInstance().setBoolValue("is_reset_clicked", true)
        resetType = ResetType.RESET_FILES
        promptReset()
    }

    private fun resetFactoryClick() {
        PhoneHomeData.getInstance().setBoolValue("is_reset_clicked", true)
        resetType = ResetType.RESET_FACTORY
        promptReset()
    }

    private fun resetManualBackupClick() {
        PhoneHomeData.getInstance().setBoolValue("is_reset_clicked", true)
        resetType = ResetType.RESET_MANUAL
        promptReset()
    }

    private fun promptReset() {
        // Manual-backup resets skip the drive check; every other kind shows an error and stops
        // here unless driveState is USB_READY.
        if (PKC_Drive.instance.driveState != DriveState.USB_READY && !(resetType == ResetType.RESET_MANUAL)) {
            showAlertDialog { builder ->
                with(builder) {
                    setTitle(getString(R.string.common_error))
                    setMessage("No drive connected.")
                    positiveButton(builder, getString(R.string.common_ok)) { }
                }
            }
        } else {
            // The when is used as an expression, so it must cover every ResetType; a new kind
            // needs a message here and in promptEnterNameReset.
            val message = when (resetType) {
                ResetType.RESET_FULL -> getString(R.string.reset_options_confirm_all_message_1)
                ResetType.RESET_FILES -> getString(R.string.reset_options_confirm_files_message_1)
                ResetType.RESET_FACTORY -> getString(R.string.reset_options_confirm_factory_message_1)
                ResetType.RESET_MANUAL -> getString(R.string.reset_options_confirm_manual_backup_message_1)
                ResetType.RESET_RECORDS -> getString(R.string.reset_options_confirm_records_message_1)
            }

            showAlertDialog { builder ->
                with(builder) {
                    setTitle(getString(R.string.common_attention))
                    setMessage(message)
                    // Continue leads to the name-entry dialog; Cancel ends the flow with nothing
                    // changed.
                    positiveButton(builder, "Continue") { promptEnterNameReset() }
                    negativeButton(builder, getString(R.string.common_cancel))
                }
            }
        }
    }

    // Second confirmation: the user must type a name before the reset starts
    internal fun promptEnterNameReset() {
        val message = when (resetType) {
            ResetType.RESET_FULL -> getString(R.string.reset_options_confirm_all_message_2)
            ResetType.RESET_FILES -> getString(R.string.reset_options_confirm_files_message_2)
            ResetType.RESET_FACTORY -> getString(R.string.reset_options_confirm_factory_message_2)
            ResetType.RESET_MANUAL -> getString(R.string.reset_options_confirm_manual_backup_message_2)
            ResetType.RESET_RECORDS -> getString(R.string.reset_options_confirm_records_message_2)
        }

        showAlertDialog { builder ->
            with(builder) {
                setTitle(getString(R.string.common_attention))
                setMessage(message)
                val inputName = EditText(builder.context)
                inputName.hint = "Name"
                setView(inputName)
                positiveButton(builder, "Continue") {
                    // Any non-empty text is accepted and is not compared with anything: "a" starts
                    // the reset, while an empty field shows the error dialog and ends the flow, so
                    // the user must press a reset button again.
                    if (inputName.text.isNotEmpty()) {
                        resetTask.startReset(resetType)
                    }
                    else {
                        showAlertDialog { errorBuilder ->
                            with(errorBuilder) {
                                setTitle(getString(R.string.common_error))
                                setMessage("Please enter your name to confirm reset.")
                                positiveButton(errorBuilder, getString(R.string.common_ok))
                            }
                        }
                    }
                }
                negativeButton(builder, getString(R.string.common_cancel))
            }
        }
    }

    private fun cancelReset() {
        // The overlay is hidden right away instead of waiting for resetDidCancel.
        resetTask.cancel()
        constraintLayoutResetProgress.visibility = View.GONE
    }

    override fun resetDidStart() {
        requireView().findViewById<DonutProgress>(R.id.circleProgressReset).also { progressView: DonutProgress ->
            progressView.progress = 0f
            // Shows the label as "0%" and clears the previous run's value before the overlay
            // becomes visible.
            progressView.setText("${0.toInt()}%")
        }
        constraintLayoutResetProgress.visibility = View.VISIBLE
    }

    override fun resetDidProgress(progress: Float) {
        // progress is a fraction from 0 to 1; for example 0.425 becomes 42.5, which is drawn as
        // 42.5 but labelled "42%" because toInt truncates.
        val percentage = 100 * progress
        requireView().findViewById<DonutProgress>(R.id.circleProgressReset).also { progressView: DonutProgress ->
            progressView.progress = percentage
            progressView.setText("${percentage.toInt()}%")
        }
    }

    override fun resetDidCancel() {
        // The file system is restarted after both a cancelled and a completed reset.
        PKC_FileSystem.restart()
        constraintLayoutResetProgress.visibility = View.GONE
    }

    override fun resetDidComplete() {
        PKC_FileSystem.restart()

        // The success flag is only set on this completion path, never on cancel.
        PhoneHomeData.getInstance().setBoolValue("is_drive_reset_successful", true)

        constraintLayoutResetProgress.visibility = View.GONE
        // The overlay is hidden before the success dialog, so the dialog is not shown over the
        // progress view.
        showAlertDialog { builder ->
            builder.setTitle(getString(R.string.common_attention))
            builder.setMessage(getString(R.string.reset_options_success))
            positiveButton(builder, getString(R.string.common_dismiss))
        }
    }
}
