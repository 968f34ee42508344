/*
 * Shows how far an interrupted manual backup got, then lets the user ask for help or resume.
 * Resuming takes one of two paths, chosen from saved preferences. A select-files backup rebuilds
 * its asset lists from the saved file paths and goes straight to copying. Any other backup goes
 * back to searching with the manual flag set. Both paths work through the shared BackupData
 * singleton, so the counts must be read before that state is reset.
 */
package com.seltemex.picturekeeperlibrary.main.settings.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKAudioPhoneAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKDocumentPhoneAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.main.backup.BackupSearcherFragment
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData.BackupType
import java.io.File

class ManualBackupIncomplete : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manual_backup_incomplete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    private fun initUI(view: View) {
        view.findViewById<Button>(R.id.buttonNeedHelp).setOnClickListener {
            (activity as MainActivity).addFragment(ManualBackupHelpFragment(), "manualBackupHelpFragment", true)
        }
        // The resume choice is read from prefs when the button is tapped, not from BackupData,
        // which is cleared once the screen is set up.
        view.findViewById<Button>(R.id.buttonResumeManualBackup).setOnClickListener {
            val savedFileCount = prefs.savedFileCount
            // If it was Add Selected and has a previous count use that instead. If there's a count but not add selected, ignore count
            if (prefs.savedBackupType == BackupType.SELECT_FILES && savedFileCount > 0) {
                resumeSelectFilesBackup()
            } else {
                goToSearching()
            }
        }

        // The message gets assetsToCopy minus assetsCopied, then the total. For example, 10 to
        // copy and 4 copied give 6 and 10.
        val totalAssets = BackupData.instance.assetsToCopy.get()
        val completedAssets = totalAssets - BackupData.instance.assetsCopied
        view.findViewById<TextView>(R.id.textViewManualBackupIncompleteMessage).text = String.format(getString(R.string.manual_backup_incomplete_message), completedAssets, totalAssets)

        // This runs after the counts are read. Reading them later would show the values left after
        // the reset.
        BackupData.instance.resetBackupData()
    }

    // When opening backup with Incremental or Full Backup, simply complete the missing assets
    private fun goToSearching() {
        var backupType = BackupData.instance.backupType
        backupType = BackupType.INCREMENTAL
        // In order to skip Settings check (pushing Resume button will not start connection) Manual Backup
        // must be true
        BackupData.instance.manualBackup = true

        (activity as MainActivity).addFragment(BackupSearcherFragment(), "backupSearcherFragment", true)
    }

    // When opening backup with Add Selected Files, make sure that it picks up all the other files selected
    private fun resumeSelectFilesBackup() {
        // The lists are cleared first so that the rebuilt lists and the assetsToCopy counter hold
        // only the saved selection.
        BackupData.instance.resetBackupData()

        // A null saved list is skipped. Each saved path becomes one asset and adds one to
        // assetsToCopy, so three photos and two videos give a count of five.
        prefs.savedPhotosForBackup?.forEach { photo ->
            val file = File(photo)
            // The name of the file's parent folder is passed along with the file. A path with no
            // parent directory makes parentFile null, and this line then throws.
            val pkPhoto = PKPhoneAsset(file, PKAsset.PKAssetType.kAssetPicture, file.parentFile.name)
            BackupData.instance.backupImages.add(pkPhoto)
            BackupData.instance.assetsToCopy.getAndIncrement()
        }

        prefs.savedVideosForBackup?.forEach { video ->
            val file = File(video)
            val pkVideo = PKPhoneAsset(file, PKAsset.PKAssetType.kAssetVideo, file.parentFile.name)
            BackupData.instance.backupVideos.add(pkVideo)
            BackupData.instance.assetsToCopy.getAndIncrement()
        }

        prefs.savedAudiosForBackup?.forEach { audio ->
            val file = File(audio)
            // Audio and documents use their own asset classes but are counted in the same way as
            // photos and videos.
            val pkDoc = PKAudioPhoneAsset(file, PKAsset.PKAssetType.kAssetAudio, file.parentFile.name)
            BackupData.instance.backupAudio.add(pkDoc)
            BackupData.instance.assetsToCopy.getAndIncrement()
        }

        prefs.savedDocumentsForBackup?.forEach { doc ->
            val file = File(doc)
            val pkDoc = PKDocumentPhoneAsset(file, PKAsset.PKAssetType.kAssetDocument, file.parentFile.name)
            BackupData.instance.backupDocuments.add(pkDoc)
            BackupData.instance.assetsToCopy.getAndIncrement()
        }

        BackupData.instance.manualBackup = true
        // The type is set so later stages treat this run as select-files. The flow then skips
        // searching and goes straight to the copier with the rebuilt lists.
        BackupData.instance.backupType = BackupType.SELECT_FILES

        (activity as MainActivity).addFragment(BackupCopierFragment(), "backupCopierFragment", true)
    }
}
