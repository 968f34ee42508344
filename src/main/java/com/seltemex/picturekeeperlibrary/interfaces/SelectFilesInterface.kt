/*
 * Callbacks from the grid of files: selection changes, the opening of one asset, and each binding
 * of a cell's view to a position, so the screen can react to each.
 */
package com.seltemex.picturekeeperlibrary.interfaces

import android.view.View
import com.seltemex.picturekeeperlibrary.assets.PKAsset

/** What a grid of selectable files (SelectFilesAdapter) tells the screen that shows it. */
interface SelectFilesInterface {
    /** itemsSelected assets from startPosition on were tapped (or all of them, by Select All). */
    fun assetsWereSelected(assets: List<PKAsset>, startPosition: Int, itemsSelected: Int, selectOrDeselectAllWasPressed: Boolean)

    fun assetWasOpened(asset: PKAsset, position: Int)

    fun didBindAsset(view: View, position: Int)
}
