/*
 * Fills one grid cell with a picture or video asset for ViewPrintAdapter's large-thumbnail layout.
 * bindAsset shows a video icon and a selection overlay to match the asset and starts a loading
 * animation. It then loads the thumbnail. A tap passes the bound asset and its position to
 * ViewPrintItemInterface.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

class PhotoVideoHolder(v: View, viewPrintItemInterface: ViewPrintItemInterface) : ViewPrintItemHolder(v), View.OnClickListener {

    /**
     * asset and index are set only by bindAsset. onClick force-unwraps asset, so a cell must be
     * bound before it can be tapped.
     */
    private var asset: PKC_USBAsset? = null
    private var index = 0
    private val adapterInterface: ViewPrintItemInterface = viewPrintItemInterface
    private val view: View = v

    init {
        v.setOnClickListener(this)
    }

    override fun bindAsset(asset: PKC_USBAsset, position: Int) {
        this.asset = asset
        this.index = position

        view.findViewById<ImageView>(R.id.imageViewVideoIcon).apply {
            visibility = if (asset.assetType == PKAsset.PKAssetType.kAssetVideo) View.VISIBLE else View.GONE
        }
        view.findViewById<ConstraintLayout>(R.id.constraintLayoutSelectedView).apply {
            visibility = if (asset.selected) View.VISIBLE else View.GONE
        }

        // Load an animation for the view while it's loading the thumbnail
        view.findViewById<ImageView>(R.id.imageViewLargeThumbnail).setBackgroundResource(R.drawable.placeholder_loading_animation)
        (view.findViewById<ImageView>(R.id.imageViewLargeThumbnail).background as AnimationDrawable).start()

        // Videos get their frame through the asset's own loader. Pictures are loaded with Glide at
        // 400×400, center-cropped, and show the error icon if loading fails.
        if (asset.assetType == PKAsset.PKAssetType.kAssetVideo) {
            view.findViewById<ImageView>(R.id.imageViewLargeThumbnail).also { imageViewThumbnail ->
                asset.loadVideoThumbnail(imageViewThumbnail, itemView.context)
            }
        } else {
            GlideApp.with(itemView.context)
                .load(asset.url)
                .override(400, 400)
                .centerCrop()
                .error(R.drawable.placeholder_error_icon)
                .into(view.findViewById<ImageView>(R.id.imageViewLargeThumbnail))
        }

    }

    /**
     * Does nothing, so recycling this holder leaves its views as they are until the next bind.
     */
    override fun clear() {
    }

    override fun onClick(v: View) {
        adapterInterface.assetSelected(asset!!, index)
    }

}
