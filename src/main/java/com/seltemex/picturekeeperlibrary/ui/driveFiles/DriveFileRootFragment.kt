/*
 * Shows a summary of what is stored under the drive's "Backups" folder: file counts per type, up
 * to seven recent photo and video thumbnails, and entry points to list, search, explore and viewer
 * screens, each pushed through the shared MainViewModel. onCreateView looks up the Backups folder
 * and then runs fetchAssetsAndUpdateViews followed by initializeOrUpdateDeviceSelectorSpinner.
 * Both run again when the back stack returns to this screen and after a delete result. The spinner
 * reruns only the first when a different device folder is picked. The two methods share
 * deviceDirectoryToDisplay, which holds either backupsDir (all devices) or one of its subfolders,
 * and every count, dialog message and screen argument is read from it. The Backups lookup must
 * succeed before either method runs, because both dereference these fields with !!.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveFileRootBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.deleteSelectedFiles
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DriveFileRootFragment : BaseFragment() {

    private val mainViewModel: MainViewModel by activityViewModels()
    private var onBackStackChangeListener: FragmentManager.OnBackStackChangedListener? = null
    private var spinnerAdapter: DeviceSpinnerAdapter? = null

    private var _binding: FragmentDriveFileRootBinding? = null
    /**
     * Non-null view of _binding; it throws a NullPointerException if read while _binding is still
     * null.
     */
    val binding get() = _binding!!

    /**
     * Root folder for the "All Devices" view. Throughout the class, equality with this field is
     * how "all devices" is told apart from a single device folder.
     */
    var backupsDir: UsbAsset? = null

    /**
     * Either backupsDir itself or one device subfolder picked in the spinner; starts equal to
     * backupsDir.
     */
    var deviceDirectoryToDisplay: UsbAsset? = null

    override var bottomNavigationViewVisibility: BottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDriveFileRootBinding.inflate(inflater, container, false)

        backupsDir = UsbAsset.getAssetAtRelativePath("Backups", addToIndex = true, loadFromDiskIfNeeded = true)
        deviceDirectoryToDisplay = backupsDir

        // Returning here leaves the titles, listeners and spinner unset and skips
        // fetchAssetsAndUpdateViews, which would otherwise fail on its !! dereference of a null
        // deviceDirectoryToDisplay.
        if (backupsDir == null) {
            logMessage(TAG, "backupsDir is null, so we're returning early.")
            return binding.root
        }

        // Clears the selection flag on the drive's root directory whenever this view is built.
        PKDrive.instance.rootDirectory?.allAssetsSelected = false

        binding.textViewTitle.text = if (isAnyUbModule()) "UB Drive" else "PK Drive"
        binding.textViewCategoriesTitle.text = if (isAnyUbModule()) "Files on Ultimate Backup Drive" else "Files on Picture Keeper Drive"

        // Bound to the view's lifecycle, so the callback goes away with the view; back switches
        // the bottom navigation to its first tab instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(this.viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
            }
        })


        // Fires on every back stack change in the parent manager, but refreshes only when the last
        // visible fragment is this one. For example, after popping a list screen back to here,
        // counts change if files were deleted meanwhile.
        onBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
            val currentFragment = parentFragmentManager.fragments.lastOrNull { it.isVisible }
            if (currentFragment is DriveFileRootFragment) {
                fetchAssetsAndUpdateViews()
                initializeOrUpdateDeviceSelectorSpinner()
            }
        }

        parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener!!)

        fetchAssetsAndUpdateViews()
        initializeOrUpdateDeviceSelectorSpinner()

        return binding.root
    }

    /**
     * Recounts the selected folder's non-directory files, recursively, and rebinds every click
     * listener on each call, so the closures capture the fresh counts and asset list rather than
     * those of an earlier call.
     */
    fun fetchAssetsAndUpdateViews() {
        val assets = deviceDirectoryToDisplay!!.fetchRecursiveAssetsWithoutDirectoriesUnsorted()
        var photoCount = 0
        var videoCount = 0
        var contactCount = 0
        var musicCount = 0
        // Types outside these four count only toward the total on the Explore row: 3 photos plus 2
        // other files give "3 files" for photos and "5 files" for Explore.
        assets.forEach {
            when (it.assetType) {
                PKAssetType.PHOTO -> ++photoCount
                PKAssetType.VIDEO -> ++videoCount
                PKAssetType.CONTACT -> ++contactCount
                PKAssetType.MUSIC -> ++musicCount
                else -> {}
            }
        }

        // The singular is used only for exactly one item, so zero reads "0 files".
        binding.textViewPhotosSubtitle.text = "$photoCount ${if (photoCount == 1) "file" else "files"}"
        binding.textViewVideosSubtitle.text = "$videoCount ${if (videoCount == 1) "file" else "files"}"
        binding.textViewContactsSubtitle.text = "$contactCount ${if (contactCount == 1) "file" else "files"}"
        binding.textViewMusicSubtitle.text = "$musicCount ${if (musicCount == 1) "file" else "files"}"
        binding.textViewExploreDriveSubtitle.text = "${assets.size} ${if (assets.size == 1) "file" else "files"}"

        // Keeps up to eight items, newest modificationTimestamp first, while only seven slots
        // exist. The eighth only decides whether the "view all" card shows, and it is also passed
        // to the swipe viewer.
        val recentPhotosAndVideos =
            assets.filter { it.assetType == PKAssetType.PHOTO || it.assetType == PKAssetType.VIDEO }
                .sortedByDescending { it.modificationTimestamp }
                .take(8)
        // Slot counter, read again after the loop: once all seven slots are walked it equals 7.
        var i = 0
        listOf(
                binding.recentsOne,
                binding.recentsTwo,
                binding.recentsThree,
                binding.recentsFour,
                binding.recentsFive,
                binding.recentsSix,
                binding.recentsSeven
        ).forEach {

            // With 3 recents, slots 0 to 2 show and slots 3 to 6 turn INVISIBLE. INVISIBLE rather
            // than GONE keeps their space, so the grid layout does not shift.
            val showMe = recentPhotosAndVideos.lastIndex >= i
            it.root.visibility = if (showMe) View.VISIBLE else View.INVISIBLE

            if (showMe) {
                val asset = recentPhotosAndVideos[i]
                it.imageViewVideoIconRecent.visibility = if (asset.assetType == PKAssetType.VIDEO) View.VISIBLE else View.GONE
                it.frameLayoutDimmerRecent.visibility = if (asset.assetType == PKAssetType.VIDEO) View.VISIBLE else View.GONE

                // Loads a bitmap from the asset's uri with a cross-fade of 800 ms, falling back to
                // the photos icon if loading fails.
                GlideApp.with(requireActivity())
                        .asBitmap()
                        .load(asset.uri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .transition(BitmapTransitionOptions.withCrossFade(800))
                        .error(R.drawable.icon_photos_with_padding)
                        .into(it.imageViewThumbnailRecent)

                // Copies the counter into a val because the lambda would otherwise capture the var
                // and read its final value, 7, when tapped, whichever slot was clicked.
                val index = i
                it.root.setOnClickListener {

                    // The whole recent list is sent, not just the tapped item, so the viewer can
                    // swipe across it, with currentIndex marking the tapped one.
                    val swipeablePathsBundle = recentPhotosAndVideos.map {
                        SwipeableAsset(it.uri.toString(), it.relativeOrFullPath, it.assetType == PKAssetType.VIDEO)
                    }
                    // The result is set before the viewer is pushed; the fragment result API holds
                    // it until a listener for "swipeableAssetData" is registered.
                    setFragmentResult(
                            "swipeableAssetData",
                            bundleOf("swipeableAssets" to swipeablePathsBundle, "currentIndex" to index)
                    )
                    val mainActivity = requireActivity() as MainActivity
                    // Skips pushing a second viewer when the topmost fragment in the activity's
                    // manager already is one, for instance on a quick double tap.
                    if (mainActivity.supportFragmentManager.fragments.last() !is SwipeableMediaFragment) {
                        mainViewModel.addFragment(SwipeableMediaFragment())
                    }
                }
            }
            ++i
        }

        // With 8 recents the counter is 7 and 8 > 7 shows the card; with 7 or fewer it stays
        // INVISIBLE.
        binding.cardViewViewAllRecents.visibility = if (recentPhotosAndVideos.size > i) View.VISIBLE else View.INVISIBLE
        binding.textViewRecentlyAddedTitle.visibility = if (recentPhotosAndVideos.isNotEmpty()) View.VISIBLE else View.GONE

        binding.buttonSearch.setOnClickListener {
            mainViewModel.addFragment(DriveFileSearchFragment())
        }

        // An empty category opens a dialog instead of a list. The message names the selected
        // device when a single folder is chosen, and names all devices when
        // deviceDirectoryToDisplay is backupsDir.
        binding.constraintLayoutPhotos.setOnClickListener {
            if (photoCount == 0) {
                val messageAllDevices = String.format(getString(R.string.drive_file_no_files_all_devices_selected), "photos", shortDriveName)
                val messageOneDevice = String.format(getString(R.string.drive_file_no_files_one_device_selected), deviceDirectoryToDisplay!!.assetName, shortDriveName, "photos")

                showAlertDialog {
                    setTitle("No Photos")
                    setMessage(if (deviceDirectoryToDisplay != backupsDir) messageOneDevice else messageAllDevices)
                    positiveButton(this, "Dismiss")
                }

                return@setOnClickListener
            }

            // The list screen gets the selected folder's path, so a single device narrows it to
            // that device's files.
            mainViewModel.addFragment(DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.PHOTOS, deviceDirectoryToDisplay!!.relativeOrFullPath))
        }

        binding.constraintLayoutVideos.setOnClickListener {
            if (videoCount == 0) {
                val messageAllDevices = String.format(getString(R.string.drive_file_no_files_all_devices_selected), "videos", shortDriveName)
                val messageOneDevice = String.format(getString(R.string.drive_file_no_files_one_device_selected), deviceDirectoryToDisplay!!.assetName, shortDriveName, "videos")

                showAlertDialog {
                    setTitle("No Videos")
                    setMessage(if (deviceDirectoryToDisplay != backupsDir) messageOneDevice else messageAllDevices)
                    positiveButton(this, "Dismiss")
                }

                return@setOnClickListener
            }

            mainViewModel.addFragment(DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.VIDEOS, deviceDirectoryToDisplay!!.relativeOrFullPath))
        }

        // Same pattern as the photos and videos rows; the noun passed into the string resource
        // here is the two-word "music files".
        binding.constraintLayoutMusic.setOnClickListener {
            if (musicCount == 0) {
                val messageAllDevices = String.format(getString(R.string.drive_file_no_files_all_devices_selected), "music files", shortDriveName)
                val messageOneDevice = String.format(getString(R.string.drive_file_no_files_one_device_selected), deviceDirectoryToDisplay!!.assetName, shortDriveName, "music files")

                showAlertDialog {
                    setTitle("No Music")
                    setMessage(if (deviceDirectoryToDisplay != backupsDir) messageOneDevice else messageAllDevices)
                    positiveButton(this, "Dismiss")
                }

                return@setOnClickListener
            }

            mainViewModel.addFragment(DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.MUSIC, deviceDirectoryToDisplay!!.relativeOrFullPath))
        }

        binding.constraintLayoutContacts.setOnClickListener {
            if (contactCount == 0) {
                val messageAllDevices = String.format(getString(R.string.drive_file_no_files_all_devices_selected), "contacts", shortDriveName)
                val messageOneDevice = String.format(getString(R.string.drive_file_no_files_one_device_selected), deviceDirectoryToDisplay!!.assetName, shortDriveName, "contacts")

                showAlertDialog {
                    setTitle("No Contacts")
                    setMessage(if (deviceDirectoryToDisplay != backupsDir) messageOneDevice else messageAllDevices)
                    positiveButton(this, "Dismiss")
                }

                return@setOnClickListener
            }

            mainViewModel.addFragment(DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.CONTACTS, deviceDirectoryToDisplay!!.relativeOrFullPath))
        }

        binding.constraintLayoutExploreDrive.setOnClickListener {
            // Explore checks the total of all types, so a folder holding only files of other types
            // still opens.
            if (assets.isEmpty()) {
                val messageAllDevices = String.format(getString(R.string.drive_file_no_files_all_devices_selected), "files", shortDriveName)
                val messageOneDevice = String.format(getString(R.string.drive_file_no_files_one_device_selected), deviceDirectoryToDisplay!!.assetName, shortDriveName, "files")

                showAlertDialog {
                    setTitle("No Files")
                    setMessage(if (deviceDirectoryToDisplay != backupsDir) messageOneDevice else messageAllDevices)
                    positiveButton(this, "Dismiss")
                }

                return@setOnClickListener
            }

            // Counts device folders directly under backupsDir, not under the selected folder, so
            // the result does not depend on the spinner choice.
            val numDirectories = backupsDir!!.files.filter { it.isDirectory }.count()
            // True when only one device folder exists or one is selected. Example: with a single
            // folder and "All Devices" shown, the flag is true and that folder is passed instead
            // of backupsDir; with two folders and "All Devices", the flag is false and backupsDir
            // is passed.
            val customDeviceDrivebase = numDirectories == 1 || deviceDirectoryToDisplay != backupsDir
            val customDeviceFromAllDevices =  if (numDirectories == 1) backupsDir!!.files.first { it.isDirectory } else deviceDirectoryToDisplay
            mainViewModel.addFragment(ExploreDriveFragment.newInstance(customDeviceDrivebase, customDeviceFromAllDevices as UsbAsset))
        }

        binding.cardViewViewAllRecents.setOnClickListener {
            mainViewModel.addFragment(DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS, deviceDirectoryToDisplay!!.relativeOrFullPath))
        }

        // Handles a delete request sent back by another screen. The path is resolved without
        // adding to the index or loading from disk, and the counts and spinner are rebuilt only in
        // the completion callback of deleteSelectedFiles.
        setFragmentResultListener("deleteResult") { _, bundle ->
            @Suppress("DEPRECATION")
            val swipeableAsset = bundle.getParcelable<SwipeableAsset>("swipeableAssetToDelete")
            // A bundle without the parcel is ignored.
            if (swipeableAsset != null) {
                val assetToDelete = UsbAsset.getAssetAtRelativePath(
                    swipeableAsset.relativePath,
                    addToIndex = false,
                    loadFromDiskIfNeeded = false
                )

                deleteSelectedFiles(this, assetToDelete) {
                    logMessage(TAG, "User successfully deleted 1 file")
                    fetchAssetsAndUpdateViews()
                    initializeOrUpdateDeviceSelectorSpinner()
                }
            }
        }
    }

    /**
     * Treats each subdirectory of Backups as one device and fills the spinner with them, with
     * backupsDir first as "All Devices". The spinner shows only for two or more devices; otherwise
     * the title text takes its place. Later calls refill the existing adapter instead of
     * rebuilding it.
     */
    private fun initializeOrUpdateDeviceSelectorSpinner() {
        val backupsFolder = UsbAsset.getAssetAtRelativePath("Backups", addToIndex = false, loadFromDiskIfNeeded = true)
        // The cast lets the list take an insert at index 0 below.
        @Suppress("UNCHECKED_CAST")
        val foldersInDevice = backupsFolder?.files?.filter { it.isDirectory } as ArrayList<UsbAsset>?
        val showSpinner = (foldersInDevice != null && foldersInDevice.size >= 2)

        // Not reached when backupsDir is null, because onCreateView returns before calling this
        // method in that case.
        foldersInDevice?.add(0, backupsDir!!) // The all devices option at the top
        binding.spinnerDeviceSelector.visibility = if (showSpinner) View.VISIBLE else View.INVISIBLE
        binding.textViewTitle.visibility = if (showSpinner) View.GONE else View.VISIBLE
        if (foldersInDevice != null) {

            // Both sizes include the "All Devices" entry. Going from 3 entries to 2 after a device
            // folder is deleted resets the selection to index 0, pointing the spinner back at "All
            // Devices".
            if (spinnerAdapter != null) {
                val previousArraySize = spinnerAdapter?.count
                // clear and addAll act on the list the adapter was built from, which is also the
                // list the selection listener below reads by position.
                spinnerAdapter?.clear()
                spinnerAdapter?.addAll(foldersInDevice)

                if (previousArraySize != foldersInDevice.size) {
                    binding.spinnerDeviceSelector.setSelection(0)
                }

                // Skips the one-time setup; visibility was already updated above.
                return
            }

            // While fewer than two devices exist the adapter stays null, so each later call checks
            // again and builds it once a second device appears.
            if (showSpinner) {
                spinnerAdapter = DeviceSpinnerAdapter(foldersInDevice)
                // Offsets the drop-down by the spinner's own height so the list opens below the
                // spinner instead of covering it.
                binding.spinnerDeviceSelector.dropDownVerticalOffset =
                    binding.spinnerDeviceSelector.layoutParams.height
                binding.spinnerDeviceSelector.adapter = spinnerAdapter
                binding.spinnerDeviceSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        val selectedFolder = foldersInDevice[position]
                        // Selecting the folder already shown does nothing. This also absorbs the
                        // callback a Spinner makes for its initial selection, position 0, while
                        // backupsDir is displayed.
                        if (selectedFolder == deviceDirectoryToDisplay) {
                            return
                        }

                        // lifecycleScope runs on the main thread immediately, so the overlay is
                        // visible before launch returns. The refresh below then runs
                        // synchronously, and the overlay hides 700 ms after it appeared, however
                        // long the refresh took.
                        lifecycleScope.launch {
                            // Show loading overlay
                            binding.constraintLayoutLoadingNewDevice.visibility = View.VISIBLE
                            (requireActivity() as MainActivity).setBottomNavigationViewVisibility(View.GONE)
                            delay(700L)
                            binding.constraintLayoutLoadingNewDevice.visibility = View.GONE
                            (requireActivity() as MainActivity).setBottomNavigationViewVisibility(View.VISIBLE)
                        }

                        // Changing this field redirects every count, dialog message and screen
                        // argument to the chosen folder.
                        deviceDirectoryToDisplay = selectedFolder
                        fetchAssetsAndUpdateViews()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }
                }
            }
        }
    }

    /**
     * The back-stack listener is removed here because it was added to the parent manager, which
     * outlives this view and would otherwise call into a binding that no longer exists. The
     * adapter goes with the view, so the Spinner of a view made again gets one of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        spinnerAdapter = null
        if (onBackStackChangeListener != null) {
            parentFragmentManager.removeOnBackStackChangedListener(onBackStackChangeListener!!)
        }
    }

    /**
     * Resource 0 is passed because both view methods are overridden and inflate their own layout.
     */
    private inner class DeviceSpinnerAdapter(
            private val itemList: List<UsbAsset>
    ) :
            ArrayAdapter<UsbAsset>(requireActivity(), 0, itemList) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The closed spinner always draws the currently selected entry, whatever position it
            // is asked for.
            return getItemView(binding.spinnerDeviceSelector.selectedItemPosition, convertView, parent)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getItemView(position, convertView, parent)
        }

        private fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertViewMutable = convertView
            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (convertViewMutable == null) {
                val inflater = LayoutInflater.from(context)
                convertViewMutable = inflater.inflate(R.layout.device_spinner_dropdown_item, parent, false)
            }

            val item = itemList[position]

            // The backupsDir entry at index 0 is labelled "All Devices"; device folders show their
            // asset name.
            val displayName = if (item == backupsDir) "All Devices" else item.assetName
            convertViewMutable!!.findViewById<TextView>(R.id.textView_dropdown).text = displayName
            return convertViewMutable
        }
    }
}
