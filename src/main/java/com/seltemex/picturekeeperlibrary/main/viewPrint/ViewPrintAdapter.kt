/*
 * Adapts a list of USB assets to a RecyclerView grid. getItemViewType returns a layout resource id
 * for each asset, and onCreateViewHolder inflates that id directly. onCreateViewHolder sizes the
 * cell from the width and height given to the constructor and picks the matching holder. Binding
 * and recycling are passed on to the holder.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.utils.inflate
import java.util.ArrayList

class ViewPrintAdapter(private val assets: ArrayList<PKC_USBAsset>,
                       private val viewPrintItemInterface: ViewPrintItemInterface,
                       private val width: Int,
                       private val height: Int) : RecyclerView.Adapter<ViewPrintItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPrintItemHolder {
        val view = parent.inflate(viewType, false)
        val layoutParams = view.layoutParams
        // DirectoryHolder is the default and is kept only for the directory layout.
        var viewPrintItemHolder: ViewPrintItemHolder = DirectoryHolder(view, viewPrintItemInterface)
        when (viewType) {
            R.layout.recycler_view_directory_item -> {
                // For example, a width of 1080 gives a 540×583 cell, which is two per row.
                layoutParams.height = (width.toDouble()/1.85).toInt()
                layoutParams.width = width/2
            }
            R.layout.recyclerview_large_thumbnail_item -> {
                // A width of 1080 gives a 360 square, which is three per row.
                layoutParams.height = width/3
                layoutParams.width = width/3
                viewPrintItemHolder = PhotoVideoHolder(view, viewPrintItemInterface)
            }
            else -> {
                // Any other layout spans the full width at a tenth of the height, so a height of
                // 1920 gives a 192-pixel row.
                layoutParams.height = height/10
                layoutParams.width = width
                viewPrintItemHolder = OtherTypesHolder(view, viewPrintItemInterface)
            }
        }

        view.layoutParams = layoutParams
        return viewPrintItemHolder
    }

    override fun getItemCount(): Int {
        return assets.size
    }

    override fun onBindViewHolder(holder: ViewPrintItemHolder, position: Int) {
        holder.bindAsset(assets[position], position)
    }

    override fun getItemViewType(position: Int): Int {
        val asset = assets[position]
        return when {
            // Directories are checked first, so a directory gets the directory layout whatever its
            // assetType is.
            asset.isDirectory -> {
                R.layout.recycler_view_directory_item
            }
            asset.assetType == PKAsset.PKAssetType.kAssetVideo || asset.assetType == PKAsset.PKAssetType.kAssetPicture -> {
                R.layout.recyclerview_large_thumbnail_item
            }
            else -> {
                // Files that are neither video nor picture use the small layout, which
                // onCreateViewHolder handles in its else branch with OtherTypesHolder.
                R.layout.recyclerview_small_thumbnail_item
            }
        }
    }

    override fun onViewRecycled(holder: ViewPrintItemHolder) {
        super.onViewRecycled(holder)

        // Lets the holder drop per-item state when its view is reused.
        holder.clear()
    }

}
