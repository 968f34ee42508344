/*
 * Listener for a reset's start, fractional progress, completion and cancellation.
 */
package com.seltemex.picturekeeperlibrary.main.settings.models

interface ResetInterface {
    fun resetDidStart()
    fun resetDidProgress(progress: Float)
    fun resetDidComplete()
    fun resetDidCancel()
}
