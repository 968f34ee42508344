/*
 * Lets the user browse a tree of phone assets, select files and folders, and start a backup of the
 * selection. onCreateView reads the backup preferences into flags, then waits for a
 * "rootAlbumData" fragment result carrying the root DirectoryPhoneAsset; the grid, adapter and
 * button listeners are built only once that result arrives. Opening a folder or going back swaps
 * currentDirectoryAsset and refills the shared assetsInCurrentDirectory list, which both the
 * adapter and the span lookup read. The adapter reports taps back through the SelectFilesInterface
 * methods, which change selection flags and relabel buttons. Start Backup fills the BackupData
 * singleton from the root's selected assets, may ask about files already backed up, and then hands
 * the next screen to MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.DirectoryPhoneAsset
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSelectFilesBinding
import com.seltemex.picturekeeperlibrary.databinding.SelectFilesAlreadyBackedUpDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.gridAssetReverseCreationDateComparator
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isReadContactsPermissionGranted
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip
import kotlin.properties.Delegates

class SelectFilesFragment : BaseFragment(), SelectFilesInterface {

    //region Properties
    private var _binding: FragmentSelectFilesBinding? = null
    /**
     * Non-null accessor for the view binding; it throws if read while _binding is null, such as
     * before onCreateView has run.
     */
    private val binding get() = _binding!!
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Both directory fields are set only inside the fragment result listener, so reloadAssets,
     * goBack and every button handler depend on that result having arrived first.
     */
    private lateinit var currentDirectoryAsset: DirectoryPhoneAsset
    private lateinit var rootAlbumAsset: DirectoryPhoneAsset
    /**
     * The adapter and the span lookup hold this exact list, so it is only ever cleared, filled and
     * sorted in place; assigning a new list would leave the adapter showing stale items.
     */
    private val assetsInCurrentDirectory = ArrayList<PKAsset>()
    private lateinit var adapter: SelectFilesAdapter
    /**
     * These flags throw if read before onCreateView assigns them; in this class they only decide
     * which per-type counts get logged.
     */
    private var isPhotoBackupEnabled by Delegates.notNull<Boolean>()
    private var isVideoBackupEnabled by Delegates.notNull<Boolean>()
    private var isAudioBackupEnabled by Delegates.notNull<Boolean>()
    private var isContactsBackupEnabled by Delegates.notNull<Boolean>()
    private var isDocumentBackupEnabled by Delegates.notNull<Boolean>()
    private lateinit var gridLayoutManager: GridLayoutManager
    //endregion

    //region Fragment Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSelectFilesBinding.inflate(inflater, container, false)

        // In a manual backup, photos are always on while audio and documents are always off;
        // documents also need an OS older than Android 11, and contacts need the read-contacts
        // permission as well as the preference.
        isPhotoBackupEnabled = (prefs.isPhotoBackupEnabled || App.isManualBackup)
        isVideoBackupEnabled = prefs.isVideoBackupEnabled
        isAudioBackupEnabled = (prefs.isMusicBackupEnabled && !App.isManualBackup)
        isContactsBackupEnabled = (prefs.isContactsBackupEnabled && isReadContactsPermissionGranted(requireActivity()))
        isDocumentBackupEnabled = (prefs.isDocumentBackupEnabled && !App.isManualBackup && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)

        // All grid setup waits for the root album, because the span lookup, adapter and
        // reloadAssets need rootAlbumAsset and currentDirectoryAsset to be set.
        setFragmentResultListener("rootAlbumData") { _, bundle ->
            rootAlbumAsset = bundle.getParcelable("rootAlbum")!!
            currentDirectoryAsset = rootAlbumAsset
            gridLayoutManager = GridLayoutManager(context, 3)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Photos and videos take one of the three columns, so three share a row; every
                    // other type, such as a folder, fills the whole row. The lookup indexes the
                    // shared list, so the list must match what the adapter was last told.
                    return if (listOf(PKAssetType.PHOTO, PKAssetType.VIDEO).contains(assetsInCurrentDirectory[position].assetType)) 1 else 3
                }
            }

            adapter = SelectFilesAdapter(assetsInCurrentDirectory, this, this)
            binding.recyclerView.adapter = adapter
            binding.recyclerView.layoutManager = gridLayoutManager
            binding.recyclerView.setHasFixedSize(true)
            (binding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            reloadAssets()

            binding.buttonBack.setOnClickListener { goBack() }

            binding.buttonSelectOrDeselectAll.setOnClickListener {
                // Select/Deselect All sends the whole current list as one range from 0 to its
                // size, and the flag tells assetsWereSelected to apply the button's state instead
                // of toggling each item.
                assetsWereSelected(assets = assetsInCurrentDirectory, startPosition = 0, itemsSelected = assetsInCurrentDirectory.size, selectOrDeselectAllWasPressed = true)
            }

            binding.buttonStartBackup.setOnClickListener {
                startBackupOrShowAlertDialog()
            }

            binding.textViewSelectFilesInstructions.text = getString(R.string.select_files_instructions).format(shortDriveName)

            // The callback is tied to viewLifecycleOwner, so it goes away with the view; while it
            // is active, system back climbs one directory level, the same as the Back button.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    goBack()
                }
            })
        }

        return binding.root
    }

    /**
     * Refills the visible list from the current directory's files, keeping only PhoneAsset
     * entries. It also works out whether everything is already selected, which decides the
     * Select/Deselect All label.
     */
    private fun reloadAssets() {
        assetsInCurrentDirectory.clear()
        var allAssetsSelected = true
        currentDirectoryAsset.files.forEach { asset ->
            if (asset is PhoneAsset) assetsInCurrentDirectory.add(asset)
            // A folder counts as selected only when selectedCount equals fileCount, and a file
            // only when isSelected is true. One miss makes the flag false for good: a folder with
            // 3 of 5 selected gives "Select All". An empty directory leaves the flag true, giving
            // "Deselect All".
            if (asset.isDirectory) {
                asset as DirectoryPhoneAsset
                if (allAssetsSelected && asset.selectedCount == asset.fileCount) {
                    allAssetsSelected = true
                } else {
                    allAssetsSelected = false
                }
            } else {
                if (allAssetsSelected && asset.isSelected) {
                    allAssetsSelected = true
                } else {
                    allAssetsSelected = false
                }
            }
        }
        binding.buttonSelectOrDeselectAll.setText(if (allAssetsSelected) "Deselect All" else "Select All")
        // An empty assetName marks the root. The root shows "Cancel" and the instructions; any
        // subfolder shows "Back" and hides them.
        val directoryName = if (currentDirectoryAsset.assetName.isEmpty()) "root view" else currentDirectoryAsset.assetName
        logMessage(TAG, "Displaying ${assetsInCurrentDirectory.size} assets in $directoryName")
        binding.buttonBack.text = if (currentDirectoryAsset.assetName.isEmpty()) "Cancel" else "Back"
        binding.textViewSelectFilesInstructions.visibility = if (currentDirectoryAsset.assetName.isEmpty()) View.VISIBLE else View.GONE
        assetsInCurrentDirectory.sortWith(gridAssetReverseCreationDateComparator)
        refreshRecyclerView()
    }

    private fun refreshRecyclerView() {
        assetsInCurrentDirectory.sortWith(gridAssetReverseCreationDateComparator)
        // A full rebind is used because the whole list may have changed.
        adapter.notifyDataSetChanged()
    }
    //endregion

    //region Backup Safety Feature
    private fun startBackupOrShowAlertDialog() {
        // Clears BackupData and rebuilds it from every asset selected anywhere under the root,
        // counting those already backed up. The result then either warns that nothing is selected,
        // asks about the backed-up files, or starts the backup at once using the data filled here.
        BackupData.instance.resetBackupData(true)
        var countOfAlreadyBackedUpPhotos = 0

        // A null selectedAssets adds nothing. Each selected asset is cast to PhoneAsset, which
        // throws for any other type.
        rootAlbumAsset.selectedAssets?.forEach { asset ->
            asset as PhoneAsset
            if (asset.isAssetAlreadyBackedUp) countOfAlreadyBackedUpPhotos += 1
            BackupData.instance.addAssetToBackupData(asset)
            BackupData.instance.updateWeightedProgressForCopyPhase(asset = asset)
            // The byte and asset totals are atomic counters, built up one asset at a time. The
            // next screen is chosen from assetsToCopy.
            BackupData.instance.bytesToCopy.addAndGet(asset.fileSize)
            BackupData.instance.assetsToCopy.incrementAndGet()
        }

        if (isPhotoBackupEnabled) logMessage(TAG, "Photos selected by user: ${BackupData.instance.backupPhotos.size}")
        if (isVideoBackupEnabled) logMessage(TAG, "Videos selected by user: ${BackupData.instance.backupVideos.size}")
        if (isContactsBackupEnabled) logMessage(TAG, "Contacts selected by user: ${BackupData.instance.backupContacts.size}")
        if (isAudioBackupEnabled) logMessage(TAG, "Audio files selected by user: ${BackupData.instance.backupAudio.size}")
        if (isDocumentBackupEnabled) logMessage(TAG, "Documents selected by user: ${BackupData.instance.backupDocuments.size}")

        // This count comes from the root, so it covers selections made in every subfolder, not
        // just the one on screen.
        val selectedAssetsCount = rootAlbumAsset.selectedAssetsCount
        if (selectedAssetsCount == 0) {
            showAlertDialog {
                setTitle(getString(R.string.common_not_so_fast))
                setMessage("Please select at least one file for backup.")
                positiveButton(getString(R.string.common_ok))
            }
        } else if (countOfAlreadyBackedUpPhotos > 0) {
            // Any earlier dialog is dismissed first, because alertDialog is reassigned below and
            // only the newest one can be dismissed later.
            alertDialog?.dismiss()
            val dialogViewBinding = SelectFilesAlreadyBackedUpDialogLayoutBinding.inflate(LayoutInflater.from(requireActivity()))

            dialogViewBinding.textViewTitle.text = if (countOfAlreadyBackedUpPhotos == 1) "File already backed up" else "Files already backed up"
            // Example: 1 backed up of 1 selected gives the one_of_one text, 1 of 5 gives
            // one_of_many, and 3 of 5 gives the plural text formatted with 3 and 5.
            dialogViewBinding.textViewMessage.text = when {
                countOfAlreadyBackedUpPhotos == 1 && selectedAssetsCount == 1 -> getString(R.string.select_files_backup_file_already_selected_one_of_one)
                countOfAlreadyBackedUpPhotos == 1 && selectedAssetsCount > 1 -> getString(R.string.select_files_backup_file_already_selected_one_of_many)
                else -> getString(R.string.select_files_backup_file_already_selected_plural, countOfAlreadyBackedUpPhotos, selectedAssetsCount)
            }

            // Skip is offered only if some files would be left to copy: 2 backed up of 5 selected
            // shows it, and 5 of 5 hides it.
            dialogViewBinding.buttonSkip.visibility = if (selectedAssetsCount > countOfAlreadyBackedUpPhotos) View.VISIBLE else View.GONE
            dialogViewBinding.buttonSkip.setOnClickListener {
                cacheSelectedAssetsAndStartBackup(skipFilesAlreadyBackedUp = true)
            }
            dialogViewBinding.buttonBackupAgain.text = if (countOfAlreadyBackedUpPhotos == 1) "Backup file again" else "Backup these files again"
            dialogViewBinding.buttonBackupAgain.setOnClickListener {
                cacheSelectedAssetsAndStartBackup(skipFilesAlreadyBackedUp = false)
            }

            dialogViewBinding.buttonCancel.setOnClickListener { alertDialog?.dismiss() }

            val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
            builder.setView(dialogViewBinding.root)

            alertDialog = builder.create()
            // The dialog must be created before its width can be set, and it is shown only after
            // widening.
            setAlertDialogWidthToFull(alertDialog!!, requireActivity())
            alertDialog!!.show()
        } else {
            cacheSelectedAssetsAndStartBackup(skipFilesAlreadyBackedUp = false)
        }
    }

    /**
     * When skipping, BackupData is reset and rebuilt from only the assets not yet backed up.
     * Otherwise it relies on the data already filled by startBackupOrShowAlertDialog, so it must
     * only be called after that method has run.
     */
    private fun cacheSelectedAssetsAndStartBackup(skipFilesAlreadyBackedUp: Boolean) {

        if (skipFilesAlreadyBackedUp) {
            BackupData.instance.resetBackupData(true)

            rootAlbumAsset.selectedAssets?.forEach { asset ->
                asset as PhoneAsset
                if (!asset.isAssetAlreadyBackedUp) {
                    BackupData.instance.addAssetToBackupData(asset)
                    BackupData.instance.updateWeightedProgressForCopyPhase(asset = asset)
                    BackupData.instance.bytesToCopy.addAndGet(asset.fileSize)
                    BackupData.instance.assetsToCopy.incrementAndGet()
                }
            }
        }

        logMessage(TAG, "User chose ${if (skipFilesAlreadyBackedUp) "" else "not "}to skip files that were already backed up.")

        if (skipFilesAlreadyBackedUp) {
            if (isPhotoBackupEnabled) logMessage(TAG, "Photos selected by user that aren't already backed up: ${BackupData.instance.backupPhotos.size}")
            if (isVideoBackupEnabled) logMessage(TAG, "Videos selected by user that aren't already backed up: ${BackupData.instance.backupVideos.size}")
            if (isContactsBackupEnabled) logMessage(TAG, "Contacts selected by user that aren't already backed up: ${BackupData.instance.backupContacts.size}")
            if (isAudioBackupEnabled) logMessage(TAG, "Audio files selected by user that aren't already backed up: ${BackupData.instance.backupAudio.size}")
            if (isDocumentBackupEnabled) logMessage(TAG, "Documents selected by user that arent' already backed up: ${BackupData.instance.backupDocuments.size}")
        }

        // With nothing left to copy, the flow goes straight to the completion screen. On ChromeOS
        // or in a manual backup it goes straight to the copier; otherwise the set-phone-down
        // screen comes first.
        val nextFragment = when {
            BackupData.instance.assetsToCopy.get() == 0 -> BackupCompleteFragment()
            isChromeOS || App.isManualBackup -> BackupCopierFragment()
            else -> SetPhoneDownFragment()
        }

        mainViewModel.replaceCurrentFragment(nextFragment)
    }
    //endregion

    //region RecyclerView Item Methods
    override fun assetsWereSelected(assets: List<PKAsset>, startPosition: Int, itemsSelected: Int, selectOrDeselectAllWasPressed: Boolean) {
        // The button's current label is the only record of whether the next bulk action selects or
        // deselects.
        val selectAll = (binding.buttonSelectOrDeselectAll.text == "Select All")
        assets.forEach { asset ->
            if (asset.isDirectory) {
                asset as DirectoryPhoneAsset
                // Tapping a partly selected folder selects all of it: 2 of 5 gives true. Tapping a
                // full folder clears it: 5 of 5 gives false. Select All sets every folder to true.
                asset.allAssetsSelected = (asset.selectedCount < asset.fileCount || (selectAll && selectOrDeselectAllWasPressed))
            } else {
                // Select All or Deselect All sets every file to the bulk state, while a single tap
                // flips the tapped file.
                asset.isSelected = when {
                    selectOrDeselectAllWasPressed -> selectAll
                    else -> !asset.isSelected
                }
            }
        }
        // The true payload asks for a partial rebind of just the affected range rather than a full
        // rebuild of those cells.
        adapter.notifyItemRangeChanged(startPosition, itemsSelected, true)

        val selectedAssetsCount = rootAlbumAsset.selectedAssetsCount
        // With zero selected, the button turns gray and reads "Start Backup". One file reads "(1
        // File)", and 7 files read "(7 Files)".
        binding.buttonStartBackup.background = ResourcesCompat.getDrawable(resources, if (selectedAssetsCount == 0) R.drawable.button_rectangular_ripple_color_gray else R.drawable.button_rectangular_ripple_color_secondary, null)
        binding.buttonStartBackup.setText(
            if (selectedAssetsCount == 0) "Start Backup"
            else if (selectedAssetsCount == 1) "Start Backup (1 File)"
            else "Start Backup ($selectedAssetsCount Files)"
        )

        // The label is recomputed from the current directory's counts, so selecting its last item
        // flips it to "Deselect All".
        binding.buttonSelectOrDeselectAll.setText(if (currentDirectoryAsset.selectedAssetsCount == currentDirectoryAsset.directoryFileCount) "Deselect All" else "Select All")
    }

    override fun assetWasOpened(asset: PKAsset, position: Int) {
        // Only folders open; tapping into a file does nothing here. A new folder starts scrolled
        // to the top.
        if (!asset.isDirectory) return
        asset as DirectoryPhoneAsset
        currentDirectoryAsset = asset
        reloadAssets()
        binding.recyclerView.scrollToPosition(0)
    }

    private fun showSelectFolderTooltip(view: View) {
        // Each tooltip is gated by its own preference. Posting it to the root view delays it until
        // after the current layout pass. Inside the posted block, a check that the fragment still
        // has an activity guards against it having detached in the meantime, and tooltips are
        // never shown on ChromeOS.
        if (prefs.showSelectFilesSelectFolderTooltip) {
            binding.root.post {
                if (!isChromeOS && activity != null) {
                    // When this tooltip hides, the open-folder tooltip is shown next, anchored on
                    // the same item view. showDuration is in milliseconds, so each tooltip lasts 7
                    // seconds.
                    view.findViewById<Button>(R.id.buttonSelect)?.let { buttonSelect ->
                        Tooltip.Builder(requireContext()).apply {
                            anchor(buttonSelect)
                            text(getString(R.string.tooltip_select_files_select_folder))
                            closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                            styleId(R.style.TooltipStyle)
                            showDuration(7000)
                        }.create().doOnHidden { showOpenFolderTooltip(view) }.show(buttonSelect, Tooltip.Gravity.TOP, true)
                    }
                }
            }
        }
    }

    private fun showOpenFolderTooltip(view: View) {
        if (prefs.showSelectFilesOpenFolderTooltip) {
            binding.root.post {
                if (!isChromeOS && activity != null) {
                    // The item view must contain imageViewArrow, or the non-null assertion throws.
                    val imageViewArrow = view.findViewById<ImageView>(R.id.imageViewArrow)!!
                    Tooltip.Builder(requireContext()).apply {
                        anchor(imageViewArrow)
                        text(getString(R.string.tooltip_select_files_open_folder))
                        closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                        styleId(R.style.TooltipStyle)
                        showDuration(7000)
                        // The tooltip is capped at 80% of the item's width: a 1000 px row gives
                        // 800 px.
                        maxWidth((view.width * 0.8).toInt())
                    }.create().show(imageViewArrow, Tooltip.Gravity.TOP, true)
                }
            }
        }
    }

    private fun showSelectFileTooltip(imageViewThumbnail: View) {
        if (prefs.showSelectFilesSelectFilesTooltip) {
            binding.root.post {
                if (!isChromeOS && activity != null) {
                    Tooltip.Builder(requireContext()).apply {
                        anchor(imageViewThumbnail)
                        text(getString(R.string.tooltip_select_files_select_file))
                        closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                        styleId(R.style.TooltipStyle)
                        showDuration(7000)
                    }.create().show(imageViewThumbnail, Tooltip.Gravity.TOP, true)
                }
            }
        }
    }

    override fun didBindAsset(view: View, position: Int) {
        // This root check uses an empty albumName, while reloadAssets uses assetName. At the root
        // the folder tooltip anchors to the item at position 1. In a folder with photos or videos,
        // the file tooltip anchors to position 4 when there are more than 4 items, position 1 when
        // there are 2 to 4, and position 0 when there is exactly one.
        if (currentDirectoryAsset.albumName == "" && position == 1) showSelectFolderTooltip(view)
        else if (containsImagesOrVideos()) {
            if (assetsInCurrentDirectory.size > 4 && position == 4) {
                showSelectFileTooltip(imageViewThumbnail = view)
            } else if (assetsInCurrentDirectory.size in 2..4 && position == 1) {
                showSelectFileTooltip(imageViewThumbnail = view)
            } else if (assetsInCurrentDirectory.size == 1 && position == 0) {
                showSelectFileTooltip(imageViewThumbnail = view)
            }
        }
    }

    private fun containsImagesOrVideos(): Boolean {
        // Returns at the first photo or video found, and returns false for an empty list.
        assetsInCurrentDirectory.forEach { asset ->
            if (asset.assetType == PKAssetType.VIDEO || asset.assetType == PKAssetType.PHOTO) {
                return@containsImagesOrVideos true
            }
        }
        return false
    }
    //endregion

    //region Back Button Behavior
    fun goBack() {
        // A null parent means the root is showing, so leaving switches the host's bottom
        // navigation to tab 0. The host must be MainActivity for the cast to succeed. Otherwise
        // this moves up one level and reloads.
        if (currentDirectoryAsset.parentDirectory == null) {
            logMessage(TAG, "User exited SelectFilesFragment before pressing Start Backup.")
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
        } else {
            currentDirectoryAsset = currentDirectoryAsset.parentDirectory!!
            reloadAssets()
        }
    }
    //endregion
}
