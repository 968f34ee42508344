/*
 * Base for grid item holders: each subclass binds one asset at its list position and implements
 * clear for its own views.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset

abstract class ViewPrintItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    internal abstract fun bindAsset(asset: PKC_USBAsset, position:Int)
    internal abstract fun clear()
}
