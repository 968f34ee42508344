/*
 * Lists one kind of file from a drive folder as a grid of day headers and items, kept in
 * itemsBeingDisplayed, which reloadAssets rebuilds from the drive index and FlatAdapter renders.
 * Taps go through assetClicked: outside selecting they open the file, inside they flip the asset's
 * isSelected flag and keep selectedCount in step. enableOrDisableSelectingMode switches the
 * toolbars and bottom navigation and redraws every selection mark with a payload, so thumbnails
 * are not loaded again. Deleting, from the toolbar or from the viewer's fragment result, ends in
 * deletionCompletedLambda.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveFileFlatBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewHeaderAssetItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewLargeThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewSmallThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.deleteSelectedFiles
import com.seltemex.picturekeeperlibrary.utils.displayBothDeletePrompts
import com.seltemex.picturekeeperlibrary.utils.getFormattedDateStringForHeader
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.shareFiles
import com.seltemex.picturekeeperlibrary.utils.showFileInfo
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * Every file of one kind below a drive folder (all devices' backups, or one device's), newest
 * first under a header for each day; or the photos and videos added most recently. Photos and
 * videos open in the full-screen viewer, other files in an app that views them. A long press or
 * Select starts selecting, to share, delete or see the info of the files chosen.
 */
class DriveFileFlatFragment : BaseFragment() {

    private var _binding: FragmentDriveFileFlatBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Read from the arguments newInstance sets; a missing argument or an unknown name throws.
     */
    private val viewMode get() = DriveFileFlatViewMode.valueOf(requireArguments().getString(ARG_VIEW_MODE)!!)
    private val relativePath get() = requireArguments().getString(ARG_RELATIVE_PATH)!!

    /** A day's header or a file, in the order shown. */
    private sealed class FlatItem {
        class Header(val title: String) : FlatItem()
        class File(val asset: UsbAsset) : FlatItem()
    }

    private val itemsBeingDisplayed = ArrayList<FlatItem>()
    /**
     * Rebuilt on each read from the shown list, in display order and without headers.
     */
    private val assetsBeingDisplayed get() = itemsBeingDisplayed.mapNotNull { (it as? FlatItem.File)?.asset }
    private lateinit var adapter: FlatAdapter
    private var isSelecting = false
    /**
     * Counts the files toggled on this screen; every switch of mode resets it to 0.
     */
    private var selectedCount = 0

    /**
     * The deleted list is not used. Selecting ends first, then the list reloads, and the emptiness
     * check reads the reloaded list.
     */
    private val deletionCompletedLambda = { _: ArrayList<UsbAsset> ->
        logMessage(TAG, "User successfully deleted $selectedCount files")
        if (isSelecting) enableOrDisableSelectingMode()
        reloadAssets()
        // Nothing left to show: back to the drive tab's overview.
        if (assetsBeingDisplayed.isEmpty()) mainViewModel.removeCurrentFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDriveFileFlatBinding.inflate(inflater, container, false)

        // Each mode has its own title; the when covers every mode.
        binding.textViewPageTitle.text = getString(when (viewMode) {
            DriveFileFlatViewMode.PHOTOS -> R.string.drive_file_flat_photos
            DriveFileFlatViewMode.VIDEOS -> R.string.drive_file_flat_videos
            DriveFileFlatViewMode.MUSIC -> R.string.drive_file_flat_music
            DriveFileFlatViewMode.CONTACTS -> R.string.drive_file_flat_contacts
            DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS -> R.string.drive_file_flat_recents
        })

        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }
        binding.buttonSelect.setOnClickListener { enableOrDisableSelectingMode() }
        binding.buttonExitSelectMode.setOnClickListener { enableOrDisableSelectingMode() }
        binding.buttonShare.setOnClickListener { shareFiles(this, null) }
        binding.buttonDelete.setOnClickListener {
            // The deletion is the lambda given to the prompts, with the count shown to the user.
            displayBothDeletePrompts(this, selectedCount) {
                deleteSelectedFiles(this, null, deletionCompletedLambda)
            }
        }
        binding.buttonFileInfo.setOnClickListener {
            // The info uses the selection held by the Backups folder's asset; when that folder is
            // not matched, or has no asset, the list is empty.
            val selectedAssets = when (val backups = PKDrive.instance.rootDirectory?.findAssetInThisDirectory("Backups")) {
                is FindAssetState.Match -> backups.usbAsset?.selectedAssets
                else -> null
            }
            showFileInfo(this, selectedAssets ?: emptyList())
        }

        // A selection left over from another screen would be shared or deleted from here; a view
        // made again (Back from the file info) starts in normal mode too, as its toolbar shows.
        PKDrive.instance.rootDirectory?.allAssetsSelected = false
        isSelecting = false

        // The adapter must exist before reloadAssets, which notifies it.
        initializeAdapter()
        reloadAssets()

        // Tied to the view's lifecycle, so it is removed with the view. Back first leaves
        // selecting, and only a second Back closes the screen.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isSelecting) enableOrDisableSelectingMode() else mainViewModel.removeCurrentFragment()
            }
        })

        // The viewer asks for the file it shows to be deleted.
        setFragmentResultListener("deleteResult") { _, bundle ->
            val swipeableAsset = bundle.getParcelable<SwipeableAsset>("swipeableAssetToDelete") ?: return@setFragmentResultListener
            // Found again by path in the drive's index and deleted through the same completion as
            // the toolbar's delete.
            val assetToDelete = UsbAsset.getAssetAtRelativePath(swipeableAsset.relativePath, false, false)
            deleteSelectedFiles(this, assetToDelete, deletionCompletedLambda)
        }

        return binding.root
    }

    private fun initializeAdapter() {
        adapter = FlatAdapter()
        // SPAN_COUNT also sets each thumbnail cell's side in makeSquare.
        val gridLayoutManager = GridLayoutManager(context, SPAN_COUNT)
        // Photos and videos sit three to a row; headers and other files take the whole row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = itemsBeingDisplayed.getOrNull(position)
                // getOrNull gives positions outside the list a full row instead of throwing.
                return if (item is FlatItem.File && item.asset.isShownAsThumbnail) 1 else SPAN_COUNT
            }
        }
        binding.recyclerView.layoutManager = gridLayoutManager
        binding.recyclerView.adapter = adapter
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    /** Lists the folder's files of this screen's kind again from the drive's index. */
    private fun reloadAssets() {
        // A folder that is not found gives an empty list.
        val directory = UsbAsset.getAssetAtRelativePath(relativePath, false, true)
        val assets = directory?.fetchRecursiveAssetsWithoutDirectoriesUnsorted().orEmpty().filter {
            when (viewMode) {
                DriveFileFlatViewMode.PHOTOS -> it.assetType == PKAssetType.PHOTO
                DriveFileFlatViewMode.VIDEOS -> it.assetType == PKAssetType.VIDEO
                DriveFileFlatViewMode.MUSIC -> it.assetType == PKAssetType.MUSIC
                DriveFileFlatViewMode.CONTACTS -> it.assetType == PKAssetType.CONTACT
                DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS -> it.isShownAsThumbnail
            }
        }
        // Recently added files go by the time they reached the drive, the others by their own date.
        val timestampOf = { asset: UsbAsset ->
            if (viewMode == DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS) asset.modificationTimestamp else asset.creationTimestamp
        }

        // The list is rebuilt from scratch each time, so selection marks follow each asset's own
        // flags.
        itemsBeingDisplayed.clear()
        var lastHeader: String? = null
        // Newest first; a header goes in only when a file's header text differs from the one
        // before it, so two days give a header, that day's files, a header, then the other day's
        // files.
        assets.sortedByDescending(timestampOf).forEach { asset ->
            val header = getFormattedDateStringForHeader(timestampOf(asset))
            if (header != lastHeader) {
                itemsBeingDisplayed.add(FlatItem.Header(header))
                lastHeader = header
            }
            itemsBeingDisplayed.add(FlatItem.File(asset))
        }
        logMessage(TAG, "Displaying ${assets.size} files of $viewMode in $relativePath")
        // The whole list is replaced, so the whole adapter is refreshed.
        adapter.notifyDataSetChanged()
    }

    private fun assetClicked(asset: UsbAsset, position: Int) {
        if (isSelecting) {
            asset.isSelected = !asset.isSelected
            // The payload makes the adapter redraw only the mark, not the thumbnail.
            adapter.notifyItemChanged(position, true)
            // Kept in step with the flag just flipped: 1 up when selected, 1 down when cleared.
            selectedCount += if (asset.isSelected) 1 else -1
            // Clearing the last selected file leaves selecting, which also resets the count.
            if (selectedCount == 0) enableOrDisableSelectingMode()
            // Runs after a possible reset, so leaving selecting shows 0.
            binding.textViewSelectedCount.text = getString(R.string.drive_file_flat_selected_count, selectedCount)
        } else {
            viewFile(asset)
        }
    }

    /**
     * A long press always turns selecting on; otherwise the call toggles it. Not selecting plus a
     * long press gives true; selecting plus a button gives false.
     */
    private fun enableOrDisableSelectingMode(wasActivatedWithLongPress: Boolean = false) {
        selectedCount = 0
        isSelecting = wasActivatedWithLongPress || !isSelecting
        binding.textViewSelectedCount.text = getString(R.string.drive_file_flat_selected_count, 0)

        (requireActivity() as MainActivity).setStatusBarColor(
            if (isSelecting) R.color.toolbar_selection_mode else R.color.colorStatusBar, !isSelecting)
        binding.linearLayoutTopToolbar.setBackgroundColor(resources.getColor(
            if (isSelecting) R.color.toolbar_selection_mode else R.color.pk_off_white, null))

        // One visibility for each set of controls, so the normal and selecting toolbars never show
        // together.
        val normalModeVisibility = if (isSelecting) View.GONE else View.VISIBLE
        val selectingModeVisibility = if (isSelecting) View.VISIBLE else View.GONE
        binding.buttonBack.visibility = normalModeVisibility
        binding.textViewPageTitle.visibility = normalModeVisibility
        binding.buttonSelect.visibility = normalModeVisibility
        binding.buttonExitSelectMode.visibility = selectingModeVisibility
        binding.textViewSelectedCount.visibility = selectingModeVisibility
        binding.buttonShare.visibility = selectingModeVisibility
        binding.buttonFileInfo.visibility = selectingModeVisibility
        binding.buttonDelete.visibility = selectingModeVisibility
        (requireActivity() as MainActivity).setBottomNavigationViewVisibility(normalModeVisibility, true)

        // Leaving clears the selection; either way every cell redraws its mark.
        if (!isSelecting) PKDrive.instance.rootDirectory?.allAssetsSelected = false
        // The payload keeps the thumbnails as they are while every mark redraws.
        adapter.notifyItemRangeChanged(0, itemsBeingDisplayed.size, true)
    }

    /**
     * Photos and videos go to the in-app viewer; every other file goes to an outside app.
     */
    private fun viewFile(asset: UsbAsset) {
        if (asset.isShownAsThumbnail) {
            val swipeableAssets = arrayListOf<SwipeableAsset>()
            var currentIndex = 0
            // The viewer gets every displayed photo and video in display order, so swiping follows
            // the grid.
            assetsBeingDisplayed.filter { it.isShownAsThumbnail }.forEach {
                // The index is the list's size before the add: tapping the third thumbnail gives
                // 2.
                if (it == asset) currentIndex = swipeableAssets.size
                swipeableAssets.add(SwipeableAsset(it.uri.toString(), it.relativeOrFullPath, it.assetType == PKAssetType.VIDEO))
            }
            // The result is stored before the viewer is added and is delivered once the viewer
            // listens for it.
            setFragmentResult("swipeableAssetData", bundleOf("swipeableAssets" to swipeableAssets, "currentIndex" to currentIndex))
            // When a viewer is already on top, no second one is stacked; the result above reaches
            // the one that is showing.
            if (requireActivity().supportFragmentManager.fragments.last() !is SwipeableMediaFragment) {
                mainViewModel.addFragment(SwipeableMediaFragment())
            }
        } else {
            // The type comes from the text after the last dot, lowercased, so "IMG.JPG" is looked
            // up as "jpg"; a name without a dot uses an empty extension.
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(asset.assetName.substringAfterLast(".", "").lowercase())
            val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(asset.uri, mimeType)
                // The read grant lets the other app open the file's uri; NEW_TASK starts it in its
                // own task.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                startActivity(viewIntent)
            } catch (e: ActivityNotFoundException) {
                logMessage(TAG, "No app views ${asset.assetName}: ${e.message}")
                Toast.makeText(requireActivity(), R.string.drive_file_flat_no_viewer, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view's binding so the fragment holds no views after they are destroyed.
        _binding = null
    }

    private inner class FlatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The layout id serves as the view type, so onCreateViewHolder can choose the binding from
         * it.
         */
        override fun getItemViewType(position: Int) = when (val item = itemsBeingDisplayed[position]) {
            is FlatItem.Header -> R.layout.recycler_view_header_asset_item
            is FlatItem.File -> if (item.asset.isShownAsThumbnail) R.layout.recycler_view_large_thumbnail_item else R.layout.recycler_view_small_thumbnail_item
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemBinding = when (viewType) {
                R.layout.recycler_view_header_asset_item -> RecyclerViewHeaderAssetItemBinding.inflate(inflater, parent, false)
                R.layout.recycler_view_large_thumbnail_item -> RecyclerViewLargeThumbnailItemBinding.inflate(inflater, parent, false).apply { makeSquare(parent, SPAN_COUNT) }
                else -> RecyclerViewSmallThumbnailItemBinding.inflate(inflater, parent, false)
            }
            // The binding rides in the view's tag, and each bind reads it back from there.
            return object : RecyclerView.ViewHolder(itemBinding.root) {}.also { it.itemView.tag = itemBinding }
        }

        override fun getItemCount() = itemsBeingDisplayed.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = itemsBeingDisplayed[position]) {
                is FlatItem.Header -> (holder.itemView.tag as RecyclerViewHeaderAssetItemBinding).textViewHeader.text = item.title
                is FlatItem.File -> {
                    when (val itemBinding = holder.itemView.tag) {
                        is RecyclerViewLargeThumbnailItemBinding -> itemBinding.showAsset(GlideApp.with(this@DriveFileFlatFragment), item.asset, isSelecting)
                        is RecyclerViewSmallThumbnailItemBinding -> itemBinding.showAsset(item.asset, isSelecting)
                    }
                    // bindingAdapterPosition is read at tap time, so it stays right after items
                    // move.
                    holder.itemView.setOnClickListener { assetClicked(item.asset, holder.bindingAdapterPosition) }
                    // A long press only enters selecting and selects nothing; returning true
                    // consumes it, so no tap follows.
                    holder.itemView.setOnLongClickListener {
                        if (!isSelecting) enableOrDisableSelectingMode(true)
                        true
                    }
                }
            }
        }

        /**
         * Called with payloads by notifyItemChanged and notifyItemRangeChanged above.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            val item = itemsBeingDisplayed[position]
            // Headers, and calls without a payload, get the full bind.
            if (payloads.isEmpty() || item !is FlatItem.File) return onBindViewHolder(holder, position)
            when (val itemBinding = holder.itemView.tag) {
                is RecyclerViewLargeThumbnailItemBinding -> itemBinding.showSelection(item.asset, isSelecting)
                is RecyclerViewSmallThumbnailItemBinding -> itemBinding.imageViewSelection.showSelectionState(item.asset, isSelecting)
            }
        }
    }

    companion object {
        /**
         * Thumbnails per grid row; headers and other files take all of them.
         */
        private const val SPAN_COUNT = 3
        private const val ARG_VIEW_MODE = "viewMode"
        private const val ARG_RELATIVE_PATH = "relativePath"

        /** relativePath is the drive folder whose files are listed, e.g. "Backups" or one device's. */
        fun newInstance(viewMode: DriveFileFlatViewMode, relativePath: String) = DriveFileFlatFragment().apply {
            // The mode is stored by name; viewMode reads it back with valueOf.
            arguments = bundleOf(ARG_VIEW_MODE to viewMode.name, ARG_RELATIVE_PATH to relativePath)
        }
    }
}
