/*
 * Draws one directory row in the file picker: its name, its file count, and a select icon that
 * shows none, some or all of its files chosen. Tapping the row reports assetWasOpened to open the
 * directory. Tapping the select button reports assetWasSelected. Both use the asset and position
 * saved by the latest bindAsset.
 */
package com.seltemex.picturekeeperlibrary.main.backup.selectFiles

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

class DirectoryHolder(v: View, selectFilesInterface: SelectFilesInterface) :
    PhotoPickerItemHolder(v), View.OnClickListener {
    private var view: View = v
    private var adapterInterface: SelectFilesInterface = selectFilesInterface
    private var asset: PKAsset? = null
    private var index = 0
    override fun bindAsset(asset: PKAsset, position: Int) {
        this.asset = asset
        index = position
        // This icon based on the selected flag is replaced by the count-based choice below
        // whenever one of those branches matches.
        view.findViewById<Button>(R.id.buttonSelect).background = if (asset.selected) itemView.resources.getDrawable(
            R.drawable.selected_icon
        ) else itemView.resources.getDrawable(
            R.drawable.unselected_icon
        )
        (view.findViewById<View>(R.id.textViewFileName) as TextView).text = asset.assetName
        (view.findViewById<View>(R.id.textViewFileCount) as TextView).text =
            java.lang.String.valueOf(asset.directoryFileCount)
        // The listener is replaced on every bind, so it always reports the asset and position of
        // the current bind.
        view.findViewById<Button>(R.id.buttonSelect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                adapterInterface.assetWasSelected(asset, index)
            }
        })
        // Icon reflects none, some or all of the directory's files being selected
        val selectedCount = asset.selectedAssetsCount
        val allCount = asset.directoryFileCount
        // Example: 0 of 10 selected gives the unselected icon, 3 of 10 gives the partial icon, 10
        // of 10 gives the selected icon.
        if (selectedCount == 0) {
            view.findViewById<Button>(R.id.buttonSelect).background =
                itemView.resources.getDrawable(R.drawable.unselected_icon)
        } else if (selectedCount >= 1 && allCount > selectedCount) {
            view.findViewById<Button>(R.id.buttonSelect).background =
                itemView.resources.getDrawable(R.drawable.partial_selected_icon)
        } else if (selectedCount == allCount) {
            view.findViewById<Button>(R.id.buttonSelect).background =
                itemView.resources.getDrawable(R.drawable.selected_icon)
        }
        // Called after the row is fully set up, so the interface sees the final view state.
        adapterInterface.didBindAsset(view, position)
    }

    override fun onClick(v: View) {
        // Relies on bindAsset having run before any tap; otherwise asset is null and this throws.
        adapterInterface.assetWasOpened(asset!!, index)
    }

    override fun clear() {}

    init {
        v.setOnClickListener(this)
    }
}
