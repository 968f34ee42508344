/*
 * Binds one directory entry into a list row. bindAsset stores the asset and its position, shows
 * the selection overlay and labels the row with the name and file count. A tap on the row passes
 * those stored values to the adapter's interface.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset

class DirectoryHolder(v: View, viewPrintItemInterface: ViewPrintItemInterface) : ViewPrintItemHolder(v), View.OnClickListener{
    private val view = v
    private val adapterInterface : ViewPrintItemInterface
    private var asset : PKC_USBAsset? = null
    private var index: Int = 0

    /**
     * The holder registers itself as the row's click listener once, so each rebinding only swaps
     * the stored asset and index.
     */
    init{
        adapterInterface = viewPrintItemInterface
        v.setOnClickListener(this)
    }

    override fun bindAsset(asset: PKC_USBAsset, position: Int) {
        this.asset = asset
        this.index = position

        val selectedView: ConstraintLayout = view.findViewById(R.id.constraintLayoutSelectedView)
        selectedView.visibility = if (asset.selected ) View.VISIBLE else View.GONE

        // Two spaces separate the name and the count, so an asset named Trips with 12 files reads
        // "Trips  (12)".
        val folderName = asset.assetName + "  " + "(${asset.directoryFileCount})"
        val titleView: TextView = view.findViewById(R.id.textViewFolderName)
        titleView.text = folderName
    }

    override fun onClick(v: View) {
        // bindAsset must run before any click, because asset stays null until then.
        adapterInterface!!.assetSelected(asset!!, index!!)
    }

    override fun clear() {
        // Directory items hold no image requests to release
    }
}
