/*
 * Lets a lookup tell a missing name, a Match holding null, apart from an ambiguous one.
 */
package com.seltemex.picturekeeperlibrary.assets

/**
 * The result of looking a name up in a folder: one entry (or none, with a null asset), or a
 * conflict when several entries answer to the name (names on the drive compare without case).
 */
sealed class FindAssetState {
    data class Match(val usbAsset: UsbAsset?) : FindAssetState()
    object Conflict : FindAssetState()
}
