/*
 * Binds a non-directory entry into a list row. bindAsset stores the asset and position, sets the
 * title, and shows the select button only when the asset is selected. It also starts a Glide load
 * of the small thumbnail, which falls back to an error drawable. A tap forwards the stored asset
 * and index to the adapter interface, and clear cancels the thumbnail load so a recycled row does
 * not show an earlier item's image.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp

class OtherTypesHolder(v: View, viewPrintItemInterface: ViewPrintItemInterface) : ViewPrintItemHolder(v), View.OnClickListener {
    private val view = v
    private val adapterInterface : ViewPrintItemInterface
    private var asset : PKC_USBAsset? = null
    private var index: Int = 0

    init{
        adapterInterface = viewPrintItemInterface
        v.setOnClickListener(this)
    }

    override fun bindAsset(asset: PKC_USBAsset, position: Int) {
        this.asset = asset
        this.index = position

        val title: TextView = view.findViewById(R.id.textViewTitle)
        title.text = asset.assetName

        val select: Button = view.findViewById(R.id.buttonSelect)
        select.visibility = if (asset.selected ) View.VISIBLE else View.GONE

        // The run block supplies itemView's context to Glide, which ties the request to that
        // view's lifecycle.
        itemView.run{
            GlideApp.with(context)
                .load(asset.smallThumbnailResource)
                .error(R.drawable.placeholder_error_icon)
                .into(view.findViewById<ImageView>(R.id.imageViewSmallThumbnail))
        }

    }

    override fun onClick(v: View) {
        adapterInterface!!.assetSelected(asset!!, index!!)
    }

    override fun clear() {
        itemView.run{
            GlideApp.with(context)
            .clear(view.findViewById<ImageView>(R.id.imageViewSmallThumbnail))
        }
    }

}
