/*
 * Lets the user browse backup folders on the USB drive, mark files or whole folders, and start a
 * restore. Navigation is a stack of relative paths rooted at "Backups": opening a directory pushes
 * its path, going back pops it, and every change calls reloadAssets. reloadAssets rebuilds
 * assetsInCurrentDirectory in place, and that same list is read by both the adapter and the grid's
 * span lookup. Selection callbacks from the adapter flip asset flags, then recount selections
 * under Backups to restyle the restore button. The select-all button's text doubles as the stored
 * select/deselect state, and onResume leaves the screen when the drive is not ready.
 */
package com.seltemex.picturekeeperlibrary.ui.restore

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentRestorePickerBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.selectFiles.SelectFilesAdapter
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.gridAssetReverseCreationDateComparator
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip
import java.io.File

class RestorePickerFragment : BaseFragment(), SelectFilesInterface {

    /**
     * Assigned in onCreateView; any use of binding before that throws through the !! below.
     */
    private var _binding: FragmentRestorePickerBinding? = null
    private val binding get() = _binding!!
    private lateinit var adapter: SelectFilesAdapter
    private val mainViewModel: MainViewModel by activityViewModels()
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Shared with the adapter and the span lookup, so it is only ever cleared, filled and sorted
     * in place, never replaced; positions in all three must agree.
     */
    private val assetsInCurrentDirectory = ArrayList<PKAsset>()
    /**
     * Navigation stack whose last entry is the directory on screen; goBack never pops the final
     * "Backups" entry.
     */
    private val relativePathList = mutableListOf<String>("Backups")
    /**
     * Set on each reload; if the lookup yields null, the grid stays empty and both counts read in
     * assetsWereSelected are null.
     */
    private var currentDirectoryAsset: UsbAsset? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRestorePickerBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener {
            goBack()
        }

        // Passes the whole list and range with the select-all flag, so every item is set to the
        // state implied by the button's current text rather than toggled.
        binding.buttonSelectOrDeselectAll.setOnClickListener {
            assetsWereSelected(
                assetsInCurrentDirectory,
                0,
                assetsInCurrentDirectory.size, true
            )
        }

        binding.buttonStartRestore.setOnClickListener {
            startRestore()
        }

        binding.linearLayoutMoreInfo.setOnClickListener {
            // Builds paths such as "Pictures/<restore dir>/" from the standard public directory
            // names, only for display in the info dialog.
            val restoreDirName = getString(R.string.restore_directory_name)
            val pictureDir =
                "${Environment.DIRECTORY_PICTURES}${File.separator}${restoreDirName}${File.separator}"
            val movieDir =
                "${Environment.DIRECTORY_MOVIES}${File.separator}${restoreDirName}${File.separator}"
            val musicDir =
                "${Environment.DIRECTORY_MUSIC}${File.separator}${restoreDirName}${File.separator}"
            val downloadDir =
                "${Environment.DIRECTORY_DOWNLOADS}${File.separator}${restoreDirName}${File.separator}"
            val deviceName = if (isChromeOS()) {
                "Chromebook"
            } else {
                "Android device"
            }
            showAlertDialog { dialog ->
                dialog.setTitle("More info")
                dialog.setMessage(
                    "Your files get saved to the following folders on your $deviceName (depending on their file types):" +
                            "\n\n$pictureDir\n$movieDir\n$musicDir\n$downloadDir"
                )
                dialog.positiveButton("Dismiss")
            }
        }

        // Three columns: photos and videos fill one cell each, while directories and any other
        // file type span all three, giving them a full row.
        gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (assetsInCurrentDirectory[position].assetType == PKAssetType.VIDEO ||
                    assetsInCurrentDirectory[position].assetType == PKAssetType.PHOTO
                ) {
                    return 1
                } else {
                    return 3
                }
            }
        })

        // Tied to viewLifecycleOwner so the callback is dropped with the view; system back and the
        // on-screen back button share goBack.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    goBack()
                }
            })
        adapter = SelectFilesAdapter(assetsInCurrentDirectory, this, this)
        binding.recyclerView.adapter = adapter
        // Disabling change animations stops partial rebinds from notifyItemRangeChanged from
        // cross-fading each item.
        binding.recyclerView.setHasFixedSize(true)
        (binding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.recyclerView.layoutManager = gridLayoutManager

        binding.textViewRestoreInstructions.text =
            String.format(getString(R.string.restore_instructions), shortDriveName)

        // First load shows the "Backups" root, since relativePathList starts with that single
        // entry.
        reloadAssets()

        return binding.root
    }

    private fun showNoBackupsFoundAlertDialog() {
        showAlertDialog { dialog ->
            dialog.setTitle("No backups found")
            dialog.setMessage("A backup must be present on your device " +
                    "in order to use this option.")
            dialog.positiveButton(getString(R.string.common_ok)) {}
            // The guard skips the activity-scoped view model once the fragment no longer has an
            // activity; otherwise dismissing closes this screen.
            dialog.setOnDismissListener {
                if (activity == null) {
                    return@setOnDismissListener
                }
                mainViewModel.removeCurrentFragment()
            }
        }
    }

    /**
     * Rebuilds the visible list for the path on top of the stack, skipping directories with zero
     * files. It also decides the select-all label by ANDing every shown item's state. Example: a
     * folder with 5 of 5 selected plus a selected file gives "Deselect All"; a folder with 3 of 5
     * gives "Select All". An empty directory leaves the flag true, so it also reads "Deselect
     * All".
     */
    private fun reloadAssets() {
        try {
            currentDirectoryAsset =
                UsbAsset.getAssetAtRelativePath(
                    relativePathList.last(),
                    addToIndex = false,
                    loadFromDiskIfNeeded = true
                )
            assetsInCurrentDirectory.clear()
            var allFilesAndDirsWereSelected = true
            currentDirectoryAsset?.files?.forEach {
                if (it.isDirectory) {
                    val numberOfFiles = it.directoryFileCount
                    val directorySelectedAssetsCount = it.selectedAssetsCount
                    if (numberOfFiles > 0) {
                        // Only want to display the directory if it contains files.
                        assetsInCurrentDirectory.add(it as UsbAsset)
                        allFilesAndDirsWereSelected = allFilesAndDirsWereSelected &&
                                (numberOfFiles == directorySelectedAssetsCount)
                    }
                } else {
                    assetsInCurrentDirectory.add(it as UsbAsset)
                    allFilesAndDirsWereSelected = allFilesAndDirsWereSelected && it.isSelected
                }
            }
            // The label set here is later read back as state by assetsWereSelected, so the exact
            // strings must stay in sync.
            binding.buttonSelectOrDeselectAll.text =
                if (allFilesAndDirsWereSelected) "Deselect All" else "Select All"
            logMessage(
                TAG,
                "Displaying ${assetsInCurrentDirectory.size} assets in ${relativePathList.last()}"
            )

            refreshRecyclerView()

            // Only an empty root triggers the dialog, whose dismissal leaves the screen; an empty
            // subfolder simply shows an empty grid.
            if (relativePathList.last().equals("Backups", true) &&
                assetsInCurrentDirectory.isEmpty()
            ) {
                showNoBackupsFoundAlertDialog()
            }

            binding.cardViewInstructions.visibility =
                if (relativePathList.last().equals("Backups", true)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        } catch (ex: Exception) {
            logMessage(TAG, "Could not load assets in ${relativePathList.last()}: ${ex.message}")
            adapter.notifyDataSetChanged()
        }
    }

    private fun refreshRecyclerView() {
        // Sorting before notifying keeps the order the adapter draws and the order getSpanSize
        // indexes identical.
        assetsInCurrentDirectory.sortWith(gridAssetReverseCreationDateComparator)
        adapter.notifyDataSetChanged()
    }

    private fun startRestore() {
        // Without a root directory the button does nothing.
        val rootDir = PKDrive.instance.rootDirectory ?: return
        val selectedBackupAssetsCount =
            when (val findAssetState = rootDir.findAssetInThisDirectory("Backups")) {
                FindAssetState.Conflict -> null
                is FindAssetState.Match -> {
                    findAssetState.usbAsset?.selectedAssetsCount
                }
            }

        logMessage(TAG, "User selected $selectedBackupAssetsCount to restore")

        // Any value other than zero, including a missing count, moves on to the copier screen.
        if (selectedBackupAssetsCount != 0) {
            mainViewModel.replaceCurrentFragment(RestoreCopierFragment())
            return
        }
        logMessage(TAG, "Display restore warning - not enough files selected")
        showAlertDialog { dialog ->
            dialog.setTitle(getString(R.string.common_not_so_fast))
            dialog.setMessage(getString(R.string.restore_no_files_selected))
            dialog.positiveButton(getString(R.string.common_ok))
        }
    }

    override fun assetsWereSelected(
        assets: List<PKAsset>,
        startPosition: Int,
        itemsSelected: Int,
        selectOrDeselectAllWasPressed: Boolean,
    ) {
        // Read before any change: "Select All" on the button means select-all should select,
        // otherwise it deselects.
        val directoryAssetSelectedState = (binding.buttonSelectOrDeselectAll.text == "Select All")

        for (asset in assets) {
            // A partly selected folder is always fully selected. A fully selected folder is
            // deselected, unless select-all was pressed while the button read "Select All".
            // Example: tapping a 3-of-10 folder selects all 10; tapping a 10-of-10 folder clears
            // it.
            if (asset.isDirectory) {
                val directorySelectedCount = asset.selectedAssetsCount
                val directoryIsNotFullySelected =
                    (directorySelectedCount < asset.directoryFileCount)
                val fullySelectDirectory = directoryIsNotFullySelected ||
                        (directoryAssetSelectedState && selectOrDeselectAllWasPressed)

                asset.setAllAssetsSelected(fullySelectDirectory)
                continue
            }
            // Select-all applies the shared state to every file, while a single tap toggles just
            // that file.
            asset.isSelected =
                if (selectOrDeselectAllWasPressed) {
                    directoryAssetSelectedState
                } else {
                    !asset.isSelected
                }
        }
        // The payload asks the adapter for a partial rebind of just the affected rows.
        adapter.notifyItemRangeChanged(
            startPosition, itemsSelected, true
        )
        val rootDir = PKDrive.instance.rootDirectory ?: return
        val findAssetState = rootDir.findAssetInThisDirectory("Backups")
        // A name conflict or a missing Backups asset counts as zero selected, which grays the
        // button.
        val selectedBackupAssetsCount =
            when (findAssetState) {
                FindAssetState.Conflict -> 0
                is FindAssetState.Match -> {
                    findAssetState.usbAsset?.selectedAssetsCount
                }
            } ?: 0
        binding.buttonStartRestore.background =
            ResourcesCompat.getDrawable(
                resources,
                if (selectedBackupAssetsCount == 0) R.drawable.button_rectangular_ripple_color_gray else R.drawable.button_rectangular_ripple_color_secondary,
                null
            )
        // Example: 1 selected gives "Start Restore (1 File)", 7 gives "Start Restore (7 Files)",
        // and 0 drops the count.
        binding.buttonStartRestore.text = when (selectedBackupAssetsCount) {
            0 -> "Start Restore"
            1 -> "Start Restore (1 File)"
            else -> "Start Restore ($selectedBackupAssetsCount Files)"
        }
        // Compares the current folder's selected count with its file count; when no folder is
        // loaded, both are null and the label becomes "Deselect All".
        val selectedDirectoryAssetsCount = currentDirectoryAsset?.selectedAssetsCount
        val currentDirAssetCount = currentDirectoryAsset?.directoryFileCount
        binding.buttonSelectOrDeselectAll.text =
            if (selectedDirectoryAssetsCount == currentDirAssetCount) "Deselect All" else "Select All"
    }

    /**
     * Files ignore opening; a directory is pushed by its relativeOrFullPath, reloaded and shown
     * from the top.
     */
    override fun assetWasOpened(asset: PKAsset, position: Int) {
        if (!asset.isDirectory) {
            return
        }
        relativePathList.add(asset.relativeOrFullPath)
        reloadAssets()
        binding.recyclerView.scrollToPosition(0)
    }

    private fun containsImagesOrVideos(): Boolean {
        return assetsInCurrentDirectory.any { pkAsset ->
            pkAsset.assetType == PKAssetType.VIDEO || pkAsset.assetType == PKAssetType.PHOTO
        }
    }

    /**
     * Chooses which bound row anchors a tooltip. At the root, row 0 gets the folder tooltip.
     * Elsewhere, with media present, the file tooltip goes on row 4 when there are more than 4
     * items, row 1 for 2 to 4 items, and row 0 for a single item. Each rebind of that row asks
     * again, so the prefs flags decide whether it shows.
     */
    override fun didBindAsset(view: View, position: Int) {
        if (relativePathList.last().equals("Backups", true) &&
            position == 0
        ) {
            showSelectFolderTooltip(view)
            return
        }

        if (containsImagesOrVideos()) {
            if (assetsInCurrentDirectory.size > 4 && position == 4) {
                showSelectFileTooltip(view)
                return
            }
            if (assetsInCurrentDirectory.size in 2..4 && position == 1) {
                showSelectFileTooltip(view)
                return
            }
            if (assetsInCurrentDirectory.size == 1 && position == 0) {
                showSelectFileTooltip(view)
                return
            }
        }
    }

    override fun dismissProgressView() {
        binding.progressViewWithText.root.visibility = View.GONE
    }

    override fun showProgressView(message: String, withDelay: Boolean) {
        binding.progressViewWithText.progressMessageTextView.text = message
        binding.progressViewWithText.root.visibility = View.VISIBLE
    }

    /**
     * Posting defers work until the row is laid out so the anchor has a position. When this
     * tooltip hides, it chains to the open-folder tooltip on the same row. Exceptions from show
     * are swallowed, so a failed tooltip never breaks browsing.
     */
    private fun showSelectFolderTooltip(view: View) {
        if (!prefs.showRestoreSelectFolderTooltip) {
            return
        }
        binding.recyclerView.post {
            if (isChromeOS()) {
                return@post
            }
            val anchorView =
                view.findViewById<Button>(R.id.buttonSelect)
            if (anchorView == null) {
                return@post
            }
            val tooltip = Tooltip.Builder(requireContext())
                .anchor(
                    anchorView
                )
                .text(getString(R.string.tooltip_restore_select_folder))
                .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                .styleId(R.style.TooltipStyle)
                .showDuration(7000)
                .create()

            try {
                tooltip.doOnHidden { showOpenFolderTooltip(view) }
                tooltip.show(anchorView, Tooltip.Gravity.BOTTOM, true)
            } catch (ex: Throwable) {
            }
        }
    }

    private fun showOpenFolderTooltip(view: View) {
        if (!prefs.showRestoreOpenFolderTooltip) {
            return
        }
        binding.recyclerView.post {
            if (isChromeOS()) {
                return@post
            }
            val anchorView = view.findViewById<ImageView>(R.id.imageViewArrow)!!
            val tooltip = Tooltip.Builder(requireContext())
                .anchor(anchorView)
                .text(getString(R.string.tooltip_restore_open_folder))
                .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                .styleId(R.style.TooltipStyle)
                .showDuration(7000)
                .maxWidth((view.width * 0.8).toInt())
                .create()

            try {
                tooltip.show(anchorView, Tooltip.Gravity.TOP, true)
            } catch (ex: Throwable) {
            }
        }
    }

    /**
     * Anchors to the whole bound item view rather than a child view.
     */
    private fun showSelectFileTooltip(imageViewThumbnail: View) {
        if (!prefs.showRestoreSelectFilesTooltip) {
            return
        }
        binding.recyclerView.post {
            if (isChromeOS()) {
                return@post
            }
            val tooltip = Tooltip.Builder(requireContext())
                .anchor(imageViewThumbnail)
                .text(getString(R.string.tooltip_restore_select_file))
                .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                .styleId(R.style.TooltipStyle)
                .showDuration(7000)
                .create()

            try {
                tooltip.show(imageViewThumbnail, Tooltip.Gravity.TOP, true)
            } catch (ex: Throwable) {
            }
        }
    }

    /**
     * Checked on every resume, so a drive unplugged while the app was in the background closes
     * this screen.
     */
    override fun onResume() {
        super.onResume()
        if (PKDrive.instance.driveStateMediator.value != DriveState.USB_READY) {
            mainViewModel.removeCurrentFragment()
        }
    }

    /**
     * Pops one level and reloads; at the root it switches the activity's bottom navigation to
     * index 4 instead of removing this fragment through the view model.
     */
    fun goBack() {
        if (relativePathList.size > 1) {
            relativePathList.remove(relativePathList.last())
            reloadAssets()
            return
        }
        (requireActivity() as MainActivity).setBottomNavigationViewIndex(4)
    }
}
