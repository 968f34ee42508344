/*
 * Listener that the adapter gives to each holder, which reports an asset opened or selected, or a
 * view bound, together with its list position.
 */
package com.seltemex.picturekeeperlibrary.main.backup.selectFiles

import android.view.View
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

interface SelectFilesInterface {
    fun assetWasOpened(asset: PKAsset, position: Int)
    fun assetWasSelected(asset: PKAsset, position: Int)
    fun didBindAsset(view: View, position: Int)
}
