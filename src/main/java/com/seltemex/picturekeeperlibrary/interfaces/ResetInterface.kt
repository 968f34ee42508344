/*
 * Callbacks of deleting backups: a start, progress, then either cancellation or completion.
 */
package com.seltemex.picturekeeperlibrary.interfaces

/** What a ResetManager reports, on the main thread, while it deletes backups. */
interface ResetInterface {
    fun resetStarted()

    /** progress runs from 0 to 1. */
    fun resetProgressed(progress: Float)

    fun resetCanceled()

    fun resetCompleted()
}
