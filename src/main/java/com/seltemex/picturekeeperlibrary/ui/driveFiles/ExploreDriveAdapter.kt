/*
 * Maps each asset to one of three row layouts but keeps a single holder type by holding the
 * binding as a plain ViewBinding and dispatching on its concrete class. A full bind fills the
 * content, draws the selection mark and wires the tap and long-press handlers; a payload bind only
 * redraws the mark. isSelecting is read here but never written: the long-press lambda runs first,
 * and then every row is rebound with a payload.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewDirectoryItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewLargeThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewSmallThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * The contents of a drive folder in ExploreDriveFragment: folders as tiles with their file count,
 * photos and videos as thumbnails, other files as rows. A tap goes to assetClickedLambda, which
 * opens or selects; a long press starts selecting. The marks show while isSelecting; a change
 * notified with a payload redraws only them.
 */
class ExploreDriveAdapter(
    private val assets: List<UsbAsset>,
    private val assetClickedLambda: (UsbAsset, Int) -> Unit,
    private val assetLongClickedLambda: () -> Unit
) : RecyclerView.Adapter<ExploreDriveAdapter.AssetViewHolder>() {

    var isSelecting = false

    /**
     * Layout ids double as view-type ids, so onCreateViewHolder inflates by the same value; the
     * directory test comes first, so a folder is always a tile even if it is also marked as a
     * thumbnail.
     */
    override fun getItemViewType(position: Int) = when {
        assets[position].isDirectory -> R.layout.recycler_view_directory_item
        assets[position].isShownAsThumbnail -> R.layout.recycler_view_large_thumbnail_item
        else -> R.layout.recycler_view_small_thumbnail_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return AssetViewHolder(when (viewType) {
            R.layout.recycler_view_directory_item -> RecyclerViewDirectoryItemBinding.inflate(inflater, parent, false)
            R.layout.recycler_view_large_thumbnail_item -> RecyclerViewLargeThumbnailItemBinding.inflate(inflater, parent, false).apply { makeSquare(parent, 3) }
            else -> RecyclerViewSmallThumbnailItemBinding.inflate(inflater, parent, false)
        })
    }

    override fun getItemCount() = assets.size

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        holder.bindAsset(assets[position], position)
    }

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position) else holder.bindSelection(assets[position])
    }

    inner class AssetViewHolder(private val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindAsset(asset: UsbAsset, position: Int) {
            // A binding of any other class falls through, leaving the row unfilled apart from its
            // listeners.
            when (binding) {
                is RecyclerViewDirectoryItemBinding -> {
                    binding.imageViewFolder.setImageResource(R.drawable.ic_folder_item)
                    binding.textViewFolderName.text = asset.assetName
                    val fileCount = asset.directoryFileCount
                    // E.g. a count of 1 gives "1 file", while 0 or 2 give "0 files" and "2 files".
                    binding.textViewDirectoryFileCount.text = "$fileCount ${if (fileCount == 1) "file" else "files"}"
                }
                is RecyclerViewLargeThumbnailItemBinding -> binding.showAsset(GlideApp.with(binding.root), asset, isSelecting)
                is RecyclerViewSmallThumbnailItemBinding -> binding.showAsset(asset, isSelecting)
            }
            // Runs on every full bind, so a recycled row's mark always matches its new asset.
            bindSelection(asset)
            // The position captured here is the one at bind time and is handed to the lambda
            // together with the asset.
            binding.root.setOnClickListener { assetClickedLambda(asset, position) }
            binding.root.setOnLongClickListener {
                if (!isSelecting) {
                    assetLongClickedLambda()
                    // Every cell shows its mark now.
                    notifyItemRangeChanged(0, itemCount, true)
                }
                // Consuming the long press keeps the tap listener from firing after it.
                true
            }
        }

        fun bindSelection(asset: UsbAsset) {
            when (binding) {
                is RecyclerViewDirectoryItemBinding -> binding.imageViewSelection.showSelectionState(asset, isSelecting)
                is RecyclerViewLargeThumbnailItemBinding -> binding.showSelection(asset, isSelecting)
                is RecyclerViewSmallThumbnailItemBinding -> binding.imageViewSelection.showSelectionState(asset, isSelecting)
            }
        }
    }
}
