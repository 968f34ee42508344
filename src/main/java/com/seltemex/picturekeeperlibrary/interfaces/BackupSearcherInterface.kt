/*
 * Callbacks of a search for files to back up: a start, one report per file examined, then either
 * cancellation or completion.
 */
package com.seltemex.picturekeeperlibrary.interfaces

import com.seltemex.picturekeeperlibrary.assets.PhoneAsset

/** What a BackupSearcher reports, on the main thread, while it looks for files to back up. */
interface BackupSearcherInterface {
    fun didStartSearching()

    /** savedForBackup is false for a file that was skipped (already backed up). */
    fun didFinishSearchingFile(asset: PhoneAsset, savedForBackup: Boolean)

    fun searchIsCanceled()

    fun searchIsComplete()
}
