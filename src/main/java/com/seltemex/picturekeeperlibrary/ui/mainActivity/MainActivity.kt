/*
 * Runs the app's single-container navigation. It first checks start-up conditions: the module
 * alert, the agreement and the login. Then it shows one root screen per bottom tab and stacks
 * further screens on top of it. Screen requests arrive as events from MainViewModel, are committed
 * to the fragment manager and are mirrored in fragmentBackStack, whose top entry steers back
 * handling, forwarded activity results and system-bar styling. An observer on the shared drive
 * state swaps tab screens as a USB drive is detected, granted folder access and made ready, while
 * background jobs check access and build the root directory. Permission answers, picker results
 * and share intents feed the backup, file-picking and restore flows.
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import android.Manifest
import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.ColorRes
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ActivityMainBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.drive.StorageMediaState
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetUserInfoRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UserResponse
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupSearcherFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupIntroFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backupOptions.BackupOptionsBottomSheetFragment
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.SelectFilesFragment
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.SelectFilesSearcherFragment
import com.seltemex.picturekeeperlibrary.ui.camera.CameraOptionsFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileRootFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileSearchFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.ExploreDriveFragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.InvalidDriveFragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid10Fragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid11Fragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.YoutubeVideoPlayerFragment
import com.seltemex.picturekeeperlibrary.ui.noDrive.DriveStateInfoFragment
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.picturekeeperlibrary.ui.onboarding.AgreementActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoEditorFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsListFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.CardDesignerFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.restore.RestoreCopierFragment
import com.seltemex.picturekeeperlibrary.ui.restore.RestorePickerFragment
import com.seltemex.picturekeeperlibrary.ui.settings.DriveOverviewFragment
import com.seltemex.picturekeeperlibrary.ui.settings.SettingsFragment
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetOptionsFragment
import com.seltemex.picturekeeperlibrary.utils.DefaultFileSystem
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getInsertedDriveStorageMediaStateAndVolumeInfo
import com.seltemex.picturekeeperlibrary.utils.isInSsdManualBackupMode
import com.seltemex.picturekeeperlibrary.utils.isPkProSsd
import com.seltemex.picturekeeperlibrary.utils.isUsbDriveWritable
import com.seltemex.picturekeeperlibrary.utils.navigateToAppSettingsScreen
import com.seltemex.picturekeeperlibrary.utils.setSystemWindowInsets
import com.seltemex.picturekeeperlibrary.utils.signOutUser
import com.seltemex.picturekeeperlibrary.utils.supportsUSBHost
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logPopAllBackStackExceptionEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logUserFailedSafPermissionGrantEvent
import com.seltemex.picturekeeperlibrary.utils.logging.startLogging
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import java.util.Stack
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Every screen is a BaseFragment placed in fragmentContainerView. The activity, not the fragments,
 * decides which tab root is shown, and it keeps its mirrored stack in step with the fragment
 * manager's back stack.
 */
class MainActivity : BaseActivity() {

    /**
     * Assigned only after the start-up checks in onCreate pass. Any member that touches it must
     * not run when onCreate returns early.
     */
    lateinit var binding: ActivityMainBinding

    val mainViewModel : MainViewModel by viewModels()

    /**
     * Job that builds the drive's root directory. It is kept so that a later drive state can
     * cancel a run that no longer applies.
     */
    private var setUpRootDirectoryCoroutineJob: Job? = null

    /**
     * Job that checks whether the drive is writable with its folder access. It is replaced on each
     * CHECKING_SAF_PERMISSION and cancelled when the drive goes away or reconnects.
     */
    private var checkingSafPermissionCoroutineJob: Job? = null

    /**
     * Set when back on the home tab's root leaves the activity. From then on the drive observer
     * ignores updates, so a late drive change cannot navigate.
     */
    private var userHasExitedAppByPressingBackButton = false

    /**
     * Mirror of the screens the user has stacked. Element 0 is the tab root and the top is the
     * visible screen. Pops elsewhere in the file check for a size above 1 so that the root is
     * kept.
     */
    var fragmentBackStack = Stack<BaseFragment>()

    /**
     * The order of start-up matters. The checks run before the layout is inflated, and the drive
     * observer and the event collectors are registered only after the view is bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cleared on each creation so that drive updates are honoured from the start.
        userHasExitedAppByPressingBackButton = false

        // Each of these checks returns before the layout is inflated. The module alert is shown
        // once per process through the App flag. Its dismiss listener recreates the activity,
        // which then moves past this check.
        if (isPkProSsd() && !App.hasPkProSsdModuleUserAlertBeenShown) {
            showAlertForPkProSsdModuleUsers()
            return
        } else if (!prefs.prominentAgreementAccepted) {
            // NEW_TASK together with CLEAR_TASK clears the current task, so this activity does not
            // stay behind the agreement screen.
            Intent(this, AgreementActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(this)
            }
            return
        } else if (!prefs.isUserLoggedIn) {
            Intent(this, IntroActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(this)
            }
            return
        } else if (!prefs.usersDetectedFileSystemWasReset) {
            // One-time reset of the user's detected file system
            prefs.defaultFileSystem = DefaultFileSystem.UNKNOWN
            prefs.usersDetectedFileSystemWasReset = true
        }

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        WindowCompat.setDecorFitsSystemWindows(window, false) // Let app content be seen under system bars
        binding.root.setSystemWindowInsets(false, true, false, true) // Apply system bar insets to top & bottom of root view
        // The bottom bar is kept from applying insets itself, because the root view already
        // receives the bottom inset. Without this, the bar could add its own inset padding on top
        // of the root's.
        binding.bottomNavigationView.setOnApplyWindowInsetsListener(null)
        binding.bottomNavigationView.setPadding(0, 0, 0, 0)

        overridePendingTransition(R.anim.fade_in_and_slide_in_from_right, R.anim.fade_out_and_slide_out_to_left)

        // Every tab selection, by tap or through setBottomNavigationViewIndex, goes to
        // navigationViewTabWasSelected with the tab's index 0-4. Returning true marks the item as
        // selected.
        binding.bottomNavigationView.setOnItemSelectedListener { item: MenuItem ->
            navigationViewTabWasSelected(getBottomNavigationViewIndex(item.itemId))

            true
        }

        startLogging(this)

        // When OneSignal reports a user id, it is stored. Otherwise a random UUID is generated
        // once and kept, because the blank check skips generation on later launches.
        OneSignal.getDeviceState()?.userId?.let { userId ->
            prefs.oneSignalId = userId
        } ?: run {
            if (prefs.deviceIdForNonGoogleDevices.isBlank()) {
                prefs.deviceIdForNonGoogleDevices = UUID.randomUUID().toString()
            }
        }

        // When the shared drive instance still holds a root directory at creation,
        // noDriveConnected is called before USB detection begins.
        if (PKDrive.instance.rootDirectory != null) {
            PKDrive.instance.noDriveConnected()
        }

        initializeUsbRecognition()

        // The user check runs apart from start-up, so a sign-out it triggers may happen after the
        // first screen is already shown.
        lifecycleScope.launch {
            authenticateUserAndSignOutIfNeeded()
        }

        // Passing false registers the callbacks for this manager's own fragments only, not for
        // child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(LifecycleCallbacks(), false)
        // Fires after every commit and pop, including pops made by the system back press. This is
        // what keeps fragmentBackStack aligned with the fragment manager.
        supportFragmentManager.addOnBackStackChangedListener { backStackChanged() }

        // Collection is suspended while the activity is below STARTED and restarts when it starts
        // again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                mainViewModel.eventFlow.collect { handleMainActivityEvent(it) }
            }
        }

        // Leaving STARTED cancels the polling loop, and starting again launches a new one.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                StateCallbacks().run()
            }
        }
    }

    /**
     * Chooses between drive mode and manual-backup mode. Drive mode needs USB host support with
     * manual backups turned off; it restores the five-item menu and selects home, which runs the
     * tab listener. Pass startObserver = false when the drive-state observer is already
     * registered, so that no second observer is added.
     */
    fun initializeUsbRecognition(startObserver: Boolean = true) {
        if (supportsUSBHost() && !prefs.performBackupsManually) {
            // Five items is the full menu. Manual mode removes the drive tab and leaves four, so
            // any other count means the menu must be inflated again.
            if (binding.bottomNavigationView.menu.size() != 5) {
                binding.bottomNavigationView.menu.clear()
                binding.bottomNavigationView.inflateMenu(R.menu.navigation)
            }
            binding.bottomNavigationView.selectedItemId = R.id.navigation_home

            PKDrive.instance.getConnectedUsbDevice()

            if (startObserver) {
                startNavigationObserver()
            }
        } else {
            // The App flag switches other code to manual behaviour: the tab screens, the drive
            // observer and the file picker's MIME types.
            App.isManualBackup = true

            // Added without the slide animation, so the first manual screen appears in place.
            mainViewModel.addFragment(
                if(isInSsdManualBackupMode()) {
                    ManualBackupHomeFragment()
                } else {
                    ManualBackupIntroFragment()
                }, false
            )

            // Removing the drive item does not shift the tab indexes, because indexes are taken
            // from item ids, not menu positions.
            if (binding.bottomNavigationView.menu.size() == 5) {
                binding.bottomNavigationView.menu.removeItem(R.id.navigation_my_drive)
            }
        }
    }

    /**
     * Signs the user out when no product is selected, or when the server answers with a
     * non-success status while no backup is running. An unsuccessful HTTP call, an empty body or a
     * thrown error only logs, and the user stays signed in.
     */
    private suspend fun authenticateUserAndSignOutIfNeeded() {
        // Cancels both drive jobs and resets the backup and scan state before signing out, so no
        // background work keeps running for the signed-out user.
        suspend fun resetStateAndSignOutUser() {
            BackupData.instance.resetBackupData()
            this.checkingSafPermissionCoroutineJob?.cancel()
            this.setUpRootDirectoryCoroutineJob?.cancel()
            ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
            signOutUser(this@MainActivity)
        }

        if (prefs.userSelectedProduct == Prefs.UserSelectedProduct.NONE_SELECTED) {
            resetStateAndSignOutUser()
            return
        }

        val pkcApiService = ApiService.createMoshiApiService(true)
        try {
            val getTokenRequest = GetUserInfoRequest(prefs.userToken)
            val userInfoResponse: Response<UserResponse> = pkcApiService.getUserInfo(getTokenRequest)
            if (!userInfoResponse.isSuccessful || userInfoResponse.body() == null) {
                logMessage(TAG, "getUserInfo() method failed with error: ${userInfoResponse.message()}")
                return
            }

            // The stored user and token are refreshed only when both are present. A success
            // response without them leaves prefs unchanged.
            if (userInfoResponse.body()!!.status == "success") {
                if (userInfoResponse.body()!!.user != null && userInfoResponse.body()!!.token != null) {
                    prefs.user = userInfoResponse.body()!!.user!!
                    prefs.userToken = userInfoResponse.body()!!.token!!
                }
                logMessage(TAG, "\"getUserInfo\" method completed successfully. No authentication errors reported.")
            } else if (BackupData.instance.backupStatus == BackupData.BackupStatus.INACTIVE) {
                logMessage(TAG, userInfoResponse.body().toString())
                resetStateAndSignOutUser()
            }
        } catch (t: Throwable) {
            logMessage(TAG, "getUserInfo() method failed due to error: ${t.stackTraceToString()}")
        }
    }

    /**
     * Builds the one-time alert for module users. The install button tries the store intent with
     * document and multiple-task flags first. It then tries a plain view intent, and shows a toast
     * when nothing can open the link.
     */
    private fun showAlertForPkProSsdModuleUsers() {
        showAlertDialog {
            setTitle("Please install Picture Keeper Connect")
            setMessage("This app is no longer being maintained. Please install the Picture Keeper Connect app instead.")
            setNeutralButton("Dismiss") { _, _ -> }
            setPositiveButton("Install Now") { _, _ ->
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.seltemex.picturekeeperconnect")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                }
                // resolveActivity returns null when no installed app handles the intent. Starting
                // such an intent would throw instead.
                if (marketIntent.resolveActivity(packageManager) != null) {
                    startActivity(marketIntent)
                } else {
                    // Fall back to an intent without the extra flags
                    val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.seltemex.picturekeeperconnect"))
                    if (webIntent.resolveActivity(packageManager) != null) {
                        startActivity(webIntent)
                    } else {
                        Toast.makeText(this@MainActivity, "No Play Store app or browser app installed", Toast.LENGTH_LONG).show()
                    }
                }
            }
            // Dismissal always recreates the activity. Because the App flag is set below, onCreate
            // then moves past this alert.
            setOnDismissListener {
                recreate()
            }
        }
        // Set right after the dialog is requested, so the recreation that follows dismissal
        // already sees it.
        App.hasPkProSsdModuleUserAlertBeenShown = true
    }

    /**
     * Reacts to each drive state emitted through the mediator, tied to this activity's lifecycle.
     * Updates are ignored after the user has backed out of the app and in manual-backup mode. Any
     * open activity dialog is dismissed first, since it may belong to the previous state.
     */
    private fun startNavigationObserver() {
        PKDrive.instance.driveStateMediator.observe(this) {
            if (!userHasExitedAppByPressingBackButton && !App.isManualBackup) {
                activityAlertDialog?.dismiss()

                // The state's class name is logged only when it differs from the last one stored
                // on the drive instance, so repeats of the same state are logged once.
                it.javaClass.simpleName.let { driveStateString ->
                    if (driveStateString != PKDrive.instance.lastDriveStateString) {
                        logMessage("DriveState", driveStateString)
                        PKDrive.instance.lastDriveStateString = driveStateString
                    }
                }

                when {
                    // The drive went away, so background checks are cancelled and the scan is
                    // reset. A running or finished backup screen is left in place. On the settings
                    // tab, screens other than the four drive-dependent ones are also left in
                    // place.
                    it == DriveState.USB_UNAVAILABLE -> {
                        this.checkingSafPermissionCoroutineJob?.cancel()
                        this.setUpRootDirectoryCoroutineJob?.cancel()
                        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED

                        if (fragmentBackStack.size > 0) {
                            if (fragmentBackStack.last() is BackupCompleteFragment || fragmentBackStack.last() is BackupCopierFragment) return@observe

                            val bottomNavIndex = getBottomNavigationViewIndex(binding.bottomNavigationView.selectedItemId)
                            // On the settings tab, navigation happens only when the top screen is
                            // one of these drive-dependent screens.
                            if (bottomNavIndex == 4) {
                                if (!(fragmentBackStack.last() is RestoreCopierFragment ||
                                    fragmentBackStack.last() is RestorePickerFragment ||
                                    fragmentBackStack.last() is DriveOverviewFragment ||
                                    fragmentBackStack.last() is ResetOptionsFragment)) {
                                    return@observe
                                }
                            }
                        }

                        navigateToHomeTabUnlessExempt()
                    }

                    // Handled as a reconnect: both jobs and the scan are reset and USB detection
                    // starts again.
                    it == DriveState.CACHE_CONFLICT -> {
                        Toast.makeText(this, "USB drive reconnecting...", Toast.LENGTH_SHORT).show()
                        this.checkingSafPermissionCoroutineJob?.cancel()
                        this.setUpRootDirectoryCoroutineJob?.cancel()
                        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
                        PKDrive.instance.getConnectedUsbDevice()
                    }

                    // The not-mountable, unmounted, invalid and ejecting states need nothing here
                    // beyond refreshing the tab root. getFragmentForBottomNavigationView maps them
                    // to an info screen or the invalid-drive screen.
                    it is DriveState.NOT_MOUNTABLE -> navigateToHomeTabUnlessExempt()

                    it == DriveState.UNMOUNTED -> navigateToHomeTabUnlessExempt()

                    // Detection is started again after the home tab has been refreshed.
                    it == DriveState.USB_DETECTED -> {
                        navigateToHomeTabUnlessExempt()
                        PKDrive.instance.getConnectedUsbDevice()
                    }

                    it == DriveState.USB_INVALID -> navigateToHomeTabUnlessExempt()

                    // The check's timestamp is kept both in memory and in prefs. Any earlier check
                    // job is cancelled before the new one starts on the default dispatcher, so
                    // only one check runs at a time.
                    it == DriveState.CHECKING_SAF_PERMISSION -> {
                        val safPermissionCheckTimestamp = System.currentTimeMillis()

                        PKDrive.instance.lastDriveMountedTimestamp = safPermissionCheckTimestamp
                        prefs.persistedLastDriveConnectedTimestamp = safPermissionCheckTimestamp

                        this.checkingSafPermissionCoroutineJob?.cancel()
                        this.checkingSafPermissionCoroutineJob = lifecycleScope.launch(Dispatchers.Default) {
                            checkSafPermissionInBackground()
                        }
                    }

                    it is DriveState.MISSING_SAF_PERMISSION -> {
                        navigateToHomeTabUnlessExempt()
                    }

                    // Folder access was granted. The home tab is refreshed and root-directory
                    // setup runs in the background, replacing any earlier setup job.
                    it is DriveState.SAF_PERMISSION_GRANTED -> {
                        navigateToHomeTabUnlessExempt()

                        this.setUpRootDirectoryCoroutineJob?.cancel()
                        this.setUpRootDirectoryCoroutineJob = lifecycleScope.launch(Dispatchers.Default) {
                            setUpRootDirectoryInBackground()
                        }
                    }

                    it == DriveState.USB_READY -> {
                        navigateToHomeTabUnlessExempt()
                    }

                    it == DriveState.EJECTING -> navigateToHomeTabUnlessExempt()
                }
            }
        }
    }

    /**
     * Refreshes the visible tab root after a drive state change. Outside settings, it selects
     * home, whose listener swaps in the screen that now fits the state, and it closes any bottom
     * sheet. On settings, it selects settings again only when a drive-dependent screen is on top;
     * otherwise the user stays where they are.
     */
    private fun navigateToHomeTabUnlessExempt() {
        val bottomNavigationViewIndex = getBottomNavigationViewIndex(binding.bottomNavigationView.selectedItemId)

        if (bottomNavigationViewIndex != 4) {
            setBottomNavigationViewIndex(0)

            // Dismiss any open bottom sheet dialog
            supportFragmentManager.fragments.firstOrNull { fragment -> fragment is BottomSheetDialogFragment }?.let { bottomSheetDialogFragment ->
                (bottomSheetDialogFragment as BottomSheetDialogFragment).dismiss()
            }
        } else if (fragmentBackStack.lastOrNull() is RestoreCopierFragment ||
            fragmentBackStack.lastOrNull() is RestorePickerFragment ||
            fragmentBackStack.lastOrNull() is DriveOverviewFragment ||
            fragmentBackStack.lastOrNull() is ResetOptionsFragment) {

            setBottomNavigationViewIndex(4)
        }
    }

    /**
     * Maps menu item ids to fixed indexes: 0 home, 1 camera, 2 drive, 3 photo tools and 4
     * settings. Any other id throws. Throughout the file, index 4 means settings.
     */
    private fun getBottomNavigationViewIndex(selectedItemId: Int): Int {
        return when (selectedItemId) {
            R.id.navigation_home -> 0
            R.id.navigation_camera -> 1
            R.id.navigation_my_drive -> 2
            R.id.navigation_photo_tools -> 3
            R.id.navigation_settings -> 4
            else -> throw RuntimeException("Invalid itemId for BottomNavigationView")
        }
    }

    /**
     * With no position, it selects the current tab again, which runs the tab listener again.
     * Example: setBottomNavigationViewIndex(2) selects the drive item, while 5 throws.
     */
    fun setBottomNavigationViewIndex(position: Int? = null) {
        val index = position ?: getBottomNavigationViewIndex(binding.bottomNavigationView.selectedItemId)
        binding.bottomNavigationView.selectedItemId = when (index) {
            0 -> R.id.navigation_home
            1 -> R.id.navigation_camera
            2 -> R.id.navigation_my_drive
            3 -> R.id.navigation_photo_tools
            4 -> R.id.navigation_settings
            else -> throw RuntimeException("Position for BottomNavigationView must be 0-4")
        }
    }

    /**
     * Builds the root screen for a tab and swaps it in only when its class differs from the
     * visible fragment, so selecting a tab whose screen still fits does nothing. It is skipped
     * once state is saved, because a commit at that point would throw.
     */
    private fun navigationViewTabWasSelected(index: Int) {
        if (supportFragmentManager.isStateSaved) return

        val fragment = getFragmentForBottomNavigationView(index)

        fragment?.let {
            val currentFragment = supportFragmentManager.fragments.lastOrNull { it.isVisible }
            // Example: on home with HomeFragment visible, a drive removal makes the lookup return
            // NoDriveFragment. The class names differ, so the stack is reset to that single new
            // root.
            if (supportFragmentManager.fragments.isNullOrEmpty() || currentFragment?.javaClass?.simpleName != fragment.javaClass.simpleName) {
                this.fragmentBackStack.apply {
                    // The mirror is reset to just the new root before the fragment manager is
                    // cleared. The back-stack change that follows then finds only one entry and
                    // pops nothing from the mirror.
                    removeAllElements()
                    add(fragment)
                }

                // Pops every added screen, so only the tab root committed below remains.
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

                supportFragmentManager.beginTransaction().apply {
                    replace(R.id.fragmentContainerView, fragment, fragment.javaClass.name)
                    // Making it the primary navigation fragment lets its child fragment manager
                    // handle back navigation first.
                    setPrimaryNavigationFragment(fragment)
                    setReorderingAllowed(true)
                    commit()
                }

                this.updateSystemUiAfterNavigating()
            }
        }
    }

    /**
     * Chooses the root screen for a tab from the mode and the drive state. Settings needs neither.
     * Manual mode maps 0 to the manual home or intro screen, 1 to camera and any other index to
     * photo tools. In drive mode, the tab index matters only in the USB_READY case; otherwise the
     * state picks an info, invalid-drive, no-drive or folder-access screen for any tab.
     */
    private fun getFragmentForBottomNavigationView(index: Int): BaseFragment? {
        if (index == 4) {
            return SettingsFragment()
        }

        if (App.isManualBackup) {
            return when (index) {
                0 -> if (isInSsdManualBackupMode()) {
                        ManualBackupHomeFragment()
                    } else {
                        ManualBackupIntroFragment()
                    }
                1 -> CameraOptionsFragment()
                else -> PhotoToolsListFragment()
            }
        }

        val driveState = PKDrive.instance.driveStateMediator.value

        val insertedStorageMediaState: StorageMediaState = getInsertedDriveStorageMediaStateAndVolumeInfo()

        // Ready means mounted and writable right now, read from the system rather than from the
        // drive state.
        val isDriveReady = (insertedStorageMediaState == StorageMediaState.MOUNTED) && isUsbDriveWritable()

        // Example: a mounted, writable drive still in CHECKING_SAF_PERMISSION fails the USB_READY
        // test and gets NoDriveFragment. A drive that is not ready but is in
        // MISSING_SAF_PERMISSION skips that branch and reaches the instructions.
        return when {
            driveState is DriveState.NOT_MOUNTABLE ||
            driveState == DriveState.EJECTING ||
            driveState == DriveState.UNMOUNTED -> {
                DriveStateInfoFragment()
            }
            driveState == DriveState.USB_INVALID -> {
                InvalidDriveFragment()
            }
            (!isDriveReady && driveState !is DriveState.MISSING_SAF_PERMISSION) ||
                    (isDriveReady && driveState != DriveState.USB_READY) -> {
                NoDriveFragment()
            }
            driveState is DriveState.MISSING_SAF_PERMISSION -> {
                logMessage(TAG, "Displaying SAF permission instructions")

                // Android 11 (API 30, R) and later get their own instructions screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SafPermissionAndroid11Fragment()
                } else {
                    SafPermissionAndroid10Fragment()
                }
            }
            driveState == DriveState.USB_READY -> {
                when (index) {
                    0 -> HomeFragment()
                    1 -> CameraOptionsFragment()
                    2 -> DriveFileRootFragment()
                    3 -> PhotoToolsListFragment()
                    else -> throw RuntimeException("Invalid position for BottomNavigationView")
                }
            }
            else -> null
        }
    }

    /** Carries out the navigation that screens ask for through MainViewModel. */
    private fun handleMainActivityEvent(event: MainViewModel.MainActivityEvent) {
        when (event) {
            is MainViewModel.MainActivityEvent.AddFragment -> addFragment(event.fragment, event.useSlideAnimation)
            is MainViewModel.MainActivityEvent.ReplaceCurrentFragment -> {
                // Replacing pops the top screen first, then pushes the new one with the slide
                // animation. On a stack holding only the root, nothing is popped and the new
                // screen lands on top of the root.
                removeTopFragments(1)
                addFragment(event.fragment, true)
            }
            MainViewModel.MainActivityEvent.RemoveCurrentFragment -> removeTopFragments(1)
            is MainViewModel.MainActivityEvent.RemoveTopFragments -> removeTopFragments(event.numberToRemove)
            is MainViewModel.MainActivityEvent.RemoveTopFragmentsAndReplace -> {
                removeTopFragments(event.numberToRemove)
                addFragment(event.fragment, true)
            }
            is MainViewModel.MainActivityEvent.ShowBackupOptions ->
                BackupOptionsBottomSheetFragment.newInstance(event.isInBackupSearcher)
                    .show(supportFragmentManager, BackupOptionsBottomSheetFragment::class.java.name)
        }
    }

    /** Back-stack entries above the tab's root screen that this activity has committed. */
    private var expectedBackStackEntryCount = 0

    /**
     * Pushes a screen onto both stacks together. The mirror and the counter change before the
     * commit, so backStackChanged sees the expected count match and pops nothing. It is ignored
     * once state is saved. The same animations play for entering and for popping.
     */
    private fun addFragment(fragment: BaseFragment, useSlideAnimation: Boolean) {
        if (supportFragmentManager.isStateSaved) return
        hideKeyboardIfNeeded()
        fragmentBackStack.push(fragment)
        expectedBackStackEntryCount++
        supportFragmentManager.beginTransaction().apply {
            if (useSlideAnimation) {
                setCustomAnimations(
                    R.anim.fade_in_and_slide_in_from_right,
                    R.anim.fade_out_and_slide_out_to_left,
                    R.anim.fade_in_and_slide_in_from_right,
                    R.anim.fade_out_and_slide_out_to_left
                )
            }
            // Replace rather than add, so only the top screen's view is attached. The fragment's
            // class name serves as both its tag and its back-stack name.
            replace(R.id.fragmentContainerView, fragment, fragment.javaClass.name)
            addToBackStack(fragment.javaClass.name)
            setReorderingAllowed(true)
            commit()
        }
    }

    /** Removes up to [numberToRemove] screens; the tab's root screen stays. */
    private fun removeTopFragments(numberToRemove: Int) {
        // Each step pops the mirror, the counter and one fragment manager entry together. Example:
        // with a stack of root, A and B and numberToRemove of 5, it pops B and then A, and then
        // stops because only the root is left.
        if (supportFragmentManager.isStateSaved) return
        repeat(numberToRemove) {
            if (fragmentBackStack.size > 1) {
                fragmentBackStack.pop()
                expectedBackStackEntryCount--
                supportFragmentManager.popBackStack()
            }
        }
    }

    /** Keeps fragmentBackStack in step when the system back press pops a screen itself. */
    private fun backStackChanged() {
        // A pop the activity did not make shows up as a count below the expected one. Example:
        // expected is 2 and a system back leaves 1, so the mirror loses one screen. A zero or
        // negative difference pops nothing.
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        repeat(expectedBackStackEntryCount - backStackEntryCount) {
            if (fragmentBackStack.size > 1) fragmentBackStack.pop()
        }
        // The new count becomes the baseline. This also covers the inclusive pops that clear the
        // manager.
        expectedBackStackEntryCount = backStackEntryCount
        updateSystemUiAfterNavigating()
    }

    /**
     * Called from the CHECKING_SAF_PERMISSION branch inside a job that can be cancelled.
     */
    private suspend fun checkSafPermissionInBackground() {
        PKDrive.instance.checkIfDriveIsWritable(this)
    }

    private suspend fun setUpRootDirectoryInBackground() {
        ScanFilesOnDrive.instance.setUpRootDirectory()
    }

    /**
     * coroutineScope waits for any coroutines started inside it, so this returns only when
     * collecting the result uris is done.
     */
    private suspend fun handleShareResult(data: Intent) = coroutineScope {
        collectResultUris(this, data, this@MainActivity)
    }

    /**
     * Started on the default dispatcher from maybeHandleShareIntent. Like handleShareResult, it
     * returns only after the coroutines it starts are done.
     */
    private suspend fun handleShareIntentInBackground(action: String?, intent: Intent) = coroutineScope {
        handleShareIntent(this, action, intent, this@MainActivity)
    }

    /**
     * Starts a backup only when at least one search option is enabled, and document search counts
     * only below API 30. Otherwise an alert offers to open the backup options.
     */
    fun startBackupButtonPressed() {
        if (prefs.isPhotoBackupEnabled || prefs.isMusicBackupEnabled || prefs.isVideoBackupEnabled || prefs.isContactsBackupEnabled || (prefs.isDocumentBackupEnabled && Build.VERSION.SDK_INT < 30)) {
            requestPermissionsAndMaybeNavigate(START_BACKUP_REQUEST_CODE)
        } else {
            showAlertDialog {
                setTitle("No search options enabled")
                setMessage("You must have at least one search option enabled in order to perform a backup.")
                positiveButton("Do it now") {
                    mainViewModel.changeBackupOptions(false)
                }
            }
        }
    }

    /**
     * Each OK result is first forwarded to the top screen, and then the activity handles the
     * request codes it owns. A non-OK result only dismisses the progress dialog and locks
     * portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        this.dismissProgressDialog()

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        if (resultCode == Activity.RESULT_OK) {
            if (fragmentBackStack.empty().not()) {
                this.fragmentBackStack.peek().onActivityResult(requestCode, resultCode, data)
            }

            when (requestCode) {
                // Result of the folder picker for drive access. A null uri marks access as
                // missing, but only while a drive is connected. A uri without an authority just
                // shows a retry toast.
                SAF_USER_PICKED_MOUNTED_FOLDER_REQUEST_CODE -> {
                    data?.data.let { uri ->
                        if (uri == null) {
                            logMessage(TAG, "SAF drive permission denied because data is null")

                            PKDrive.instance.let { pkDrive ->
                                if (pkDrive.isDriveConnected()) {
                                    pkDrive.driveState.value = DriveState.MISSING_SAF_PERMISSION
                                }
                            }
                        } else if (uri.authority == null) {
                            logMessage(TAG, "Authority was null for Uri: $uri")

                            Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show()
                        } else {
                            logMessage(TAG, "User selected this folder in SAF picker: ${uri.path}")

                            val documentFile = DocumentFile.fromTreeUri(App.appContext, uri)
                            val chosenFolderName = documentFile?.name ?: "?"

                            // The chosen folder is accepted only when the drive check confirms
                            // access through it. The uri is then saved and its read/write grant is
                            // persisted.
                            if (PKDrive.instance.driveHasSafPermission(this, uri)) {
                                // Success, user selected the right folder
                                prefs.lastRecordedPersistableUri = uri.toString()
                                val takeFlags: Int = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                // Without taking the persistable grant, access to the tree would
                                // end when the process does.
                                contentResolver.takePersistableUriPermission(uri, takeFlags)
                                Toast.makeText(this, "Access granted successfully", Toast.LENGTH_SHORT).show()
                                logMessage(TAG, "SAF Permission granted: user selected the correct folder. Proceeding to setUpRootDirectory().")
                                logAnalyticsEvent("saf_permission_granted")
                                // Setting SAF_PERMISSION_GRANTED makes the observer start
                                // root-directory setup.
                                PKDrive.instance.driveState.value = DriveState.SAF_PERMISSION_GRANTED
                            } else {
                                // User selected wrong or improper folder
                                logMessage(TAG, "User granted mounted drive access to wrong folder")

                                // The wrong folder's name falls back to "?" when DocumentFile
                                // cannot read it.
                                prefs.lastSafPermissionPromptResult = "User selected wrong folder with name: $chosenFolderName. This folder is located at uri: ${uri.path}"

                                logUserFailedSafPermissionGrantEvent("User picked folder at uri: ${uri.path}")

                                logAnalyticsEvent("saf_permission_denied", listOf(
                                    Pair("wrong_folder_selected", chosenFolderName),
                                    Pair("uri_of_wrong_folder_selected", uri.path.toString()))
                                )

                                // Going back to missing permission keeps the instructions screen
                                // as the tab root.
                                PKDrive.instance.driveState.value = DriveState.MISSING_SAF_PERMISSION
                                vibrateForSpecifiedTime(100L)

                                showAlertDialog {
                                    setTitle("Access not granted correctly")
                                    setMessage("The instructions must be followed precisely in order to proceed.\n\nPlease watch the video or review the instructions on this screen and try again.")
                                    positiveButton("Dismiss") { }
                                    neutralButton("Watch video") {
                                        mainViewModel.addFragment(YoutubeVideoPlayerFragment())
                                    }
                                }
                            }
                        }
                    }
                }
                // Result of the chooser launched for the alternate picker. Backup data is cleared
                // and the picked uris are collected in a coroutine. Null data leaves everything as
                // it is.
                SAF_USER_PICKED_ALTERNATE_FILE_PICKER_REQUEST_CODE -> {
                    if (data != null) {
                        showProgressDialogWithMessage("Loading. Please wait...")

                        BackupData.instance.resetBackupData(true)

                        lifecycleScope.launch {
                            handleShareResult(data)
                        }
                    }
                }
                // These codes run the permission request again for the flow they belong to.
                START_BACKUP_REQUEST_CODE, PICK_FILES_REQUEST_CODE, RESTORE_REQUEST_CODE -> {
                    requestPermissionsAndMaybeNavigate(requestCode)
                }
            }
        }
    }

    /**
     * Requests the storage or media permissions a flow needs, and the answer arrives in
     * onRequestPermissionsResult with the same code. From API 33, the list grows with each enabled
     * media type, and picking or restoring always adds all three media permissions. Example: with
     * only photo backup on and START_BACKUP_REQUEST_CODE, it asks for ACCESS_MEDIA_LOCATION and
     * READ_MEDIA_IMAGES.
     */
    fun requestPermissionsAndMaybeNavigate(requestCode: Int) {
        this.dismissProgressDialog()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionsToBeRequested = ArrayList<String>()

            // ACCESS_MEDIA_LOCATION is always requested
            permissionsToBeRequested.add(Manifest.permission.ACCESS_MEDIA_LOCATION)

            val readMediaPermissionsNeededForPickFilesAndRestore = listOf(PICK_FILES_REQUEST_CODE, RESTORE_REQUEST_CODE).contains(requestCode)

            if (prefs.isPhotoBackupEnabled || readMediaPermissionsNeededForPickFilesAndRestore) {
                permissionsToBeRequested.add(Manifest.permission.READ_MEDIA_IMAGES)
            }

            if (prefs.isVideoBackupEnabled || readMediaPermissionsNeededForPickFilesAndRestore) {
                permissionsToBeRequested.add(Manifest.permission.READ_MEDIA_VIDEO)
            }

            if (prefs.isMusicBackupEnabled || readMediaPermissionsNeededForPickFilesAndRestore) {
                permissionsToBeRequested.add(Manifest.permission.READ_MEDIA_AUDIO)
            }

            if (permissionsToBeRequested.size == 1 && prefs.isContactsBackupEnabled) {
                // Only ACCESS_MEDIA_LOCATION would be requested, so skip the request and move on
                allRequiredPermissionWereGranted(requestCode)
            } else {
                ActivityCompat.requestPermissions(this, permissionsToBeRequested.toTypedArray(), requestCode)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29 to 32 asks for write storage and media location together, while older
            // versions ask for write storage alone.
            val permissionsToBeRequested = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION
            )

            ActivityCompat.requestPermissions(this, permissionsToBeRequested, requestCode)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    /**
     * Turns a permission answer into navigation or a settings prompt. Results whose first
     * permission is CAMERA are not handled here. The first denied entry shows at most one dialog
     * and ends handling, so only an answer with every entry granted reaches
     * allRequiredPermissionWereGranted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        this.dismissProgressDialog()

        // An empty result means the request was interrupted, and nothing is done.
        if (grantResults.isEmpty()) return

        if (permissions.isEmpty()) return

        /* Camera permission results are not handled here */
        if (permissions[0] != Manifest.permission.CAMERA) {
            for (permissionResult in grantResults) {
                if (permissionResult == PackageManager.PERMISSION_GRANTED) continue

                // The write-storage dialog appears only when the system would not show a
                // rationale, as after a permanent denial. Before API 33, a denial that can still
                // be asked again shows nothing.
                if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showAlertDialog {
                        setTitle("Storage permission required")
                        setMessage("In order to continue, this app needs permission to access the files on your device. You'll need to enable this permission manually. Press CONTINUE below to go to the app's Settings screen.")

                        setPositiveButton("Continue") { _, _ ->
                            navigateToAppSettingsScreen()
                        }
                        setNegativeButton("Cancel", null)
                    }
                } else if (permissions[0] == Manifest.permission.READ_CONTACTS) {
                    // While a rationale can still be shown, a contacts denial returns without a
                    // dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        return
                    }
                    showAlertDialog {
                        setTitle("Contacts permission required")
                        setMessage("This app needs permission to access contacts on your device. You'll need to enable this permission manually. Press CONTINUE below to go to the app's Settings screen.")

                        setPositiveButton("Continue") { _, _ ->
                            navigateToAppSettingsScreen()
                        }
                        setNegativeButton("Cancel", null)
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Collects every denied permission, drops ACCESS_MEDIA_LOCATION and names the
                    // rest. Example: with images and audio denied, the title reads "Photos, Music
                    // permissions required".
                    val deniedPermissions = ArrayList<String>().apply {
                        grantResults.indices
                            .filter { grantResults[it] == PackageManager.PERMISSION_DENIED }
                            .forEach {
                                add(permissions[it]!!)
                            }
                        removeIf { it == Manifest.permission.ACCESS_MEDIA_LOCATION }
                    }.map {
                        when (it) {
                            Manifest.permission.READ_MEDIA_IMAGES -> "Photos"
                            Manifest.permission.READ_MEDIA_VIDEO -> "Video"
                            Manifest.permission.READ_MEDIA_AUDIO -> "Music"
                            else -> throw RuntimeException()
                        }
                    }

                    showAlertDialog {
                        setTitle(deniedPermissions.joinToString() + " ${if (deniedPermissions.size == 1) "permission" else "permissions"} required")
                        setMessage("This app needs permission to access files on your device. You'll need to enable ${if (deniedPermissions.size == 1) "this permission" else "these permissions"} manually. Press CONTINUE below to go to the app's Settings screen.")

                        setPositiveButton("Continue") { _, _ ->
                            navigateToAppSettingsScreen()
                        }
                        setNegativeButton("Cancel", null)
                    }
                }

                // Returning here means one denial ends the handling of the whole result.
                return
            }

            allRequiredPermissionWereGranted(requestCode)
        }
    }

    /**
     * Routes to the flow that matches the request code once the permissions are in place.
     */
    private fun allRequiredPermissionWereGranted(requestCode: Int) {
        this.dismissProgressDialog()

        logMessage(TAG, "User granted all permissions. ")

        when(requestCode) {
            START_BACKUP_REQUEST_CODE -> {
                logMessage(TAG, "User clicked \"Start Backup/Resume Backup button\"")
                // A start-backup press always begins an incremental backup search.
                BackupData.instance.backupType = BackupData.BackupType.INCREMENTAL
                mainViewModel.addFragment(BackupSearcherFragment(), false)
            }
            PICK_FILES_REQUEST_CODE -> {
                logMessage(TAG, "User clicked 'Select Files for Backup' button")
                // The alternate picker asks any picking app for several files, and manual mode
                // leaves out audio. The result returns to onActivityResult with
                // SAF_USER_PICKED_ALTERNATE_FILE_PICKER_REQUEST_CODE.
                if (prefs.isAlternateFilePickerEnabled) {
                    logMessage(TAG, "Launching alternate file picker")
                    Toast.makeText(this, "Launching Alternate File Picker", Toast.LENGTH_SHORT).show()
                    val intent = Intent(Intent.ACTION_PICK).apply {
                        type = "*/*"
                        putExtra(
                            Intent.EXTRA_MIME_TYPES,
                            if (App.isManualBackup) {
                                arrayOf("image/*", "video/*")
                            } else {
                                arrayOf("image/*", "video/*", "audio/*")
                            }
                        )
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                    val chooserIntent = Intent.createChooser(intent, "Choose your File Picker app")
                    startActivityForResult(chooserIntent, SAF_USER_PICKED_ALTERNATE_FILE_PICKER_REQUEST_CODE)
                } else {
                    mainViewModel.addFragment(SelectFilesSearcherFragment())
                }
            }
            RESTORE_REQUEST_CODE -> {
                PhoneHomeData.instance.setBoolValue("is_restore_clicked", true)
                logMessage(TAG, "User clicked 'Restore' button")
                // Restore starts with nothing selected in the drive's root directory, when there
                // is one.
                PKDrive.instance.rootDirectory?.apply {
                    setAllAssetsSelected(false)
                }
                mainViewModel.addFragment(RestorePickerFragment())
            }
        }
    }

    /**
     * Empties the mirror and pops every fragment manager entry, and the back-stack change that
     * follows resets the counter. The tab root fragment stays in the container, because it was
     * never added to the back stack, but the mirror no longer lists it. A failure logs the stack
     * contents captured before clearing and is rethrown as a RuntimeException.
     */
    fun popAllBackStack() {
        var fragments = ""
        try {
            fragments = this.fragmentBackStack.toString()
            this.fragmentBackStack.removeAllElements()

            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            updateSystemUiAfterNavigating()
        } catch (t: Throwable) {
            logPopAllBackStackExceptionEvent(fragments)
            throw RuntimeException("Exception in MainActivity.popAllBackStack().")
        }
    }

    /**
     * Counts dismissals. A pending show compares this count with the value it captured, so a
     * dismiss in between stops the show.
     */
    private var progressDialogGeneration = 0

    /**
     * The show fires on a Timer thread, after one second when withDelay is true, and moves to the
     * main thread to touch views. Example: a delayed show captures generation 3, a dismiss 500 ms
     * later makes it 4, and the later show then does nothing.
     */
    override fun showProgressDialogWithMessage(title: String, withDelay: Boolean) {
        val generation = progressDialogGeneration
        this.showProgressDialogTimerTask = object : TimerTask() {
            override fun run() {
                lifecycleScope.launch(Dispatchers.Main) {
                    if (generation == progressDialogGeneration) {
                        showProgressDialogWithMessageRun(title)
                    }
                }
            }
        }
        Timer().schedule(showProgressDialogTimerTask, if (withDelay) 1000L else 0L)
    }

    /** Shows the progress overlay with [title]; the system bars darken with it. */
    private fun showProgressDialogWithMessageRun(title: String) {
        binding.progressViewWithText.progressMessageTextView.text = title
        // A blank title hides the message text, so the overlay appears without text.
        binding.progressViewWithText.progressMessageTextView.visibility = if (title.trim().isEmpty()) View.GONE else View.VISIBLE
        // Brought to the front so the overlay covers the fragment container and the bottom bar.
        binding.progressViewWithText.root.bringToFront()
        binding.progressViewWithText.root.visibility = View.VISIBLE
        window.statusBarColor = resources.getColor(R.color.colorBlackTransparent, null)
        insetsController?.isAppearanceLightStatusBars = false
        window.navigationBarColor = resources.getColor(R.color.colorBlackTransparent, null)
        insetsController?.isAppearanceLightNavigationBars = false
    }

    /**
     * Cancels any pending show and advances the generation before hiding the overlay. It then
     * restores off-white system bars with dark icons.
     */
    override fun dismissProgressDialog() {
        this.showProgressDialogTimerTask?.cancel()
        progressDialogGeneration++

        binding.progressViewWithText.root.visibility = View.GONE

        window.statusBarColor = resources.getColor(R.color.pk_off_white, null)
        insetsController?.isAppearanceLightStatusBars = true

        window.navigationBarColor = resources.getColor(R.color.pk_off_white, null)
        insetsController?.isAppearanceLightNavigationBars = true
    }

    /**
     * Back is routed by the top screen of the mirror. Manual-mode first screens close the
     * activity, and backup and restore progress screens ask before cancelling. Drive and
     * photo-tool screens use the default handling. Any other screen pops one screen through the
     * view model or, at the root, falls back to the default. Any throwable also falls back to the
     * default.
     */
    override fun onBackPressed() {
        try {
            if (fragmentBackStack.size == 0) {
                super.onBackPressed()
            } else {
                val fragment = fragmentBackStack.peek()
                when {
                    fragment is ManualBackupIntroFragment -> {
                        finish()
                    }
                    fragment is ManualBackupHomeFragment && isInSsdManualBackupMode() -> {
                        finish()
                    }
                    fragment is SelectFilesFragment -> {
                        if (App.isManualBackup) {
                            fragment.goBack()
                        } else {
                            super.onBackPressed()
                        }
                    }
                    fragment is PhotoToolsResultFragment -> super.onBackPressed()
                    fragment is MagicEraseFragment -> super.onBackPressed()
                    fragment is CardDesignerFragment -> super.onBackPressed()
                    fragment is PhotoEditorFragment -> super.onBackPressed()
                    fragment is RestorePickerFragment -> super.onBackPressed()
                    fragment is DriveFileFlatFragment -> super.onBackPressed()
                    fragment is ExploreDriveFragment -> super.onBackPressed()
                    fragment is DriveFileSearchFragment -> super.onBackPressed()
                    fragment is RestoreCopierFragment -> fragment.promptCancelRestore()
                    fragment is SelectFilesSearcherFragment -> fragment.goBack()
                    fragment is BackupSearcherFragment -> fragment.promptCancelBackup()
                    fragment is SetPhoneDownFragment -> fragment.promptCancelBackup()
                    fragment is BackupCopierFragment -> fragment.promptCancelBackup()
                    fragment is BackupCompleteFragment -> fragment.goHomeClicked()
                    else -> {
                        if (fragmentBackStack.size > 1) {
                            mainViewModel.removeCurrentFragment()
                        } else if (fragmentBackStack.size == 1) {
                            // At the home tab's root, the default back leaves the app, and the
                            // flag then stops the drive observer from navigating.
                            if (getBottomNavigationViewIndex(binding.bottomNavigationView.selectedItemId) == 0) {
                                super.onBackPressed()
                                userHasExitedAppByPressingBackButton = true
                            } else {
                                super.onBackPressed()
                            }
                        } else {
                            super.onBackPressed()
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            super.onBackPressed()
        }
    }

    /**
     * Launched on the main thread, so it runs after the current call returns, and
     * executePendingTransactions first applies any queued commit. The visible fragment found is
     * therefore the new one. Its insets, bar colours and bottom-bar visibility are applied, and
     * UNCHANGED keeps the bar as it is.
     */
    fun updateSystemUiAfterNavigating() {
        lifecycleScope.launch(Dispatchers.Main) {
            supportFragmentManager.executePendingTransactions()

            val visibleFragment = supportFragmentManager.fragments.lastOrNull { it.isVisible } as? BaseFragment

            visibleFragment?.let { baseFragment ->
                binding.root.setSystemWindowInsets(false, baseFragment.applySystemTopInset, false, baseFragment.applySystemBottomInset)

                setStatusBarColor(baseFragment.statusBarColor, baseFragment.isStatusBarColorLight)

                window.navigationBarColor = resources.getColor(baseFragment.navigationBarColor, null)
                insetsController?.isAppearanceLightNavigationBars = baseFragment.isNavigationBarColorLight

                when (baseFragment.bottomNavigationViewVisibility) {
                    BottomNavigationViewVisibility.VISIBLE -> setBottomNavigationViewVisibility(View.VISIBLE)
                    BottomNavigationViewVisibility.GONE -> setBottomNavigationViewVisibility(View.GONE)
                    BottomNavigationViewVisibility.UNCHANGED -> {
                        // no op
                    }
                }
            }

            // Checked after every navigation, so a share that arrived away from home is handled
            // once the user reaches a home screen.
            maybeHandleShareIntent(intent)
        }
    }

    fun setStatusBarColor(@ColorRes statusBarColor: Int, isLightColor: Boolean) {
        insetsController?.isAppearanceLightStatusBars = isLightColor
        window.statusBarColor = resources.getColor(statusBarColor, null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        maybeHandleShareIntent(intent)
    }

    /**
     * Handles single sends, and multiple sends that carry EXTRA_STREAM. The intent is stored as
     * the activity's intent. When a home screen is on top, the stored intent is cleared so later
     * navigations do not handle it again, and the copy made at the start carries the data into
     * background handling.
     */
    private fun maybeHandleShareIntent(newIntent: Intent) {
        val intent = Intent(newIntent)
        val action = intent.action

        if (action == Intent.ACTION_SEND || (action == Intent.ACTION_SEND_MULTIPLE && intent.hasExtra(Intent.EXTRA_STREAM))) {
            setIntent(newIntent)

            if (fragmentBackStack.lastOrNull() is HomeFragment || fragmentBackStack.lastOrNull() is ManualBackupHomeFragment) {
                logMessage(TAG, "Share Intent is present and user is already on HomeFragment or ManualBackupHomeFragment. Prompting user to backup shared files.")
                this.intent.action = null
                this.intent.type = null
                this.intent.replaceExtras(null as Bundle?)

                // With withDelay true, the overlay appears after one second unless
                // dismissProgressDialog runs first.
                showProgressDialogWithMessage("Preparing shared files. Please wait...", true)

                BackupData.instance.resetBackupData(true)

                lifecycleScope.launch(Dispatchers.Default) {
                    handleShareIntentInBackground(action, intent)
                }
            } else {
                logMessage(TAG, "Share Intent is present. Will prompt user to backup shared files once they're on HomeFragment or ManualBackupHomeFragment.")
            }
        }
    }

    /**
     * A zero duration makes the layout change instant, while 190 ms animates it. The divider above
     * the bar follows the bar's visibility.
     */
    fun setBottomNavigationViewVisibility(visibility: Int, isAnimated: Boolean = false) {
        binding.root.layoutTransition.apply {
            enableTransitionType(LayoutTransition.CHANGING)
            setInterpolator(LayoutTransition.CHANGING, AccelerateDecelerateInterpolator())
            setDuration(if (isAnimated) 190L else 0L)
        }
        binding.linearLayoutNavigation.layoutTransition.setDuration(if (isAnimated) 190L else 0L)
        binding.bottomNavigationView.visibility = visibility
        binding.dividerAboveBottomBar.visibility = visibility
    }

    fun isBottomNavigationViewVisible() = binding.bottomNavigationView.visibility == View.VISIBLE

    override fun onStop() {
        logMessage(TAG, "onStop")
        super.onStop()
    }

    /**
     * Logs each fragment lifecycle step by tag. Every log is gated by
     * LOG_FRAGMENT_LIFECYCLE_EVENTS, which is false, so none of them are written.
     */
    private inner class LifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentPreAttached(fm, f, context)
            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentPreAttached: ${f.tag}")
            }
        }

        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentAttached(fm, f, context)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentAttached: ${f.tag}")
            }
        }

        override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            super.onFragmentPreCreated(fm, f, savedInstanceState)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentPreCreated: ${f.tag}")
            }
        }

        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            super.onFragmentCreated(fm, f, savedInstanceState)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentCreated: ${f.tag}")
            }
        }

        override fun onFragmentActivityCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentActivityCreated: ${f.tag}")
            }
        }

        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentViewCreated: ${f.tag}")
            }
        }

        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            super.onFragmentStarted(fm, f)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentStarted: ${f.tag}")
            }
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentResumed: ${f.tag}")
            }
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentPaused: ${f.tag}")
            }
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            super.onFragmentStopped(fm, f)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentStopped: ${f.tag}")
            }
        }

        override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
            super.onFragmentSaveInstanceState(fm, f, outState)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentSaveInstanceState: ${f.tag}")
            }
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentViewDestroyed: ${f.tag}")
            }
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentDestroyed: ${f.tag}")
            }
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            super.onFragmentDetached(fm, f)

            LOG_FRAGMENT_LIFECYCLE_EVENTS.takeIf { it }?.let {
                logMessage(TAG, "onFragmentDetached: ${f.tag}")
            }
        }
    }

    /**
     * Polls every 250 ms and acts only while the drive state is USB_READY.
     */
    private inner class StateCallbacks {
        suspend fun run() {
            while (true) {
                delay(250)

                if (PKDrive.instance.driveState.value != DriveState.USB_READY) {
                    continue
                }

                // getAndSet(false) reads and clears the request in one step, so each request shows
                // the dialog only once.
                if (mainViewModel.shouldShowNoAvailableSpacePrompt.getAndSet(false)) {
                    mainViewModel.logNoAvailableSpacePromptShown()
                    showAlertDialog {
                        setTitle("No available storage space")
                        setMessage("""
                Attached drive has no available storage space. There are three potential solutions to this: 

                1. Use the file selection method to backup only the new photos from today.

                2. Manage your files to free up enough space on your drive for backup, or choose a larger drive.

                3. Delete old backups, which you can browse under the drive tab. 
            """.trimIndent())
                        positiveButton("OK") { }
                    }
                }
            }
        }
    }

    /**
     * Request codes used by both activity results and permission results. The public ones let
     * other classes start requests whose results this activity handles.
     */
    companion object {
        const val SAF_USER_PICKED_MOUNTED_FOLDER_REQUEST_CODE = 405
        private const val SAF_USER_PICKED_ALTERNATE_FILE_PICKER_REQUEST_CODE = 406
        const val START_BACKUP_REQUEST_CODE = 407
        const val PICK_FILES_REQUEST_CODE = 408
        const val RESTORE_REQUEST_CODE = 409
        private const val LOG_FRAGMENT_LIFECYCLE_EVENTS = false
    }
}
