/*
 * Callback for a tapped asset and its position; ViewPrintFragment implements it and passes itself
 * to ViewPrintAdapter.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset

interface ViewPrintItemInterface {

    fun assetSelected(asset: PKC_USBAsset, position: Int)
}
