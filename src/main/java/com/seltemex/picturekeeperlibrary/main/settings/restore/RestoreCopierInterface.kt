/*
 * Callbacks that RestoreCopier delivers on the main thread: the restore starting, each asset's
 * start and result, then one final complete, cancelled or failed outcome.
 */
package com.seltemex.picturekeeperlibrary.main.settings.restore

import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset

interface RestoreCopierInterface {
    fun restoreCopierDidStart()
    fun restoreCopierDidStartCopyAsset(asset: PKAsset?)
    fun restoreCopierDidCompleteCopyAsset(asset: PKAsset?, success: Boolean)
    fun restoreCopierComplete()
    fun restoreCopierCancelled()
    fun restoreCopierFailed(assetsFailed: Int, totalAssets: Int)
}
