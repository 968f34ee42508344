/*
 * Builds the manual-backup home screen and the flow that starts a backup from it. The start button
 * calls startBackupWithinManualBackupHomeFragment, which checks search options, internet, and WiFi
 * in that order. It then calls showInstructionsOrSkip, which may show an explanatory dialog before
 * asking MainActivity to request permissions with a search or pick-files request code. The layout
 * switches between two modes depending on isInSsdManualBackupMode. A background getTransferBrief
 * call decides whether a prepared-files banner fades in. onActivityResult turns picked file URIs
 * into BackupData.instance assets, then opens BackupCopierFragment.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupHomeBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.models.GetTransferBriefRequest
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.HOST_EMAIL_ARRAY
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.isConnectedToWiFi
import com.seltemex.picturekeeperlibrary.utils.isInSsdManualBackupMode
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.longDriveName
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both navigate helpers cast to MainActivity, so the activity passed in must be a MainActivity or
 * the cast throws ClassCastException.
 */
private fun navigateToBackupSearcherFragment(activity: BaseActivity) {
    (activity as MainActivity).requestPermissionsAndMaybeNavigate(MainActivity.START_BACKUP_REQUEST_CODE)
}

private fun navigateToSelectFilesActivity(activity: BaseActivity) {
    (activity as MainActivity).requestPermissionsAndMaybeNavigate(MainActivity.PICK_FILES_REQUEST_CODE)
}

private fun showInstructionsOrSkip(activity: BaseActivity, isBackupSearcher: Boolean) {

    // Instructions appear only in SSD manual mode, and only for users whose email is not in
    // HOST_EMAIL_ARRAY.
    val showManualBackupInstructions = isInSsdManualBackupMode() &&
            !HOST_EMAIL_ARRAY.contains(prefs.user.email)

    if (showManualBackupInstructions) {
        activity.showAlertDialog {
            setTitle("How to perform a backup")
            setMessage(
                "$longDriveName does not connect directly to your Android device.\n\n" +
                        "Your Android device prepares your files for backup, and then the process is completed " +
                        "by connecting the $longDriveName to your computer."
            )
            // The confirm button and a cancel both lead to the same navigation, so the dialog
            // informs the user but never stops the backup.
            setPositiveButton("Understood") { _, _ ->
                if (isBackupSearcher) navigateToBackupSearcherFragment(activity)
                else navigateToSelectFilesActivity(activity)
            }
            setOnCancelListener {
                if (isBackupSearcher) navigateToBackupSearcherFragment(activity)
                else navigateToSelectFilesActivity(activity)
            }
        }
    } else {
        if (isBackupSearcher) navigateToBackupSearcherFragment(activity)
        else navigateToSelectFilesActivity(activity)
    }
}

fun startBackupWithinManualBackupHomeFragment(activity: BaseActivity, isBackupSearcher: Boolean) {

    // The first matching branch wins. A search backup with both photo and video disabled shows the
    // options dialog even when offline. When isBackupSearcher is false, the options check is
    // skipped entirely.
    when {
        isBackupSearcher && (!prefs.isPhotoBackupEnabled && !prefs.isVideoBackupEnabled) -> {
            activity.showAlertDialog {
                setTitle("No search options enabled")
                setMessage("You must have at least one search option enabled in order to start a backup.")
                // Opens the backup options screen instead of starting the backup, so the user must
                // press start again afterwards.
                setPositiveButton("Do it now") { _, _ ->
                    (activity as MainActivity).mainViewModel.changeBackupOptions(false)
                }
            }
        }
        // Internet is checked before WiFi, so an offline user never sees the WiFi warning.
        !isConnectedToInternet() -> {
            activity.showAlertDialog {
                setTitle("No internet connection")
                setMessage("An internet connection is required in order to continue. Please check your connection and try again.")
                setPositiveButton("Dismiss", null)
            }
        }
        // Connected but not on WiFi, for example on mobile data: the user may continue after a
        // warning or cancel.
        !isConnectedToWiFi() -> {
            activity.showAlertDialog {
                setTitle("No WiFi Connection")
                setMessage("You are not connected to WiFi. Standard data rates may apply")
                setPositiveButton("Continue") { _, _ ->
                    showInstructionsOrSkip(activity, isBackupSearcher)
                }
                setNegativeButton("Cancel", null)
            }
        }

        else -> {
            showInstructionsOrSkip(activity, isBackupSearcher)
        }
    }
}

class ManualBackupHomeFragment : BaseFragment() {

    private var _binding: FragmentManualBackupHomeBinding? = null
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE
    private val mainViewModel: MainViewModel by activityViewModels()
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManualBackupHomeBinding.inflate(inflater, container, false)
        // A global flag set every time this view is created, independent of which button is
        // pressed later.
        App.isManualBackup = true

        // The text is chosen by host email, but it only shows in SSD mode, because its visibility
        // is set below.
        binding.textViewSubtitleSsdOnly.text = if (HOST_EMAIL_ARRAY.contains(prefs.user.email)) "Let's start preparing files for backup to your $longDriveName." else "Let's start preparing your files for backup.\n\nThere is no need to connect your $longDriveName directly to your Android device."
        binding.imageViewBlueOverlaySsdOnly.visibility = if (isInSsdManualBackupMode()) View.VISIBLE else View.GONE
        binding.imageViewStatusIconSsdOnly.visibility = if (isInSsdManualBackupMode()) View.VISIBLE else View.GONE
        binding.textViewTitleSsdOnly.visibility = if (isInSsdManualBackupMode()) View.VISIBLE else View.GONE
        binding.textViewTitleSsdOnly.text = "Welcome to $shortDriveName!"
        binding.textViewSubtitleSsdOnly.visibility = if (isInSsdManualBackupMode()) View.VISIBLE else View.GONE
        binding.imageViewUnplugDriveManualBackupOnly.visibility = if (!isInSsdManualBackupMode()) View.VISIBLE else View.GONE
        // In non-SSD mode, the instructions block and the unplug image are shown, and the SSD-only
        // title, subtitle and overlay are hidden.
        binding.constraintLayoutInstructionsManualBackupOnly.visibility = if (!isInSsdManualBackupMode()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // In non-SSD mode, the button container's top is attached to the bottom of the now-visible
        // instructions block, so the buttons sit below it. In SSD mode, the XML constraints stay
        // in place.
        if (!isInSsdManualBackupMode()) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.constraintLayoutRoot)
            constraintSet.connect(binding.constraintLayoutButtonContainer.id, ConstraintSet.TOP, binding.constraintLayoutInstructionsManualBackupOnly.id, ConstraintSet.BOTTOM, 0)
            constraintSet.applyTo(binding.constraintLayoutRoot)
        }

        // Start is shown when no backup has been recorded (timestamp 0), when clone backups are
        // enabled, or when test mode forces clones. For example, a nonzero timestamp with clone
        // off outside test mode gives "Resume Backup" in SSD mode.
        val showStart = prefs.lastBackupTimestamp == 0L || prefs.isCloneBackupEnabled || (appIsInTestMode && prefs.alwaysCloneBackups)

        binding.buttonStartBackup.text = when (showStart) {
            true -> if (isInSsdManualBackupMode()) "Start Backup" else "Start Manual Backup"
            false -> if (isInSsdManualBackupMode()) "Resume Backup" else "Resume Manual Backup"
        }

        binding.buttonStartBackup.setOnClickListener {
            PhoneHomeData.instance.setBoolValue("is_drive_start_backup_clicked", true)
            // Always passes true, so this button takes the backup-searcher path, including the
            // photo/video option check.
            startBackupWithinManualBackupHomeFragment(requireActivity() as MainActivity, true)
        }

        binding.buttonShowBackupOptions.setOnClickListener {
            mainViewModel.changeBackupOptions(false)
        }

        // The banner state is fetched again each time the view is created.
        showPreparedFilesBanner()
        binding.constraintLayoutFilesPreparedBanner.setOnClickListener {
            mainViewModel.addFragment(ManualBackupStep3Fragment())
        }

        return binding.root
    }

    private fun showPreparedFilesBanner() {
        // The network request runs on Dispatchers.Default, and every view update is moved to Main
        // below.
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val request = GetTransferBriefRequest()
                val apiService = ApiService.createMoshiApiService()
                val response = apiService.getTransferBrief(request)
                withContext(Dispatchers.Main) {
                    if (response.isSuccessful && response.body() != null) {
                        val getTransferBriefResponse = response.body()!!
                        if ((getTransferBriefResponse.status == "success") && getTransferBriefResponse.data.isNotEmpty()) {
                            // Pending counts are summed across all entries in data. For example,
                            // entries with 3 and 0 pending give "You have 3 files", and a total of
                            // 1 gives "file".
                            if (getTransferBriefResponse.data.sumOf{it.pendingCount} > 0) {
                                val count = getTransferBriefResponse.data.sumOf{it.pendingCount}
                                binding.textViewFilesPrepared.text = "You have $count ${if (count == 1) "file" else "files"} prepared for backup. Tap here for instructions."
                                // alphaBy adds to the current alpha, so a banner at alpha 0
                                // animates to fully opaque over 150 ms.
                                binding.constraintLayoutFilesPreparedBanner.animate().alphaBy(1.0F).setDuration(150L)
                                binding.dropShadowTop.animate().alphaBy(1.0F).setDuration(150L)
                            } else {
                                binding.constraintLayoutFilesPreparedBanner.animate().alphaBy(0.0F).setDuration(150L)
                                binding.dropShadowTop.animate().alphaBy(0.0F).setDuration(150L)
                            }
                        } else {
                            binding.constraintLayoutFilesPreparedBanner.animate().alphaBy(0.0F).setDuration(150L)
                            binding.dropShadowTop.animate().alphaBy(0.0F).setDuration(150L)
                        }
                    } else {
                        // A non-successful HTTP response or an empty body is logged with the
                        // response message.
                        logMessage(TAG, "getTransferBrief() method failed with error: ${response.message()}")
                        binding.constraintLayoutFilesPreparedBanner.animate().alphaBy(0.0F).setDuration(150L)
                        binding.dropShadowTop.animate().alphaBy(0.0F).setDuration(150L)
                    }
                }
            } catch (e: Throwable) {
                // Any thrown error, such as a failed connection, is only logged, and the banner is
                // left as it was.
                logMessage(TAG, "getTransferBrief() method failed due to error: ${e.stackTraceToString()}")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 406 with RESULT_OK and a non-null Intent is handled here; other
        // results only reach the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 406 && data != null) {
            showProgressView("Loading. Please wait...")
            // BackupData is reset before any asset is added, so counts from an earlier backup do
            // not mix with this selection.
            BackupData.instance.resetBackupData(true)
            lifecycleScope.launch {
                val uriArray = arrayListOf<Uri>()
                // A multi-selection arrives in clipData with one item per file. A single pick may
                // arrive only in data, so both sources are read.
                if (data.clipData != null) {
                    val c = data.clipData!!.itemCount
                    for (i in 0 until c) {
                        val uri = data.clipData!!.getItemAt(i).uri
                        uriArray.add(uri)
                    }
                } else {
                    if (data.data != null) {
                        uriArray.add(data.data!!)
                    }
                }
                val filesSelected = uriArray.count()
                logMessage(TAG, "$filesSelected files selected for backup")
                uriArray.forEachIndexed { index, uri ->
                    withContext(Dispatchers.Main) {
                        // Shows progress as index plus one, for example "Loading 2 of 3" while the
                        // second of three URIs is added.
                        showProgressView("Loading ${index + 1} of $filesSelected. Please wait...")
                    }
                    BackupData.instance.addAssetToBackupFromUri(uri)
                }
                withContext(Dispatchers.Main) {
                    dismissProgressView()
                    // If fewer assets were added than URIs selected, for example 2 of 3, a toast
                    // is shown, but the backup still continues with the 2.
                    if (BackupData.instance.assetsToCopy.get() != filesSelected) {
                        Toast.makeText(requireActivity(), "Problem locating file(s)", Toast.LENGTH_SHORT).show()
                    }
                    // The copier opens only when at least one asset was added, and its type is set
                    // to SELECT_FILES first.
                    if (BackupData.instance.assetsToCopy.get() > 0) {
                        BackupData.instance.setBackupType(BackupData.BackupType.SELECT_FILES)
                        mainViewModel.addFragment(BackupCopierFragment())
                    }
                }
            }
        }
    }
}
