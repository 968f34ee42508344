/*
 * Draws one row for an asset that is not a photo or video: its title, a small thumbnail loaded
 * through Glide, and a select icon. Unlike DirectoryHolder, both a tap on the row and a tap on the
 * button report assetWasSelected, so this row can only be selected, never opened.
 */
package com.seltemex.picturekeeperlibrary.main.backup.selectFiles

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

class OtherTypesHolder(v: View, selectFilesInterface: SelectFilesInterface) :
    PhotoPickerItemHolder(v), View.OnClickListener {
    private var view: View = v
    private var adapterInterface: SelectFilesInterface = selectFilesInterface
    private var asset: PKAsset? = null
    private var index = 0
    override fun bindAsset(asset: PKAsset, position: Int) {
        this.asset = asset
        index = position
        view.findViewById<Button>(R.id.buttonSelect).background = if (asset.selected) itemView.resources.getDrawable(
            R.drawable.selected_icon
        ) else itemView.resources.getDrawable(
            R.drawable.unselected_icon
        )
        (view.findViewById<View>(R.id.textViewTitle) as TextView).text =
            asset.assetName ?: ""
        // Visibility is set explicitly on every bind, so the button shows whatever state the view
        // held before.
        view.findViewById<Button>(R.id.buttonSelect).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.buttonSelect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                adapterInterface.assetWasSelected(asset, index)
            }
        })
        // If the thumbnail fails to load, Glide shows the error drawable instead.
        GlideApp.with(itemView.context).load(asset.smallThumbnailResource)
            .error(R.drawable.placeholder_error_icon)
            .into(view.findViewById<View>(R.id.imageViewSmallThumbnail) as ImageView)
        adapterInterface.didBindAsset(view, position)
    }

    override fun onClick(v: View) {
        // Relies on bindAsset having run first; asset is null until then.
        adapterInterface.assetWasSelected(asset!!, index)
    }

    override fun clear() {
        // Cancels the pending Glide load for this row, so a finished request cannot put an old
        // thumbnail into a reused view.
        GlideApp.with(itemView.context)
            .clear((view.findViewById<View>(R.id.imageViewSmallThumbnail) as ImageView))
    }

    init {
        v.setOnClickListener(this)
    }
}
