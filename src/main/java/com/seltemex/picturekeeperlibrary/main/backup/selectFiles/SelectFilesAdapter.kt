/*
 * Shows a list of assets in one of three layouts, chosen per asset and sized from the width and
 * height the adapter is given. getItemViewType returns a layout resource id, and RecyclerView
 * passes that id back to onCreateViewHolder as viewType. There it is inflated directly and sized,
 * and it selects the holder class. Binding hands the asset and its position to the holder.
 * Recycling calls clear on the holder, and every holder shares the same SelectFilesInterface
 * listener.
 */
package com.seltemex.picturekeeperlibrary.main.backup.selectFiles

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset.PKAssetType
import com.seltemex.picturekeeperlibrary.utils.inflate

/**
 * Item sizes are computed from width and height, so both should be the size of the area the list
 * fills.
 */
class SelectFilesAdapter(private val assets: ArrayList<PKAsset>, private val selectFilesInterface: SelectFilesInterface, private val width: Int, private val height: Int) : RecyclerView.Adapter<PhotoPickerItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoPickerItemHolder {
        val view = parent.inflate(viewType, false)
        val layoutParams = view.layoutParams
        // Directory holder by default, replaced for the other view types
        var viewHolder: PhotoPickerItemHolder = DirectoryHolder(view, selectFilesInterface)

        // Directory view
        if (viewType == R.layout.recycler_view_horizontal_directory) {
            // Full-width row one ninth of the height, e.g. height 1800 gives rows 200 tall.
            layoutParams.height = height / 9
            layoutParams.width = width

            //Photo or Video View
        } else if (viewType == R.layout.recyclerview_large_thumbnail_item) {
            // Square tile a third of the width, e.g. width 1080 gives 360 by 360.
            layoutParams.height = width / 3
            layoutParams.width = width / 3

            viewHolder = PhotoVideoHolder(view, selectFilesInterface)

            // Other Types
        } else {
            // Reached by the small thumbnail layout, which is the only other id getItemViewType
            // returns.
            layoutParams.height = height / 9
            layoutParams.width = width

            viewHolder = OtherTypesHolder(view, selectFilesInterface)
        }

        // Reassigned so the changed size is applied to the view.
        view.layoutParams = layoutParams

        return viewHolder
    }

    override fun getItemCount(): Int {
        return assets.size
    }

    override fun onBindViewHolder(holder: PhotoPickerItemHolder, position: Int) {
        val item = assets[position]
        holder.bindAsset(item, position)
    }

    /**
     * The directory check runs first, so a directory is never given a thumbnail layout, whatever
     * its asset type.
     */
    override fun getItemViewType(position: Int): Int {
        // Get the current asset
        val item = assets[position]

        // Assign layout to display based on current asset type
        return when {
            // For directories, use the horizontal directory layout
            item.isDirectory() -> {
                R.layout.recycler_view_horizontal_directory
            }
            // For photos and videos, use the large thumbnail layout
            assets[position].assetType == PKAssetType.kAssetVideo || assets[position].assetType == PKAssetType.kAssetPicture -> {
                R.layout.recyclerview_large_thumbnail_item
            }
            else -> {
                R.layout.recyclerview_small_thumbnail_item
            }
        }
    }

    override fun onViewRecycled(holder: PhotoPickerItemHolder) {
        super.onViewRecycled(holder)
        // Lets the holder drop what it bound before the view is reused for another position.
        holder.clear()
    }
}
