/*
 * Callbacks of one backup run: per-asset calls default to doing nothing, so a listener overrides
 * only what it needs, while the three end calls must be implemented.
 */
package com.seltemex.picturekeeperlibrary.interfaces

import com.seltemex.picturekeeperlibrary.assets.PhoneAsset

/**
 * What a BackupCopier reports while it copies. The per-asset calls may come from a background
 * thread; complete, cancelled and failed come on the main thread, and exactly one of them ends
 * every backup.
 */
interface BackupCopierInterface {
    suspend fun backupCopierDidStartCopyAsset(phoneAsset: PhoneAsset) {}

    /** progress runs from 0 to 1; -1 means the asset reports no progress. */
    suspend fun backupAssetDidProgress(phoneAsset: PhoneAsset, progress: Float) {}

    /**
     * success is false when the asset could not be copied.
     */
    suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {}

    fun backupCopierComplete()

    fun backupCopierCancelled()

    fun backupCopierFailed()
}
