/*
 * Callbacks of one restore: a start for the run, then start, progress and completion per asset,
 * then either completion, told whether contacts were restored, or cancellation.
 */
package com.seltemex.picturekeeperlibrary.interfaces

import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.ui.restore.RestoreCopier.CancellationCause

/** What a RestoreCopier reports while it copies files from the drive to the phone. */
interface RestoreCopierInterface {
    fun restoreCopierDidStart()

    suspend fun restoreCopierDidStartCopyAsset(usbAsset: UsbAsset)

    /** progress runs from 0 to 1; -1 means the asset reports no progress. */
    suspend fun restoreCopierAssetDidProgress(usbAsset: UsbAsset, progress: Float)

    suspend fun restoreCopierDidCompleteCopyAsset(asset: PKAsset, success: Boolean)

    suspend fun restoreCopierComplete(isRestoringContacts: Boolean)

    /**
     * Reports how many of totalAssets failed and what stopped the run.
     */
    fun restoreCopierCancelled(assetsFailed: Int, totalAssets: Int, cancellationCause: CancellationCause)
}
