/*
 * Shows a summary after a manual backup stopped before every file was prepared. From here the user
 * can open the help panel, restart at the home screen, or skip ahead to step 3. The copy counts
 * and failure status are read from BackupData.instance and turned into the subtitle. BackupData is
 * then reset, so those figures are shown once and later screens start from cleared data.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupIncompleteBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel

class ManualBackupIncompleteFragment : BaseFragment() {

    private var _binding: FragmentManualBackupIncompleteBinding? = null
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /*
        Lifecycle Methods
    */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentManualBackupIncompleteBinding.inflate(inflater, container, false)

        binding.apply {

            buttonNeedHelp.setOnClickListener {
                // The help panel is added on top of this screen rather than replacing it, so
                // closing the panel returns here.
                mainViewModel.addFragment(ManualBackupHelpFragment(), false)
            }

            buttonResumeManualBackup.setOnClickListener {
                mainViewModel.replaceCurrentFragment(ManualBackupHomeFragment())
            }

            buttonSkipToNextStep.setOnClickListener {
                mainViewModel.replaceCurrentFragment(ManualBackupStep3Fragment())
            }

            val assetsToCopy = BackupData.instance.assetsToCopy.get()
            // Remaining is the total minus the copied count. For example, 10 to copy with 7 copied
            // gives 3, and the format string receives remaining first, then the total.
            val remaining = assetsToCopy - BackupData.instance.assetsCopied.get()

            val incompleteMessage = String.format(getString(R.string.manual_backup_incomplete_message), remaining, assetsToCopy)

            // Adds an explanation only for the low-storage, lost-connection and Google Photos API
            // failures; any other status adds an empty string.
            val status = BackupData.instance.backupStatus.let {
                when (it) {
                    BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your device ran out of storage while preparing files for backup. " +
                            "The app needs some free space during this process, as it makes a temporary copy of each file before backing it up."
                    BackupData.BackupStatus.FAILURE_LOST_CONNECTION -> "Your device lost internet connection while preparing files for backup. " +
                            "The app needs a constant connection during this process."
                    BackupData.BackupStatus.FAILURE_GOOGLE_PHOTOS_API_EXCEPTION -> getString(R.string.backup_complete_google_photos_api_exception)
                    else -> ""
                }
            }

            // With an empty status, trim removes the trailing blank lines, leaving only the count
            // message.
            val subtitle = "${incompleteMessage}\n\n${status}".trim()

            textViewSubtitle.text = subtitle

            // The reset must come after the counts and status are read above, otherwise the
            // message would be built from cleared data.
            BackupData.instance.resetBackupData()
        }

        return binding.root
    }
}
