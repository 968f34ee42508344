/*
 * Shows a progress screen while a BackupSearcher scans the device for files to back up, then moves
 * the user on when the scan ends. onCreateView sets up the category rows and counters from the
 * backup mode and preferences, wires the buttons and starts the search. The searcher then reports
 * back through the BackupSearcherInterface callbacks for each file, on cancel and on completion.
 * The counts shown are read from the shared BackupData singleton, not from the callbacks'
 * arguments.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentBackupSearcherBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.BackupSearcherInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupSearcher
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.longAppName
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class BackupSearcherFragment : BaseFragment(), BackupSearcherInterface {

    private var _binding: FragmentBackupSearcherBinding? = null
    /**
     * Throws if used while _binding is null, so it is only safe between onCreateView and the
     * view's teardown.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Created in onCreateView; onDestroy reads it to close its database helper, so the view must
     * have been created first.
     */
    private lateinit var backupSearcher: BackupSearcher


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBackupSearcherBinding.inflate(inflater, container, false)
        (requireActivity() as BaseActivity).activityAlertDialog?.dismiss()
        // This fragment is passed in, and it also implements the callbacks the searcher reports
        // to.
        backupSearcher = BackupSearcher(this, requireActivity() as BaseActivity, this)
        binding.lottieAnimationViewSearching.setAnimation(if (isAnyUbModule()) R.raw.backup_searcher_animation_ub else R.raw.backup_searcher_animation_pkc)
        binding.textViewSearchingSubtitle.text = getString(R.string.searching_message).format(longAppName)
        // Manual backup shows its own progress block instead of the category rows.
        binding.constraintLayoutManualBackupProgression.visibility = if (App.isManualBackup()) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE, so the hidden rows still take up layout space.
        binding.linearLayoutBackupProgression.visibility = if (App.isManualBackup()) View.INVISIBLE else View.VISIBLE
        // The documents row is shown only when document backup is on, the device runs below
        // Android 11 (API R), and the backup is not manual.
        binding.linearLayoutDocuments.visibility = if (prefs.isDocumentBackupEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !App.isManualBackup()) View.VISIBLE else View.GONE
        binding.linearLayoutMusic.visibility = if (App.isManualBackup()) View.GONE else View.VISIBLE
        // Disabled categories show the word Disabled instead of a count.
        if (!prefs.isPhotoBackupEnabled) binding.textViewPhotosFoundCount.text = "Disabled"
        if (!prefs.isVideoBackupEnabled) binding.textViewVideosFoundCount.text = "Disabled"
        if (!prefs.isMusicBackupEnabled) binding.textViewMusicFoundCount.text = "Disabled"
        if (!prefs.isDocumentBackupEnabled) binding.textViewDocumentsFoundCount.text = "Disabled"
        if (!prefs.isContactsBackupEnabled) binding.textViewContactsFoundCount.text = "Disabled"

        binding.buttonCancel.setOnClickListener { promptCancelBackup() }
        binding.textViewSkippedLabel.setOnClickListener {
            (requireActivity() as MainActivity).showAlertDialog() {
                setTitle("About Files Skipped")
                setMessage("This is a count of all the files found during this search which were already backed up in a previous session.\n\nIf you'd like to back up these files again, you can use the \"Select Files for Backup\" option.")
                positiveButton(getString(R.string.common_ok)) { }
            }
        }
        binding.buttonShowBackupOptions.setOnClickListener {
            backupSearcher.stopSearchToChangeSearchOptions()
        }

        // The search starts only after every view and listener is set up, because the callbacks
        // write straight into binding.
        backupSearcher.startSearch()
        return binding.root
    }

    fun promptCancelBackup() {
        logMessage(TAG, "User clicked Cancel Backup")
        showAlertDialog {
            setTitle(getString(R.string.backup_cancel_confirm_title))
            setMessage(getString(R.string.backup_cancel_confirm_message))
            // Choosing Yes only stops the search; this screen is removed later, in
            // searchIsCanceled.
            positiveButton("Yes") { backupSearcher.stopSearch() }
            negativeButton("No") { }
            setCancelable(false)
        }
    }

    override fun didStartSearching() {
    }

    override fun didFinishSearchingFile(asset: PhoneAsset, savedForBackup: Boolean) {
        // A callback that arrives after the fragment has detached is ignored, since binding and
        // getString would then fail.
        if (activity == null) return
        binding.textViewSearchingTitle.text = getString(R.string.searching_title)
        binding.textViewSearchingSubtitle.text = getString(R.string.searching_message).format(longAppName)
        // Each counter shows the size of the matching BackupData list. For example, if
        // backupPhotos holds 3 entries after a photo is found, the photo count reads 3. Asset
        // types not listed here change no counter.
        when (asset.assetType) {
            PKAssetType.PHOTO -> binding.textViewPhotosFoundCount.text = BackupData.instance.backupPhotos.size.toString()
            PKAssetType.VIDEO -> binding.textViewVideosFoundCount.text = BackupData.instance.backupVideos.size.toString()
            PKAssetType.MUSIC -> binding.textViewMusicFoundCount.text = BackupData.instance.backupAudio.size.toString()
            PKAssetType.DOCUMENT -> binding.textViewDocumentsFoundCount.text = BackupData.instance.backupDocuments.size.toString()
            PKAssetType.CONTACT -> binding.textViewContactsFoundCount.text = BackupData.instance.backupContacts.size.toString()
            else -> {}
        }
        // The skipped counter is the shared atomic count in BackupData, so it keeps adding up
        // across callbacks. For example, 4 becomes 5 when the next skipped file arrives. A skipped
        // file still updates its category count above.
        if (!savedForBackup) binding.textViewSkippedCount.text = BackupData.instance.assetsSkipped.incrementAndGet().toString()
    }

    override fun searchIsCanceled() {
        if (activity == null) return
        mainViewModel.removeCurrentFragment()  //Remove this fragment from the nav stack
    }

    override fun searchIsComplete() {
        // In automatic mode an unavailable USB drive leaves the screen where it is instead of
        // moving on.
        if (!App.isManualBackup() && PKDrive.instance.driveStateMediator.value == DriveState.USB_UNAVAILABLE) return
        // The branches are checked in order. With nothing to copy, the flow goes to
        // BackupCompleteFragment even on ChromeOS or in manual mode.
        val nextFragment = when {
            BackupData.instance.assetsToCopy.get() == 0 -> BackupCompleteFragment()             //Nothing to copy at all, skip straight to the end
            isChromeOS() || App.isManualBackup() -> BackupCopierFragment()      //No need to show the phone reminder screens, copy files right now
            else -> SetPhoneDownFragment()                                      //Give the user a few seconds to set their phone down and stop touching it
        }
        mainViewModel.replaceCurrentFragment(nextFragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is closed when the fragment is destroyed, not when its view is torn down.
        backupSearcher.backupDbHelper.close()
    }

}
