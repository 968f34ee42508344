/*
 * Settings screen that binds four switches to stored preferences and shows the reset and
 * manual-backup rows depending on drive state and earlier user actions. initUI reads each
 * preference into its switch and adds a listener that writes the new value back only for user
 * taps. Turning SAF or the alternate file viewer on or off also rebuilds the drive's file system,
 * and the viewer toggle clears Glide's caches as well. The reset row's visibility is recomputed
 * whenever the drive connects or disconnects, the fragment becomes visible, or it resumes. The
 * switch fields are filled in initUI, so those callbacks depend on onViewCreated having run first.
 */
package com.seltemex.picturekeeperlibrary.main.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch

import com.bumptech.glide.Glide
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.settings.manualBackup.ManualBackupStep1Fragment
import com.seltemex.picturekeeperlibrary.utils.Constants
import com.seltemex.picturekeeperlibrary.utils.LogTools.Companion.logMessage
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.TAG

import kotlinx.android.synthetic.main.fragment_advanced_options.view.*
import org.jetbrains.anko.doAsync

class AdvancedOptionsFragment : BaseFragment() {

    /**
     * These lateinit views are assigned in initUI. Reading them in the drive or visibility
     * callbacks before onViewCreated would throw UninitializedPropertyAccessException.
     */
    private lateinit var linearLayoutReset: LinearLayout
    private lateinit var switchCloneBackup: Switch
    private lateinit var switchSaf: Switch
    private lateinit var switchNanoHttp: Switch
    private lateinit var switchAdvancedPhotoPicker: Switch

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_advanced_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    private fun initUI(view: View) {
        view.apply {
            buttonBack.setOnClickListener { goBack() }
            imageButtonBack.setOnClickListener { goBack() }
        }

        switchSaf = view.switchSAF
        switchSaf.isChecked = prefs.isSAFEnabled
        // The isPressed check lets only user taps change preferences. When onResume or
        // didBecomeVisible sets isChecked from code, this listener still fires, but the preference
        // is left alone.
        switchSaf.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // Turning SAF on when the default backup type is OTG shows a dialog and flips the
                // switch back off. The preference is not written in that case.
                if(prefs.defaultSupportedBackupType == Constants.DefaultSupportedBackupType.OTG && switchSaf.isChecked) {
                    showAlertDialog {
                        setTitle(getString(R.string.common_attention))
                        setMessage("Your Android does not support SAF backup.")
                        positiveButton(getString(R.string.common_ok))
                        switchSaf.isChecked = false
                    }
                    return@setOnCheckedChangeListener
                }
                prefs.isSAFEnabled = isChecked
                logMessage(TAG, "User ${if(prefs.isSAFEnabled) "enabled" else "disabled"} saf backup")
                // The old file system is reset before setupDevice runs, so the drive builds a new
                // file system object for the new SAF mode.
                PKC_FileSystem.reset()
                PKC_Drive.getInstance().setupDevice() //Reset the drive to create new file system object
            }

        }


        switchNanoHttp = view.switchNanoHttp
        switchNanoHttp.isChecked = prefs.useAsyncHttpServer
        switchNanoHttp.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                prefs.useAsyncHttpServer = isChecked
                logMessage(TAG, "User ${if(prefs.useAsyncHttpServer) "enabled" else "disabled"} alternate file viewer")
                PKC_FileSystem.reset()
                PKC_Drive.getInstance().setupDevice()

                // Glide requires clearDiskCache to run on a background thread and clearMemory to
                // run on the main thread, which is why the two calls are split.
                doAsync {
                    Glide.get(context!!).clearDiskCache()
                }
                Glide.get(context!!).clearMemory()
            }
        }

        switchCloneBackup = view.switchCloneBackup
        switchCloneBackup.isChecked = prefs.isCloneBackupEnabled
        switchCloneBackup.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                PhoneHomeData.getInstance().setBoolValue("is_full_backup_enabled", prefs.isContactBackupEnabled) // for usage tracking

                if(isChecked) {
                    prefs.isCloneBackupEnabled = true
                    logMessage(TAG, "User ${if(prefs.isCloneBackupEnabled) "enabled" else "disabled"} clone backup")
                } else {
                    prefs.isCloneBackupEnabled = false
                    logMessage(TAG, "User ${if(prefs.isCloneBackupEnabled) "enabled" else "disabled"} clone backup")
                }
            }
        }

        switchAdvancedPhotoPicker = view.switchAdvancedPhotoPicker
        switchAdvancedPhotoPicker.isChecked = prefs.isAdvancedPhotoPickerEnabled
        switchAdvancedPhotoPicker.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                prefs.isAdvancedPhotoPickerEnabled = isChecked
                logMessage(TAG, "User ${if(prefs.isAdvancedPhotoPickerEnabled) "enabled" else "disabled"} advanced file picker")
            }
        }

        linearLayoutReset = view.linearLayoutReset
        // This row is shown or hidden only here in initUI. Toggling SAF on this screen does not
        // change the row until the view is created again.
        view.linearLayoutNanoHttp.visibility = if(prefs.isSAFEnabled) View.GONE else View.VISIBLE
        // The manual backup entry is shown only while no drive has ever been detected.
        view.linearLayoutManualBackup.visibility = if(!prefs.wasDriveDetected) View.VISIBLE else View.GONE

        view.buttonReset.setOnClickListener { resetClick() }
        view.imageButtonReset.setOnClickListener { resetClick() }

        view.buttonManualBackup.setOnClickListener { manualBackupClick() }
        view.imageButtonManualBackup.setOnClickListener { manualBackupClick() }

        updateResetVisibility()
    }

    private fun resetClick() {
        (activity as MainActivity).addFragment(ResetOptionsFragment(), "resetOptionsFragment", false)
    }

    /**
     * The click is recorded for usage tracking before the confirmation dialog opens. Only Continue
     * moves on to the first manual backup step.
     */
    private fun manualBackupClick() {
        PhoneHomeData.getInstance().setBoolValue("is_restore_clicked", true)
        showAlertDialog {
            setTitle(getString(R.string.advanced_options_manual_backup))
            setMessage(getString(R.string.advanced_options_manual_backup_confirmation))
            positiveButton(getString(R.string.common_continue)) {
                (activity as MainActivity).addFragment(ManualBackupStep1Fragment(), "ManualBackupStep1Fragment", true) }
            negativeButton(getString(R.string.common_cancel))
        }
    }

    override fun driveDidDisconnect() {
        super.driveDidDisconnect()
        updateResetVisibility()
    }

    override fun driveIsReady() {
        super.driveIsReady()
        updateResetVisibility()
    }

    /**
     * Other screens can change these preferences, so the switches are refreshed from prefs here.
     * Because the isPressed guard blocks these code-driven changes, nothing is written back. The
     * advanced photo picker switch is not refreshed.
     */
    override fun didBecomeVisible() {
        super.didBecomeVisible()
        updateResetVisibility()

        switchCloneBackup.isChecked = prefs.isCloneBackupEnabled
        switchSaf.isChecked = prefs.isSAFEnabled
        switchNanoHttp.isChecked = prefs.useAsyncHttpServer
    }

    /**
     * Repeats the same refresh when the fragment resumes, so the screen matches prefs after
     * returning from another activity.
     */
    override fun onResume() {
        super.onResume()

        updateResetVisibility()

        switchCloneBackup.isChecked = prefs.isCloneBackupEnabled
        switchSaf.isChecked = prefs.isSAFEnabled
        switchNanoHttp.isChecked = prefs.useAsyncHttpServer
    }

    private fun updateResetVisibility() {
        // The reset row is visible when the drive reports USB_READY or the user has already run a
        // manual backup. For example, with the drive disconnected and didUserBackupManually set to
        // true, the row stays visible.
        linearLayoutReset.visibility = if(PKC_Drive.getInstance().driveState == DriveState.USB_READY ||  prefs.didUserBackupManually) View.VISIBLE else View.GONE
    }


}
