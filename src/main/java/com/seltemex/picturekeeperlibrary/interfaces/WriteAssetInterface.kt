/*
 * Declares a callback that reports how far writing to a PKAsset has progressed.
 */
package com.seltemex.picturekeeperlibrary.interfaces

import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

interface WriteAssetInterface {
    fun didWriteToAsset(percentage: Float, asset: PKAsset)
}
