/*
 * Shows the outcome of a finished backup and then clears the shared backup state. The fields copy
 * the status and the copied and to-copy counts from BackupData when the fragment is built.
 * onCreateView saves drive metadata, notifies the device after a manual backup, wires the buttons
 * and the eject banner, and observes the drive state. It then calls displayBackupResults before
 * resetBackupData, so the screen and logs see the values from before the reset.
 * displayBackupResults judges success from the counts alone, picks the texts and images, and maps
 * the end status to an error line; the low-storage case builds a clickable link through
 * showLowDriveStorageAlert.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentBackupCompleteBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.fetchEjectionInstructionsFragmentToShow
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import org.json.JSONException
import org.json.JSONObject

class BackupCompleteFragment : BaseFragment() {

    private var _binding: FragmentBackupCompleteBinding? = null
    /**
     * Throws while _binding is null, so use it only after onCreateView has assigned it.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so this is the same MainViewModel instance the activity's other
     * fragments get.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    // Results of the finished backup, captured when the fragment is created.
    private var backupStatusAtEndOfBackup = BackupData.instance.backupStatus
    /**
     * get() reads each counter once, at construction, so later changes to BackupData do not reach
     * these fields, including the reset at the end of onCreateView.
     */
    private var assetsCopied = BackupData.instance.assetsCopied.get()
    private var assetsToCopy = BackupData.instance.assetsToCopy.get()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBackupCompleteBinding.inflate(inflater, container, false)

        binding.buttonViewFilesOnDrive.setOnClickListener {
            // Records the click for phone-home data, then switches the bottom navigation to index
            // 2; the cast requires the host activity to be MainActivity.
            PhoneHomeData.instance.setBoolValue("is_view_files_clicked", true)
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
        }

        binding.buttonGoHome.setOnClickListener { goHomeClicked() }

        // Final save of the concatenated csv and the rescan paths to the drive.
        if (PKDrive.instance.isDriveConnected) {
            // Skipped entirely when no drive is connected.
            DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
            DriveData.instance.writeRescanPathsToSyncFile()
        }

        // For manual backups the view-files button is hidden, and a push is sent only if a
        // OneSignal id is stored; an empty id skips it.
        if (App.isManualBackup) {
            binding.buttonViewFilesOnDrive.visibility = View.GONE
            // Notify this device that the backup is complete
            try {
                if (prefs.oneSignalId.isNotEmpty()) {
                    // The payload uses single quotes, which the org.json parser accepts. A
                    // malformed string throws JSONException, which the catch below only logs. The
                    // null second argument means no response handler.
                    OneSignal.postNotification(
                        JSONObject("{'contents': {'en':'Backup Complete!'}, 'include_player_ids': ['" + prefs.oneSignalId + "']}"),
                        null
                    )
                }
            } catch (e: JSONException) {
                logMessage(TAG, e.stackTraceToString())
            }
        }

        // Hide the ejection banner and its drop shadow on Chromebooks.
        binding.constraintLayoutEjectBanner.visibility = if (isChromeOS()) View.GONE else View.VISIBLE
        binding.dropShadowTop.visibility = if (isChromeOS()) View.GONE else View.VISIBLE

        binding.constraintLayoutEjectBanner.setOnClickListener {
            // Show the ejection instructions


            mainViewModel.addFragment(
                requireActivity().fetchEjectionInstructionsFragmentToShow()
            )
        }

        // Hide the drive-related views once the drive is no longer ready
        val driveStateMediator = PKDrive.instance.getDriveStateMediator()
        // Tied to the view lifecycle, so updates stop when the view is destroyed. Any state other
        // than USB_READY hides the banner, its shadow and the view-files button, and nothing here
        // shows them again if the state returns to USB_READY.
        driveStateMediator.observe(viewLifecycleOwner) {
            if (it != DriveState.USB_READY) {
                binding.constraintLayoutEjectBanner.visibility = View.GONE
                binding.dropShadowTop.visibility = View.GONE
                binding.buttonViewFilesOnDrive.visibility = View.GONE
            }
        }

        // Must run before resetBackupData, because it reads DriveData counts and logs values that
        // belong to the backup just finished.
        displayBackupResults()
        BackupData.instance.resetBackupData()
        return binding.root
    }

    private fun displayBackupResults() {
        // Success depends only on the counts, not the status. For example, 5 of 5 is success, 4 of
        // 5 is failure, and 0 of 0 also counts as success.
        val backupIsConsideredSuccessful = (assetsCopied == assetsToCopy)

        // Only rate app on success with at least 1 file saved
        App.shouldShowRating = (backupIsConsideredSuccessful && assetsCopied > 0)
        // With nothing to copy, the all-caught-up text wins. Otherwise, manual-backup texts omit
        // the drive name. Singular wording is chosen only when exactly one asset was copied: 1 of
        // 3 is singular, 0 of 3 is plural.
        val messageToDisplay =
        if (assetsToCopy == 0)
            getString(R.string.backup_complete_all_caught_up, shortDriveName)
        else if (App.isManualBackup)
            if (assetsCopied == 1) getString(R.string.backup_complete_files_copied_manual_backup_singular, assetsCopied, assetsToCopy)
            else getString(R.string.backup_complete_files_copied_manual_backup_plural, assetsCopied, assetsToCopy)
        else if (assetsCopied == 1)
            getString(R.string.backup_complete_files_copied_singular, assetsCopied, assetsToCopy, shortDriveName)
        else
            getString(R.string.backup_complete_files_copied_plural, assetsCopied, assetsToCopy, shortDriveName)
        binding.textViewBackupCompleteMessage.text = messageToDisplay

        val titleToDisplay = if (backupIsConsideredSuccessful) getString(R.string.backup_complete_success)
        else getString(R.string.backup_complete_failure)
        binding.textViewBackupCompleteTitle.text = titleToDisplay

        // The icon and the overlay follow the same success flag as the title.
        binding.imageViewStatusIcon.setImageResource(if (backupIsConsideredSuccessful) R.drawable.success_icon else R.drawable.error_icon)

        binding.imageViewOverlay.setImageResource(
            if (backupIsConsideredSuccessful) R.drawable.background_green_overlay
            else R.drawable.background_white_overlay
        )

        // Log values before resetBackupData() is called
        if (backupIsConsideredSuccessful) {
            PhoneHomeData.instance.setBoolValue("is_backup_complete", true)
        }

        if (PKDrive.instance.isDriveConnected) {
            PhoneHomeData.instance.logDriveData()
        }

        // Uses the status captured at construction and is chosen apart from the count-based title,
        // so the error line and the title can disagree. Statuses not listed here leave the error
        // text untouched.
        when (backupStatusAtEndOfBackup) {
            BackupData.BackupStatus.USER_CANCELLED -> {
                binding.textViewBackupCompleteError.text = getString(R.string.backup_complete_user_cancelled)
            }

            // Sets the error text through the helper, which also makes part of it a link.
            BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> {
                showLowDriveStorageAlert()
            }

            BackupData.BackupStatus.FAILURE_LOW_BATTERY -> {
                binding.textViewBackupCompleteError.text = getString(R.string.backup_complete_low_battery)
            }

            BackupData.BackupStatus.FAILURE_LOST_CONNECTION -> {
                binding.textViewBackupCompleteError.text = getString(R.string.backup_complete_lost_connection)
            }

            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> {
                binding.textViewBackupCompleteError.text = getString(R.string.backup_complete_drive_disconnected)
                // Like the I/O error case, this hides the view-files button and restyles the
                // go-home button with the primary ripple background and white text.
                binding.buttonViewFilesOnDrive.visibility = View.GONE
                binding.buttonGoHome.background = ResourcesCompat.getDrawable(this.resources, R.drawable.button_ripple_color_primary, null)
                binding.buttonGoHome.setTextColor(ResourcesCompat.getColor(this.resources, R.color.white, null))
            }

            BackupData.BackupStatus.FAILURE_IO_ERROR -> {
                binding.textViewBackupCompleteError.text = getString(R.string.backup_complete_io_error)
                binding.buttonGoHome.background = ResourcesCompat.getDrawable(this.resources, R.drawable.button_ripple_color_primary, null)
                binding.buttonGoHome.setTextColor(ResourcesCompat.getColor(this.resources, R.color.white, null))
                binding.buttonViewFilesOnDrive.visibility = View.GONE
            }

            BackupData.BackupStatus.FAILURE_GOOGLE_PHOTOS_API_EXCEPTION -> {
                binding.textViewBackupCompleteError.text = getString(R.string.backup_complete_google_photos_api_exception)
            }

            else -> {
                // It's success or unknown and no error message is necessary.
            }
        }

        // Logging...
        logMessage(TAG, "Showing title: \"${binding.textViewBackupCompleteTitle.text}\" with message: \"${binding.textViewBackupCompleteMessage.text}\"" +
                (if (backupIsConsideredSuccessful) "" else ". Backup incomplete due to \"${backupStatusAtEndOfBackup}\".")
        )
        // Save file counts for the next backup
        val fileCountSummary =  "${DriveData.instance.photosSaved} photos, " +
                "${DriveData.instance.videosSaved} videos, " +
                "${DriveData.instance.othersSaved} others"
        // Stored as one summary string, for example "12 photos, 3 videos, 0 others". The log below
        // reports filesSaved separately from these three counts.
        prefs.lastRecordedFileCountsInBackupsDirectory = fileCountSummary
        logMessage(TAG, "Drive file counts after backup completed: ${DriveData.instance.filesSaved} files found ($fileCountSummary)." +
                    if (prefs.isCloneBackupEnabled) " NOTE: File counts may be inaccurate until next drive scan because Clone Backups was enabled." else "")

    }

    private fun showLowDriveStorageAlert() {
        // The argument is the number of assets not copied; for example, 10 to copy with 7 copied
        // gives 3. The plain text set here is replaced by the spannable version at the end of this
        // method.
        binding.textViewBackupCompleteError.text = getString(R.string.backup_complete_drive_full, (assetsToCopy - assetsCopied))
        val formattingPlaceholder = getString(R.string.backup_complete_drive_full, (assetsToCopy - assetsCopied))

        // Make "Click here" a link
        val spannableMessageWithLink: Spannable = SpannableString(formattingPlaceholder)
        // The span covers the first occurrence of the literal text "Click here" in the formatted
        // string.
        val startIndexOfLink = formattingPlaceholder.indexOf("Click here")
        // A tap opens the drive-full help address from string resources through openWebPage.
        spannableMessageWithLink.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val linkDestination = getString(R.string.url_additional_drive_current_drive_full)
                openWebPage(requireActivity(), linkDestination)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Underline the link in dark grey
                ds.isUnderlineText = true
                // The color is read through requireActivity each time the span is drawn.
                ds.color = ContextCompat.getColor(requireActivity(), R.color.pk_dark_grey)
            }
        }, startIndexOfLink, startIndexOfLink + "Click here".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.textViewBackupCompleteError.setLinksClickable(true)
        // LinkMovementMethod forwards taps in the TextView to the ClickableSpan; without it, the
        // link is drawn but does not respond.
        binding.textViewBackupCompleteError.setMovementMethod(LinkMovementMethod.getInstance())
        // BufferType.SPANNABLE keeps the span attached to the text that is set.
        binding.textViewBackupCompleteError.setText(spannableMessageWithLink, TextView.BufferType.SPANNABLE)

    }

    /**
     * Records the go-home click only when at least one asset was copied, then switches the bottom
     * navigation to index 0; it requires a MainActivity host.
     */
    fun goHomeClicked() {
        if (assetsCopied > 0) {
            PhoneHomeData.instance.setBoolValue("is_go_home_clicked", true)
        }
        (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
    }


}
