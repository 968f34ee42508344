/*
 * Base holder for the picker list. Each subclass fills its row from a PKAsset in bindAsset and
 * frees image loads in clear.
 */
package com.seltemex.picturekeeperlibrary.main.backup.selectFiles

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

abstract class PhotoPickerItemHolder internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    internal abstract fun bindAsset(asset: PKAsset, position: Int)
    internal abstract fun clear()
}
