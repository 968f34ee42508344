/*
 * Shows each scan file as a tile in a horizontal row, with the selected one outlined. The adapter
 * holds only the selected index; setCurrentlySelectedIndex does not redraw, so the caller must
 * notify the adapter for the outline to move. Each tile's tap passes its file and position to the
 * shared OnClickListener.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ScannerPhotoFileRecyclerViewItemBinding
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import java.io.File

/**
 * The row of cropped scans under the scan being edited in SaveScanFragment; the selected scan is
 * outlined and a tap reports the scan's file and index.
 */
class PhotoSelectorAdapter(
    private val photoFiles: List<File>,
    private val onClickListener: PhotoFileViewHolder.OnClickListener
) : RecyclerView.Adapter<PhotoSelectorAdapter.PhotoFileViewHolder>() {

    /**
     * Starts on the first scan.
     */
    private var currentlySelectedIndex = 0

    /**
     * Does not notify the adapter; tiles already bound keep their old outline until rebound.
     */
    fun setCurrentlySelectedIndex(index: Int) {
        currentlySelectedIndex = index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PhotoFileViewHolder(
        ScannerPhotoFileRecyclerViewItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        onClickListener
    )

    override fun onBindViewHolder(holder: PhotoFileViewHolder, position: Int) {
        // The position doubles as the index reported on a tap.
        holder.bindPhotoFile(photoFiles[position], position, position == currentlySelectedIndex)
    }

    override fun getItemCount() = photoFiles.size

    class PhotoFileViewHolder(
        private val binding: ScannerPhotoFileRecyclerViewItemBinding,
        private val onClickListener: OnClickListener
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Wraps a lambda so one listener object can be handed to every holder.
         */
        class OnClickListener(val clickListener: (photoFile: File, index: Int) -> Unit) {
            fun onClick(photoFile: File, index: Int) = clickListener(photoFile, index)
        }

        fun bindPhotoFile(photoFile: File, index: Int, isSelected: Boolean) {
            // A rotated scan is written back under the same name, so nothing is cached.
            GlideApp.with(binding.root.context)
                .load(photoFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .error(R.drawable.placeholder_error_icon)
                .into(binding.imageViewPhotoFile)

            // Resource 0 removes the background, so a recycled tile loses an earlier outline.
            binding.constraintLayoutRootView.setBackgroundResource(
                if (isSelected) R.drawable.scanner_photo_selected_outline else 0
            )
            // The index is captured when the tile is bound, so it is the position at that bind.
            binding.root.setOnClickListener { onClickListener.onClick(photoFile, index) }
        }
    }
}
