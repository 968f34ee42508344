/*
 * Binds a PKAsset to the two grid cell layouts and draws its selection state. showAsset fills a
 * whole cell, while showSelection and showSelectionState redraw only the selection mark, so a list
 * can refresh marks without loading thumbnails again. makeSquare sizes a thumbnail cell once, when
 * it is created.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewLargeThumbnailItemBinding
import com.seltemex.picturekeeperlibrary.databinding.RecyclerViewSmallThumbnailItemBinding

// The cells the file grids share (drive files, explore, search, select files and restore): a
// photo or video thumbnail, a row for any other file, and the selection mark of each.

/** Photos and videos get a thumbnail cell; folders and other files a full-width row. */
val PKAsset.isShownAsThumbnail get() = assetType == PKAssetType.PHOTO || assetType == PKAssetType.VIDEO

/**
 * The selection mark of an asset, shown only while selecting: a folder is marked partly selected
 * while some but not all of its files are.
 */
fun ImageView.showSelectionState(asset: PKAsset, isSelecting: Boolean) {
    // GONE also frees the mark's space outside selecting.
    visibility = if (isSelecting) View.VISIBLE else View.GONE
    if (!isSelecting) return
    setImageResource(when {
        // The order matters: a fully selected folder is checked before a partly selected one, and
        // a folder with isSelected false shows unselected.
        asset.isDirectory && asset.allAssetsSelected -> R.drawable.ic_asset_selected
        asset.isDirectory && asset.isSelected -> R.drawable.ic_asset_partially_selected
        asset.isSelected -> R.drawable.ic_asset_selected
        else -> R.drawable.ic_asset_unselected
    })
}

/** Makes a thumbnail cell square, a spanCount-th of the grid's width. */
fun RecyclerViewLargeThumbnailItemBinding.makeSquare(parent: ViewGroup, spanCount: Int) {
    // Integer division: a 1080-pixel grid gives 360. Before the parent is measured its width is 0,
    // and the cell keeps its layout's size.
    val side = parent.measuredWidth / spanCount
    if (side <= 0) return
    // All three layers get the same side so the cutout and dimmer cover the thumbnail exactly.
    imageViewLargeThumbnail.layoutParams = imageViewLargeThumbnail.layoutParams.apply { width = side; height = side }
    cutoutView.layoutParams = cutoutView.layoutParams.apply { width = side; height = side }
    frameLayoutDimmer.layoutParams = frameLayoutDimmer.layoutParams.apply { width = side; height = side }
}

fun RecyclerViewLargeThumbnailItemBinding.showAsset(glide: RequestManager, asset: PKAsset, isSelecting: Boolean) {
    // A 400 x 400 centre crop keeps the memory of a thumbnail bounded whatever the picture's size.
    glide.load(asset.uri)
        .centerCrop()
        .override(400, 400)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.loading_animation)
        .error(asset.largeThumbnailResource)
        .into(imageViewLargeThumbnail)
    // The icon is set and hidden on every bind, so a recycled video cell reused for a photo loses
    // its badge.
    imageViewVideo.setImageResource(R.drawable.ic_video_item)
    imageViewVideo.visibility = if (asset.assetType == PKAssetType.VIDEO) View.VISIBLE else View.GONE
    showSelection(asset, isSelecting)
}

fun RecyclerViewLargeThumbnailItemBinding.showSelection(asset: PKAsset, isSelecting: Boolean) {
    // A selected asset is marked only while selecting.
    val isMarked = isSelecting && asset.isSelected
    cutoutView.visibility = if (isMarked) View.VISIBLE else View.GONE
    frameLayoutDimmer.setBackgroundResource(R.color.colorBlackTransparent)
    frameLayoutDimmer.visibility = if (isMarked) View.VISIBLE else View.GONE
    imageViewSelection.showSelectionState(asset, isSelecting)
}

fun RecyclerViewSmallThumbnailItemBinding.showAsset(asset: PKAsset, isSelecting: Boolean) {
    // A row shows its type's icon, never a loaded picture.
    imageViewSmallThumbnail.setImageResource(asset.largeThumbnailResource)
    textViewTitle.text = asset.assetName
    imageViewSelection.showSelectionState(asset, isSelecting)
}
