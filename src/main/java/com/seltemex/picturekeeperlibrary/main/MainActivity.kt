/*
 * Hosts the app's tabbed screen. Each of the five bottom-bar items maps to a tab index.
 * getFragmentId turns that index and the current drive and permission state into a tag, and the
 * tag into a fragment that is attached again or created in the main container. Beside the
 * FragmentManager, it keeps its own stack of BaseFragment objects, and the top one receives
 * visibility, drive-ready, disconnect and activity-result callbacks. As a PKCDriveInterface
 * registered with the PKC_Drive singleton, it answers USB events by requesting OTG or SAF
 * permissions, showing a progress overlay, or re-selecting the current tab so the state-dependent
 * fragment choice is made again.
 */
package com.seltemex.picturekeeperlibrary.main

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKCDriveInterface
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_SAF_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PermissionState
import com.seltemex.picturekeeperlibrary.main.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.main.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.main.backup.BackupSearcherFragment
import com.seltemex.picturekeeperlibrary.main.drivePermissions.ChromePermissionsFragment
import com.seltemex.picturekeeperlibrary.main.drivePermissions.NoOtgSupportFragment
import com.seltemex.picturekeeperlibrary.main.drivePermissions.NonPKDriveFragment
import com.seltemex.picturekeeperlibrary.main.drivePermissions.PermissionsFragment
import com.seltemex.picturekeeperlibrary.main.drivePermissions.SAFPermissionsFragment
import com.seltemex.picturekeeperlibrary.main.noDrive.NoDriveFragment
import com.seltemex.picturekeeperlibrary.main.settings.SettingsFragment
import com.seltemex.picturekeeperlibrary.main.settings.manualBackup.ManualBackupStep3Fragment
import com.seltemex.picturekeeperlibrary.main.viewPrint.ViewPrintFragment
import com.seltemex.picturekeeperlibrary.main.viewPrint.models.LoadFilesOnDrive
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.BottomNavigationHelper
import com.seltemex.picturekeeperlibrary.utils.Constants
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.Tools
import com.seltemex.picturekeeperlibrary.utils.getTAG

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.util.Locale
import java.util.Stack

open class MainActivity : GooglePhotosActivity(), PKCDriveInterface {

    /**
     * Mirrors what is on screen: a tab switch clears it and pushes one tab fragment, and
     * addFragment pushes overlays above it. It is kept in step with the FragmentManager back stack
     * by hand, so every push or pop here must match a transaction.
     */
    private var fragmentBackStack = Stack<BaseFragment>()

    /**
     * Holds a replace request whose transaction threw; onResumeFragments replays it once and then
     * clears it.
     */
    private var savedBackStackData: ReplaceBackStackData? = null
    /**
     * Once set, makes shouldDisplayPermissionsDialog return true for SAF file systems, so the SAF
     * permissions screen is chosen instead of the direct volume access request.
     */
    private var shouldDisplaySAFPermissions: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        checkNonOtgDevice()

        bottomNavigationMain.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // A recreated activity gets its fragments back from the FragmentManager, so the initial
        // tab selection and one-time setup below run only on a fresh start. The listener and the
        // non-OTG check above run every time.
        if (savedInstanceState != null)
            return

        // Setting the selected item runs the selection listener, which calls changeFragment(0) and
        // shows the home tab.
        bottomNavigationMain.selectedItemId = R.id.navigation_home

        // Stores the push subscription user id only when it differs from the saved one; a null
        // anywhere in the chain skips the update.
        OneSignal.getPermissionSubscriptionState()?.subscriptionStatus?.userId?.apply {
            if (this != prefs.oneSignalId) prefs.oneSignalId = this
        }

        // Registering before setupDevice means any drive callback fired during setup already
        // reaches this activity.
        PKC_Drive.getInstance().addInterface(this)
        PKC_Drive.getInstance().setupDevice()

        BottomNavigationHelper.disableShiftMode(bottomNavigationMain)

        intent?.apply {
            // A notification action carrying this extra opens manual backup step 3 full screen,
            // above the home tab.
            if (this.getBooleanExtra("EXTRA_MANUAL_BACKUP_NOTIFICATION_ACTION", false)) {
                addFragment(ManualBackupStep3Fragment(), "manualBackupStep3Fragment", true)
            }
        }

        // The prompt appears only when a birthday value exists but is empty and the prompt flag is
        // on; each showing increments the saved prompt count.
        prefs.user.birthday?.apply {
            if (this.isEmpty() && prefs.showBirthdayPrompt) {
                prefs.birthdayPrompts = prefs.birthdayPrompts + 1
                addFragment(BirthdayFragment(), "", true)
            }
        }
    }

    /**
     * On devices without USB host support, sends the user's email to a registration URL taken from
     * resources. Only a failure is logged and the response is ignored. This runs on every
     * onCreate, recreations included.
     */
    private fun checkNonOtgDevice() {
        if (!Tools.supportsUSBHost()) {
            ApiService.create().registerNonOtgDeviceWithKlaviyo(getString(R.string.url_otg_register), prefs.user.email)
                .enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        Log.e(this.getTAG(), "Klaviyo registration failed")
                    }

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {/* no-op */
                    }
                })
        }
    }

    /**
     * Called from the menu listener; replaces the existing fragment with the one determined by getFragmentForId()
     */
    private fun changeFragment(index: Int) {

        // Only the current top is told it is hidden; overlays beneath it are dropped from the
        // stack without their own callback.
        if (!fragmentBackStack.empty())
            fragmentBackStack.peek().didBecomeInvisible()

        fragmentBackStack.removeAllElements()

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        val fragment: BaseFragment
        // Detaching instead of removing keeps the old fragment in the FragmentManager under its
        // tag, so a later findFragmentByTag can attach it again instead of building a new one.
        supportFragmentManager.primaryNavigationFragment?.apply {
            fragmentTransaction.detach(this)
        }

        // The tag depends on drive state, so one index can lead to different fragments: index 0
        // gives "noDriveFragment" while no drive is ready, and "homeFragment" once it is
        // USB_READY.
        val targetFragment: Fragment? = supportFragmentManager.findFragmentByTag(getFragmentId(index))
        if (targetFragment is BaseFragment) {
            fragment = targetFragment
            fragmentTransaction.attach(targetFragment)
        } else {
            // The listener passes only 0 to 4, and every tag getFragmentId returns for those has a
            // case in getFragmentForId, so the !! holds on that path.
            fragment = getFragmentForId(getFragmentId(index))!!
            fragmentTransaction.add(R.id.frameLayoutContainer, fragment, getFragmentId(index))
        }

        // After this the stack holds exactly this one tab fragment.
        fragmentBackStack.add(fragment)
        fragmentTransaction.setPrimaryNavigationFragment(fragment)
        fragmentTransaction.setReorderingAllowed(true)
        // Allowing state loss lets tab changes started by drive callbacks run even after the
        // activity state has been saved.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Returning true marks the item as selected in the bar; any other id returns false. Each item
     * passes the index that getIdForPosition maps back to the same id.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    changeFragment(0)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_search -> {
                    changeFragment(1)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_view_print -> {
                    changeFragment(2)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_overview -> {
                    changeFragment(3)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_settings -> {
                    changeFragment(4)
                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }


    fun setSelectedIndex(index: Int) {
        // Goes through the bar, not straight to changeFragment, so the highlight and the shown
        // fragment stay in step. An index outside 0 to 4 selects home.
        bottomNavigationMain.selectedItemId = getIdForPosition(index)
    }

    private fun getIdForPosition(index: Int): Int {
        return when (index) {
            0 -> R.id.navigation_home
            1 -> R.id.navigation_search
            2 -> R.id.navigation_view_print
            3 -> R.id.navigation_overview
            4 -> R.id.navigation_settings
            else -> R.id.navigation_home
        }
    }

    //region GETTING FRAGMENT FROM AN INDEX

    /**
     * This is important in determining EXACTLY which fragment we should display using same abstract logic used
     * in the reload menu methods
     */
    private fun getFragmentId(index: Int): String {
        // Search (1) and settings (4) skip every check below. Other indexes are redirected in a
        // fixed priority: no OTG, SAF prompt, denied permission, invalid drive, ChromeOS
        // permission, no drive. Example: index 2 on ChromeOS, with a drive path present,
        // permission not denied, and the state neither USB_INVALID nor USB_READY, gives
        // "chromePermissionsFragment".
        if (!Tools.supportsUSBHost() && index != 1 && index != 4)
            return "noOtgSupportFragment"

        if (PKC_Drive.getInstance().driveState == DriveState.AWAITING_PERMISSION && shouldDisplayPermissionsDialog()
            && index != 1 && index != 4 && !Tools.isChromeOS()
        ) {
            return "safPermissionsFragment"
        }

        if (PKC_Drive.getInstance().permissionState == PermissionState.DENIED && index != 1 && index != 4) {
            return "permissionsFragment"
        }

        if (PKC_Drive.getInstance().driveState == DriveState.USB_INVALID && index != 1 && index != 4) {
            return "nonPKDriveFragment"
        }

        if ((PKC_Drive.getInstance().driveState != DriveState.USB_READY && Tools.isChromeOS()) &&
            PKC_Drive.getInstance().usbDrive != null && index != 1 && index != 4
        ) {
            return "chromePermissionsFragment"
        }

        if (PKC_Drive.getInstance().driveState != DriveState.USB_READY && index != 1 && index != 4) {
            return "noDriveFragment"
        }
        // Reached only when the drive is USB_READY or the index is 1 or 4; an index outside 0 to 4
        // yields an empty tag.
        return when (index) {
            0 -> "homeFragment"
            1 -> "searchFragment"
            2 -> "viewPrintFragment"
            3 -> "overviewFragment"
            4 -> "settingsFragment"
            else -> ""
        }
    }

    /**
     * Returns null when the id matches no fragment
     */
    private fun getFragmentForId(id: String): BaseFragment? {
        return when (id) {
            "noOtgSupportFragment" -> NoOtgSupportFragment()
            "safPermissionsFragment" -> SAFPermissionsFragment()
            "chromePermissionsFragment" -> ChromePermissionsFragment()
            "homeFragment" -> getHomeTabFragment()
            "searchFragment" -> SearchFragment()
            "viewPrintFragment" -> getViewPrintTabFragment()
            "overviewFragment" -> getOverviewTabFragment()
            "settingsFragment" -> SettingsFragment()
            "noDriveFragment" -> NoDriveFragment()
            "nonPKDriveFragment" -> NonPKDriveFragment()
            "permissionsFragment" -> PermissionsFragment()
            else -> null
        }
    }

    /**
     * This abstraction is used to determine EXACTLY which fragment can/should be displayed,
     * it has more nuance than how we indicate the fragment to the user, allowing for a consistent
     * solution in navigation.
     */
    private fun getHomeTabFragment(): BaseFragment {
        // Repeats the redirect checks of getFragmentId, so for the "homeFragment" tag, which is
        // produced only when the drive is USB_READY, the result is HomeFragment.
        if (!Tools.supportsUSBHost())
            return NoOtgSupportFragment()
        if (PKC_Drive.getInstance().permissionState == PermissionState.DENIED)
            return PermissionsFragment()

        if (PKC_Drive.getInstance().driveState == DriveState.AWAITING_PERMISSION && shouldDisplayPermissionsDialog()) {
            return SAFPermissionsFragment()
        }
        if (PKC_Drive.getInstance().driveState == DriveState.USB_INVALID) {
            return NonPKDriveFragment()
        }
        if (PKC_Drive.getInstance().driveState != DriveState.USB_READY && Tools.isChromeOS() &&
            PKC_Drive.getInstance().usbDrive != null
        ) {
            return ChromePermissionsFragment()
        }

        return if (PKC_Drive.getInstance().driveState == DriveState.USB_READY) HomeFragment() else NoDriveFragment()
    }

    private fun getOverviewTabFragment(): BaseFragment {
        // Same checks as the home tab; when the drive is USB_READY it yields the drive overview
        // screen.
        if (!Tools.supportsUSBHost())
            return NoOtgSupportFragment()
        if (PKC_Drive.getInstance().permissionState == PermissionState.DENIED)
            return PermissionsFragment()

        if (PKC_Drive.getInstance().driveState == DriveState.AWAITING_PERMISSION && shouldDisplayPermissionsDialog()) {
            return SAFPermissionsFragment()
        }
        if (PKC_Drive.getInstance().driveState == DriveState.USB_INVALID) {
            return NonPKDriveFragment()
        }
        if (PKC_Drive.getInstance().driveState != DriveState.USB_READY && Tools.isChromeOS()
            && PKC_Drive.getInstance().usbDrive != null
        ) {
            return ChromePermissionsFragment()
        }

        return if (PKC_Drive.getInstance().driveState == DriveState.USB_READY) DriveOverviewFragment() else NoDriveFragment()
    }

    private fun getViewPrintTabFragment(): BaseFragment {
        // Same checks as the home tab; when the drive is USB_READY it yields the view/print screen
        // built with "Backups".
        if (!Tools.supportsUSBHost())
            return NoOtgSupportFragment()
        if (PKC_Drive.getInstance().permissionState == PermissionState.DENIED)
            return PermissionsFragment()

        if (PKC_Drive.getInstance().driveState == DriveState.AWAITING_PERMISSION && shouldDisplayPermissionsDialog()) {
            return SAFPermissionsFragment()
        }
        if (PKC_Drive.getInstance().driveState == DriveState.USB_INVALID) {
            return NonPKDriveFragment()
        }
        if (PKC_Drive.getInstance().driveState != DriveState.USB_READY && Tools.isChromeOS()
            && PKC_Drive.getInstance().usbDrive != null
        ) {
            return ChromePermissionsFragment()
        }

        return if (PKC_Drive.getInstance().driveState == DriveState.USB_READY)
            ViewPrintFragment.newInstance("Backups") else NoDriveFragment()
    }

    //endregion//GETTING FRAGMENT FROM AN INDEX


    //region DEALING WITH CHANGING THE FRAGMENTS & THEIR CYCLES

    /**
     * This method also determines how much recall we care to contain within the main tabs
     */
    fun addFragment(fragment: BaseFragment?, tag: String, isFullScreen: Boolean) {
        // A null fragment is ignored and nothing is pushed. Full-screen fragments go to the
        // container outside the tab area. Each add is recorded on the FragmentManager back stack
        // under its tag, so removeCurrentFragment can undo it with one pop.
        fragment ?: return
        fragmentBackStack.push(fragment)
        supportFragmentManager.beginTransaction()
            .add(
                if (isFullScreen) R.id.frameLayoutFullScreenFragmentContainer else R.id.frameLayoutContainer,
                fragment,
                tag
            )
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    /**
     * Order matters: the old top is told it is hidden, the transaction is reversed, and only then
     * is the fragment revealed beneath it told it is visible.
     */
    fun removeCurrentFragment() {
        if (!fragmentBackStack.empty()) {
            fragmentBackStack.peek().didBecomeInvisible()
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
        fragmentBackStack.pop()
        if (!fragmentBackStack.empty()) {
            fragmentBackStack.peek().didBecomeVisible()
        }
    }

    /**
     * Any earlier saved replacement is discarded first. The own stack is popped before the
     * FragmentManager is touched. If popBackStackImmediate throws, as it does once state is saved,
     * the request is kept in savedBackStackData and onResumeFragments does the pop and add
     * instead.
     */
    fun replaceCurrentFragment(fragment: BaseFragment?, tag: String, isFullScreen: Boolean) {
        savedBackStackData = null
        if (!fragmentBackStack.empty()) {
            fragmentBackStack.peek().didBecomeInvisible()
            fragmentBackStack.pop()
        }

        try {
            supportFragmentManager.popBackStackImmediate()
            addFragment(fragment, tag, isFullScreen)
        } catch (e: Exception) {
            savedBackStackData = ReplaceBackStackData(fragment, tag, isFullScreen)
        }
    }

    //endregion//DEALING WITH CHANGING THE FRAGMENTS & THEIR CYCLES


    //region RELOADING NAVIGATION MENU BASED ON CHANGES

    private fun reloadNavigation() {
        // Assigning the current id to itself runs the selection listener again, so changeFragment
        // recomputes the tag from the new drive state. For example, a home tab showing
        // "homeFragment" switches to "noDriveFragment" after a disconnect. Search and settings do
        // not depend on the drive and are left alone.
        if (bottomNavigationMain.selectedItemId != R.id.navigation_settings &&
            bottomNavigationMain.selectedItemId != R.id.navigation_search
        ) {
            bottomNavigationMain.selectedItemId = bottomNavigationMain.selectedItemId
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    open fun purchaseDrive() {
    }
    //endregion//RELOADING NAVIGATION MENU BASED ON CHANGES


    //region LOGIC TO RESPOND TO OUR USB DETECTION
    override fun usbShouldRequestPermissions() {
        // Hides the setup overlay. Existing permissions are passed straight to the drive. If a
        // permission screen should be shown, or permission was denied, the tab is re-rendered to
        // show it. Otherwise the system is asked.
        dismissProgressDialog()

        LogTools.logMessage(getTAG(), "usbShouldRequestPermissions")
        if (PKC_FileSystem.getFileSystem().hasDrivePermissions(this)) {
            PKC_Drive.getInstance().permissionsGranted()
        } else if (shouldDisplayPermissionsDialog() || PKC_Drive.getInstance().permissionState == PermissionState.DENIED) {
            reloadNavigation()
        } else
            requestPermissions()
    }

    fun requestPermissions() {
        // SAF file systems on Lollipop or later take the SAF route; all other cases ask for USB
        // host permission on the device.
        if (PKC_FileSystem.getFileSystem() is PKC_SAF_FileSystem && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            requestSAFPermissions()
        else
            requestOTGPermissions()
    }

    fun requestSAFPermissions() {
        LogTools.logMessage(getTAG(), "Requesting SAF permission")

        val tempUsbPath = PKC_Drive.getInstance().usbDrive

        // The direct volume access request is used only on API 24 to 28 with a known drive path.
        // Otherwise the flag is set and the tab re-rendered, so the SAF permissions screen
        // explains the manual steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && tempUsbPath != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            takeDriveUriPermission(tempUsbPath.path)
        } else {
            shouldDisplaySAFPermissions = true
            reloadNavigation()
        }
    }

    private fun requestOTGPermissions() {
        LogTools.logMessage(getTAG(), "Requesting OTG permission")
        // Without a detected device nothing happens. The user's answer comes back as a broadcast
        // with the action below, not as a return value, and any exception is only logged.
        if (PKC_Drive.getInstance().device != null) {
            try {
                val manager: UsbManager = this.getSystemService(Context.USB_SERVICE) as UsbManager
                val broadcastIntent = PendingIntent.getBroadcast(
                    this,
                    0, Intent("com.github.mjdev.libaums.USB_PERMISSION"), 0
                )

                manager.requestPermission(PKC_Drive.getInstance().device, broadcastIntent)
            } catch (e: Exception) {
                LogTools.logMessage(getTAG(), "Error reading OTG drive")
            }

        }
    }

    fun takeDriveUriPermission(usbPath: String) {
        LogTools.logMessage(getTAG(), "takeDriveUriPermission")

        // Below Android N this returns at once unless running on ChromeOS.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !Tools.isChromeOS())
            return

        val file = File(usbPath)

        val storageManager: StorageManager = getSystemService(Context.STORAGE_SERVICE) as StorageManager
        // A direct lookup by file is tried first. The fallback picks a volume whose description is
        // part of the path, or whose upper-cased description is in Constants.DRIVE_NAMES. The loop
        // does not break, so the last match wins.
        var storageVolume: StorageVolume? = storageManager.getStorageVolume(file)
        if (storageVolume == null) {
            for (volume in storageManager.storageVolumes) {
                val temp: String = volume.getDescription(applicationContext)
                if (usbPath.contains(temp) || Constants.DRIVE_NAMES.contains(temp.toUpperCase(Locale.ROOT))) {
                    storageVolume = volume
                }
            }

        }

        try {
            // If no volume was found, the !! throws inside the try and is handled like a failed
            // launch: the SAF screen is flagged and shown. A successful request returns through
            // onActivityResult to the top fragment.
            startActivityForResult(storageVolume!!.createAccessIntent(null), 4010)
        } catch (e: Exception) {
            shouldDisplaySAFPermissions = true
            reloadNavigation()
        }

    }

    /**
     * Applies only to SAF file systems and never on ChromeOS. Once the flag is set it is always
     * true. Otherwise it is true when the direct access request cannot be used: below N, with no
     * drive path, or on Q and later. Example: API 30 with SAF gives true.
     */
    private fun shouldDisplayPermissionsDialog(): Boolean {
        return if (PKC_FileSystem.getFileSystem() is PKC_SAF_FileSystem) {
            if (Tools.isChromeOS())
                false
            else if (shouldDisplaySAFPermissions) {
                true
            } else
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N || PKC_Drive.getInstance().usbDrive == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        } else
            false
    }
    //endregion//LOGIC TO RESPOND TO OUR USB DETECTION


    //region THIS GETS CALLED WHEN THE USB ENVIRONMENT IS READY AND UP TO DATE
    override fun usbIsReady() {
        LogTools.logMessage(getTAG(), "usbIsReady")

        // The service intent is created before it is started.
        PKC_Drive.getInstance().createServiceIntent(this)
        PKC_Drive.getInstance().startServiceIntent(this)

        // Re-rendering first swaps a no-drive or permission screen for the real tab, so
        // driveIsReady reaches whatever is on top once the tab has been rebuilt.
        reloadNavigation()
        if (fragmentBackStack.size > 0) {
            fragmentBackStack.peek().driveIsReady()
        }

        // Begins scanning the drive's files.
        LoadFilesOnDrive.getInstance().startSearching()
    }
    //endregion//THIS GETS CALLED WHEN THE USB ENVIRONMENT IS READY AND UP TO DATE


    override fun usbWasDisconnected() {
        LogTools.logMessage(getTAG(), "usbWasDisconnected")
        // Re-renders so drive-dependent tabs fall back to their no-drive screen. It then stops the
        // service, tells the top fragment, and clears loaded file results.
        reloadNavigation()

        PKC_Drive.getInstance().destroyService(this)

        if (fragmentBackStack.size > 0) {
            fragmentBackStack.peek().driveDidDisconnect()
        }

        LoadFilesOnDrive.getInstance().reset()
    }

    override fun usbIsDetectingType() {
        LogTools.logMessage(getTAG(), "usbIsDetectingType")
        // The overlay stays up until usbShouldRequestPermissions or onResume dismisses it.
        showProgressDialogWithMessage(getString(R.string.pkc_setting_up))
    }

    override fun usbIsInvalid() {
        LogTools.logMessage(getTAG(), "usbIsInvalid")
        reloadNavigation()
    }


    /**
     * bringToFront keeps the overlay above both fragment containers. Hiding the bottom bar stops
     * tab changes while setup runs.
     */
    override fun showProgressDialogWithMessage(message: String) {
        super.showProgressDialogWithMessage(message)
        findViewById<TextView>(R.id.progress_message).text = message
        findViewById<View>(R.id.progressViewMain).bringToFront()
        findViewById<View>(R.id.progressViewMain).visibility = View.VISIBLE
        bottomNavigationMain.visibility = View.INVISIBLE
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        // Reverses the overlay and restores the bottom bar.
        findViewById<View>(R.id.progressViewMain).visibility = View.GONE
        bottomNavigationMain.visibility = View.VISIBLE
    }


    /**
     * First, an empty stack gets the default behavior. Second, a top fragment with child
     * back-stack entries pops inside its deepest child. Third, with more than one entry, the
     * backup screens handle back themselves (cancel, confirm cancel, or go home) and other
     * overlays are removed. Fourth, a lone tab gets the default. Any exception also falls back to
     * the default.
     */
    override fun onBackPressed() {
        try {
            if (fragmentBackStack.size == 0) {
                super.onBackPressed()
            } else if (fragmentBackStack.peek().childFragmentManager.backStackEntryCount > 0) {

                val checkFragment = recursivelyGetTopFragment(fragmentBackStack.peek())
                // fragmentManager here is the manager that holds the deepest fragment, so this
                // undoes its last child transaction; the last fragment left in that manager is
                // then told it is visible.
                checkFragment.fragmentManager?.popBackStackImmediate()
                (checkFragment.fragmentManager?.fragments?.last() as? BaseFragment)?.didBecomeVisible()
            } else if (fragmentBackStack.size > 1) {

                when (val newTop = fragmentBackStack.peek()) {
                    is BackupSearcherFragment -> newTop.cancelClick()
                    is BackupCopierFragment -> newTop.promptCancelBackup()
                    is BackupCompleteFragment -> newTop.goHomeClicked()
                    else -> removeCurrentFragment()
                }
            } else
                super.onBackPressed()
        } catch (e: Exception) {
            super.onBackPressed()
        }

    }

    /**
     * Descends while a fragment has child back-stack entries, taking the child at index entryCount
     * - 1 of the child fragment list. Example: two entries and three child fragments select
     * fragments[1]. A child that is not a BaseFragment makes the cast throw, which onBackPressed
     * catches.
     */
    private fun recursivelyGetTopFragment(fragment: BaseFragment): BaseFragment {
        var topFragment: BaseFragment = fragment
        val backStackEntryCount = topFragment.childFragmentManager.backStackEntryCount
        if (backStackEntryCount > 0) {
            if (topFragment.childFragmentManager.fragments.size > 0) {
                topFragment = recursivelyGetTopFragment(
                    topFragment.childFragmentManager.fragments[backStackEntryCount - 1] as BaseFragment
                )
            }
        }
        return topFragment
    }

    //region ACTIVITY ANDROID CYCLE
    override fun onResumeFragments() {
        super.onResumeFragments()

        if (savedBackStackData != null) {
            // The state is no longer saved here, so the pop that failed in replaceCurrentFragment
            // can now run before the stored fragment is added.
            supportFragmentManager.popBackStackImmediate()
            val data = savedBackStackData
            addFragment(
                data!!.fragment,
                data.tag,
                data.isFullScreen
            )
            savedBackStackData = null
        }

        if (fragmentBackStack.empty())
            return

        // Re-renders when no drive is connected, or when a connected drive is found while a
        // no-drive, SAF permission or invalid-drive screen is on top, for example after returning
        // from the system permission screen.
        if (!PKC_Drive.getInstance().isDriveConnected
            || ((fragmentBackStack.peek() is NoDriveFragment
                    || fragmentBackStack.peek() is SAFPermissionsFragment
                    || fragmentBackStack.peek() is NonPKDriveFragment)
                    && PKC_Drive.getInstance().isDriveConnected)
        ) {
            reloadNavigation()
        }
    }

    /**
     * Takes View visibility constants. It hides the frame around the bar, which is separate from
     * the bar's own visibility used by the progress overlay.
     */
    fun setTabBarVisibility(visibility: Int) {
        findViewById<FrameLayout>(R.id.frameLayoutNavigation).visibility = visibility
    }

    override fun onResume() {
        super.onResume()

        // Registers again on each resume, as onStart does, then tells the top fragment it is
        // visible and syncs the overlay with the current drive state.
        PKC_Drive.getInstance().addInterface(this)
        if (!fragmentBackStack.isEmpty()) {
            fragmentBackStack.peek().didBecomeVisible()
        }

        if (PKC_Drive.getInstance().driveState == DriveState.DETECTING_TYPE)
            showProgressDialogWithMessage(getString(R.string.pkc_setting_up))
        else
            dismissProgressDialog()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with onStop, which removes the registration and stops the service, so drive events
        // reach this activity only while it is started.
        PKC_Drive.getInstance().addInterface(this)
        PKC_Drive.getInstance().startServiceIntent(this)
    }

    //endregion//ACTIVITY ANDROID CYCLE

    override fun onStop() {
        super.onStop()
        LogTools.logMessage(getTAG(), "onStop")

        PKC_Drive.getInstance().removeInterface(this)
        PKC_Drive.getInstance().stopServiceIntent(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forces portrait after any returning activity, then forwards the result, including the
        // volume access request, to the top fragment.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        if (fragmentBackStack.empty()) //No fragment to forward the result to
            return

        fragmentBackStack.peek().onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun popAllBackStack() {
        // Pops every FragmentManager back-stack entry. Tab fragments were never put on that stack,
        // so they stay attached, while the own stack stays empty until the next tab change, and
        // callbacks to a top fragment are skipped meanwhile.
        fragmentBackStack.removeAllElements()
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
