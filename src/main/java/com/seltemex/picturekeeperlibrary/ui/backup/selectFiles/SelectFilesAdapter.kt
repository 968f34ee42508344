/*
 * Maps each asset to one of three row layouts, using the layout id itself as the view type.
 * onCreateViewHolder inflates the matching binding, and the holder branches on the binding's
 * class. A full bind sets the text or thumbnail and the click listeners, draws the selection
 * marks, and then tells the SelectFilesInterface which view was bound. A change notified with a
 * payload skips straight to the marks.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewHorizontalDirectoryBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewLargeThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewSmallThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.interfaces.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.ui.driveFiles.isShownAsThumbnail
import com.seltemex.picturekeeperlibrary.ui.driveFiles.makeSquare
import com.seltemex.picturekeeperlibrary.ui.driveFiles.showAsset
import com.seltemex.picturekeeperlibrary.ui.driveFiles.showSelection
import com.seltemex.picturekeeperlibrary.ui.driveFiles.showSelectionState
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * The grid of a folder whose files are picked for a backup (phone files) or a restore (drive
 * files): folders as rows whose select button takes the whole folder and whose tap opens it,
 * photos and videos as thumbnails three to a row, other files as rows; a tap on a file selects or
 * clears it. The list is the screen's own, changed in place; a change notified with a payload
 * redraws only the selection marks.
 */
class SelectFilesAdapter(
    private val assets: List<PKAsset>,
    private val selectFilesInterface: SelectFilesInterface,
    private val fragment: Fragment
) : RecyclerView.Adapter<SelectFilesAdapter.AssetViewHolder>() {

    /**
     * Folders are checked first, so a folder never gets a thumbnail layout, whatever
     * isShownAsThumbnail says.
     */
    override fun getItemViewType(position: Int) = when {
        assets[position].isDirectory -> R.layout.recycler_view_horizontal_directory
        assets[position].isShownAsThumbnail -> R.layout.recycler_view_large_thumbnail_item
        else -> R.layout.recycler_view_small_thumbnail_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AssetViewHolder(when (viewType) {
            R.layout.recycler_view_horizontal_directory -> RecyclerViewHorizontalDirectoryBinding.inflate(inflater, parent, false)
            R.layout.recycler_view_large_thumbnail_item -> RecyclerViewLargeThumbnailItemBinding.inflate(inflater, parent, false).apply { makeSquare(parent, 3) }
            else -> RecyclerViewSmallThumbnailItemBinding.inflate(inflater, parent, false)
        })
    }

    override fun getItemCount() = assets.size

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        holder.bindAsset(assets[position], position)
        // Called after the row is fully bound, with the row's view and position. It runs on every
        // full bind but not on payload-only updates.
        selectFilesInterface.didBindAsset(holder.itemView, position)
    }

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int, payloads: MutableList<Any>) {
        // The payload's contents are never read. Any non-empty list only redraws the selection and
        // keeps the listeners set by the last full bind.
        if (payloads.isEmpty()) onBindViewHolder(holder, position) else holder.bindSelection(assets[position])
    }

    /**
     * Inner, so it can reach the adapter's interface and fragment. The binding's class decides how
     * each method draws.
     */
    inner class AssetViewHolder(private val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindAsset(asset: PKAsset, position: Int) {
            // Selects or clears this one asset by passing a one-item list, its position and a
            // count of 1. Used by a folder's select button and by taps on files.
            val selectThisAsset = { selectFilesInterface.assetsWereSelected(listOf(asset), position, 1, false) }
            when (binding) {
                is RecyclerViewHorizontalDirectoryBinding -> {
                    binding.textViewFileName.text = asset.assetName
                    binding.textViewFileCount.text = asset.directoryFileCount.toString()
                    binding.imageViewArrow.setImageResource(R.drawable.ic_folder_item)
                    binding.buttonSelect.setOnClickListener { selectThisAsset() }
                    // Tapping a folder row anywhere but its button opens the folder instead of
                    // selecting it.
                    binding.root.setOnClickListener { selectFilesInterface.assetWasOpened(asset, position) }
                }
                is RecyclerViewLargeThumbnailItemBinding -> {
                    // Thumbnails load through Glide tied to the fragment, so their loads follow
                    // the fragment's lifecycle.
                    binding.showAsset(GlideApp.with(fragment), asset, true)
                    binding.root.setOnClickListener { selectThisAsset() }
                }
                is RecyclerViewSmallThumbnailItemBinding -> {
                    binding.showAsset(asset, true)
                    binding.root.setOnClickListener { selectThisAsset() }
                }
            }
            // Drawn last, so a full bind and a payload bind show the same marks.
            bindSelection(asset)
        }

        fun bindSelection(asset: PKAsset) {
            when (binding) {
                // A folder's button shows whether none, some or all of its files are selected.
                is RecyclerViewHorizontalDirectoryBinding -> binding.buttonSelect.setBackgroundResource(when {
                    // Checked before isSelected, so a fully selected folder shows the full mark
                    // even when isSelected also holds.
                    asset.allAssetsSelected -> R.drawable.ic_asset_selected
                    asset.isSelected -> R.drawable.ic_asset_partially_selected
                    else -> R.drawable.ic_asset_unselected
                })
                is RecyclerViewLargeThumbnailItemBinding -> binding.showSelection(asset, true)
                is RecyclerViewSmallThumbnailItemBinding -> binding.imageViewSelection.showSelectionState(asset, true)
            }
        }
    }
}
