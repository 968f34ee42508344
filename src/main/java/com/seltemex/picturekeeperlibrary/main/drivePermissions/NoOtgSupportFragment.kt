package com.seltemex.picturekeeperlibrary.main.drivePermissions

import android.content.pm.PackageManager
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
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.main.settings.manualBackup.ManualBackupHelpFragment
import com.seltemex.picturekeeperlibrary.main.settings.manualBackup.ManualBackupStep1Fragment
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import java.io.File
import java.util.Calendar

class NoOtgSupportFragment : BaseFragment() {

    private lateinit var textViewCopyright: TextView
    private lateinit var textViewVersion: TextView
    /**
     * Set while the resume dialog is open and cleared by its Yes or No button. The dialog is not
     * cancelable, so those buttons are the only way the flag is reset.
     */
    private var isShowingResumeDialog = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_otg_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Written on every view creation, so coming back to this screen sets the flag again.
        PhoneHomeData.getInstance().setBoolValue("is_otg_incompatible", true)
        initUI(view)
    }

    fun initUI(view: View) {
        //first initialize click listeners
        view.findViewById<Button>(R.id.buttonNeedHelp).setOnClickListener {
            (activity as MainActivity).addFragment(ManualBackupHelpFragment(), "manualBackupHelpFragment", true)
        }

        textViewCopyright = view.findViewById(R.id.textViewCopyright)
        textViewVersion = view.findViewById(R.id.textViewVersion)

        view.findViewById<Button>(R.id.buttonStartManualBackup).setOnClickListener { helpClick() }

        updateVersionAndCopyright()
        // A zero last backup date keeps the default label and returns early, which skips
        // checkResumeBackup here. onResume still runs it afterwards.
        if (prefs.lastBackupDate == 0L) {
            view.findViewById<Button>(R.id.buttonStartManualBackup).text = "Start Manual Backup"
            return
        } else {
            val lastBackupType = prefs.savedBackupType
            // With no saved type, the label stays as it is in the layout, but the resume check
            // below still runs.
            if (lastBackupType != null) {
                val savedFileSize = prefs.savedFileCount
                // Only an incremental backup with saved files gets the resume label. For example,
                // a count of 12 with SELECT_FILES shows "Backup New Files", and that case is left
                // to the resume dialog.
                view.findViewById<Button>(R.id.buttonStartManualBackup).text = if (savedFileSize > 0 && lastBackupType == BackupData.BackupType.INCREMENTAL) "Resume Manual Backup" else "Backup New Files"
            }
        }
        checkResumeBackup()
    }

    //region data
    private fun helpClick() {
        showComputerAlert()
    }

    private fun showComputerAlert() {
        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            setMessage(getString(R.string.manual_backup_computer_wifi_required))
            positiveButton(getString(R.string.common_ok)) {
                (activity as MainActivity).addFragment(ManualBackupStep1Fragment(), "manualBackupStep1Fragment", true)

            }
        }
    }

    private fun updateVersionAndCopyright() {

        val copyright = String.format(getString(R.string.home_copyright), Calendar.getInstance().get(Calendar.YEAR))
        textViewCopyright.text = copyright

        try {
            // If NameNotFoundException is thrown, it is only printed, and the version text stays
            // as it is in the layout.
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val version = pInfo.versionName
            val versionLoc = String.format(getString(R.string.intro_version), version)
            textViewVersion.text = versionLoc
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun checkResumeBackup() {
        val savedFileSize = prefs.savedFileCount

        // Only a select-files session with a positive count triggers the dialog. A count of 0, or
        // an incremental type, shows nothing.
        if (prefs.savedBackupType == BackupData.BackupType.SELECT_FILES && savedFileSize > 0) {
            // On the first show, onViewCreated and then onResume both reach this point. The first
            // call sets the flag, so the second call returns here.
            if (isShowingResumeDialog) {
                return
            }
            isShowingResumeDialog = true
            showAlertDialog {
                setTitle("Continue Backup?")
                setMessage("Your last backup session did not complete. There are still " + savedFileSize + " files to backup. Do you want to back them up now?")
                setCancelable(false)
                positiveButton("Yes") {
                    isShowingResumeDialog = false
                    resumeSelectFilesBackup()
                }
                negativeButton("No") {
                    isShowingResumeDialog = false
                }
            }
        }
    }

    fun resumeSelectFilesBackup() {
        // Clears earlier state before loading, so a new session's assets are not added on top of
        // an old one.
        BackupData.getInstance().resetBackupData()
        // Each saved path becomes an asset labelled with its parent folder's name and raises
        // assetsToCopy by one. For example, 3 photos and 2 videos raise it by 5. A null list is
        // skipped.
        prefs.savedPhotosForBackup?.forEach {
            val file = File(it)
            val asset = PKPhoneAsset(file, PKAsset.PKAssetType.kAssetPicture, file.parentFile.name)
            BackupData.getInstance().backupImages.add(asset)
            BackupData.getInstance().assetsToCopy.getAndIncrement()
        }

        prefs.savedVideosForBackup?.forEach {
            val file = File(it)
            val asset = PKPhoneAsset(file, PKAsset.PKAssetType.kAssetVideo, file.parentFile.name)
            BackupData.getInstance().backupVideos.add(asset)
            BackupData.getInstance().assetsToCopy.getAndIncrement()
        }

        prefs.savedAudiosForBackup?.forEach {
            val file = File(it)
            val asset = PKAudioPhoneAsset(file, PKAsset.PKAssetType.kAssetAudio, file.parentFile.name)
            BackupData.getInstance().backupAudio.add(asset)
            BackupData.getInstance().assetsToCopy.getAndIncrement()
        }

        prefs.savedDocumentsForBackup?.forEach {
            val file = File(it)
            val asset = PKDocumentPhoneAsset(file, PKAsset.PKAssetType.kAssetDocument, file.parentFile.name)
            BackupData.getInstance().backupDocuments.add(asset)
            BackupData.getInstance().assetsToCopy.getAndIncrement()
        }

        // Set only after every list is filled and before the copier fragment takes over the
        // screen.
        BackupData.getInstance().manualBackup = true;
        BackupData.getInstance().backupType = BackupData.BackupType.SELECT_FILES
        (activity as MainActivity).replaceCurrentFragment(BackupCopierFragment(), "backupCopierFragment", true)
    }

    override fun onResume() {
        super.onResume()
        // Checks again each time the screen comes back to the foreground, for example after
        // returning from the manual backup steps.
        checkResumeBackup()
    }
//endregion
}
