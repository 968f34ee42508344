/*
 * Binds a list of search hits to rows, loading each picture through Glide and labelling it with
 * the file's name and the folder above it. A full bind goes through bindAsset, which also wires
 * the tap and long-press handlers. A refresh that carries a payload goes straight to
 * bindSelection, so the thumbnail is not loaded again. The adapter reads isSelecting but never
 * writes it: the long-press lambda runs first and every row is then rebound with a payload, so the
 * marks show whatever state that lambda left.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.DriveFileSearchItemBinding
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * The files whose names match the search in DriveFileSearchFragment, one row each: the file's
 * picture, its name and the folder it lies in. A tap goes to fileClickedLambda, which opens or
 * selects; a long press starts selecting. The marks show while isSelecting; a change notified with
 * a payload redraws only them.
 */
class DriveFileSearchAdapter(
    private val assets: List<UsbAsset>,
    private val fileClickedLambda: (UsbAsset, Int) -> Unit,
    private val fileLongClickedLambda: () -> Unit
) : RecyclerView.Adapter<DriveFileSearchAdapter.SearchResultViewHolder>() {

    /**
     * Read at every bind, so a change shows only once the rows are notified; the long-press
     * handler notifies all of them.
     */
    var isSelecting = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SearchResultViewHolder(DriveFileSearchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = assets.size

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bindAsset(assets[position], position)
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any non-empty payload list takes the light path; the payload values themselves are never
        // read.
        if (payloads.isEmpty()) onBindViewHolder(holder, position) else holder.bindSelection(assets[position])
    }

    inner class SearchResultViewHolder(private val binding: DriveFileSearchItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindAsset(asset: UsbAsset, position: Int) {
            // A file shown as a thumbnail loads its own uri, decoded at 200 by 200 pixels and
            // cropped to fill; any other file, or a failed load, shows its large thumbnail
            // resource.
            GlideApp.with(binding.root)
                .load(if (asset.isShownAsThumbnail) asset.uri else asset.largeThumbnailResource)
                .centerCrop()
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(asset.largeThumbnailResource)
                .into(binding.imageViewSmallThumbnail)
            binding.imageViewVideoIcon.setImageResource(R.drawable.ic_video_item)
            binding.imageViewVideoIcon.visibility = if (asset.assetType == PKAssetType.VIDEO) View.VISIBLE else View.GONE
            // A path with no slash gives an empty subtitle, because the fallback passed to
            // substringBeforeLast is empty.
            binding.textViewTitle.text = asset.assetName
            // The folder the file lies in, e.g. "Backups/Pixel 7/Camera".
            binding.textViewSubtitle.text = asset.relativeOrFullPath.substringBeforeLast("/", "")
            bindSelection(asset)

            binding.root.setOnClickListener { fileClickedLambda(asset, position) }
            binding.root.setOnLongClickListener {
                if (!isSelecting) {
                    fileLongClickedLambda()
                    // Passing true as the payload sends every row through bindSelection, so no
                    // thumbnail is reloaded.
                    notifyItemRangeChanged(0, itemCount, true)
                }
                // Returning true consumes the press, so no tap follows it; a long press while
                // already selecting does nothing else.
                true
            }
        }

        fun bindSelection(asset: UsbAsset) {
            binding.imageViewSelection.showSelectionState(asset, isSelecting)
            binding.frameLayoutDimmer.setBackgroundResource(R.color.colorBlackTransparent)
            binding.frameLayoutDimmer.visibility = if (isSelecting && asset.isSelected) View.VISIBLE else View.GONE
        }
    }
}
