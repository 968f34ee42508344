/*
 * Draws one grid cell for a photo or video. It shows a video badge only for video assets, an
 * overlay when the asset is selected, and a large thumbnail loaded through Glide over a looping
 * loading animation. Tapping the cell reports assetWasSelected with the asset and position from
 * the latest bind.
 */
package com.seltemex.picturekeeperlibrary.main.backup.selectFiles

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

class PhotoVideoHolder(v: View, selectFilesInterface: SelectFilesInterface) :
    PhotoPickerItemHolder(v), View.OnClickListener {
    private var view: View = v
    private var adapterInterface: SelectFilesInterface = selectFilesInterface
    private var asset: PKAsset? = null
    private var index = 0
    override fun bindAsset(asset: PKAsset, position: Int) {
        this.asset = asset
        index = position
        view.findViewById<ImageView>(R.id.imageViewVideoIcon).visibility =
            if (asset.assetType == PKAsset.PKAssetType.kAssetVideo) View.VISIBLE else View.GONE
        view.findViewById<ConstraintLayout>(R.id.constraintLayoutSelectedView).visibility =
            if (asset.selected) View.VISIBLE else View.GONE
        // The animation is set as the background, so it stays visible behind the image view until
        // Glide puts the loaded image or the error drawable on top.
        view.findViewById<ImageView>(R.id.imageViewLargeThumbnail)
            .setBackgroundResource(R.drawable.placeholder_loading_animation)
        // The cast needs placeholder_loading_animation to inflate as an AnimationDrawable; any
        // other drawable type throws here.
        val loadingAnimation =
            view.findViewById<ImageView>(R.id.imageViewLargeThumbnail).background as AnimationDrawable
        loadingAnimation.start()
        // Glide decodes the image at 400 by 400 pixels, center-cropped, which keeps each cell's
        // bitmap small whatever the source size.
        GlideApp.with(itemView.context).load(asset.url).centerCrop()
            .override(400, 400)
            .error(R.drawable.placeholder_error_icon)
            .into(view.findViewById<View>(R.id.imageViewLargeThumbnail) as ImageView)
        adapterInterface.didBindAsset(view, position)
    }

    override fun onClick(v: View) {
        adapterInterface.assetWasSelected(asset!!, index)
    }

    override fun clear() {
        // Stops any load still running for this cell before the view is reused.
        GlideApp.with(itemView.context)
            .clear((view.findViewById<View>(R.id.imageViewLargeThumbnail) as ImageView))
    }

    init {
        v.setOnClickListener(this)
    }
}
