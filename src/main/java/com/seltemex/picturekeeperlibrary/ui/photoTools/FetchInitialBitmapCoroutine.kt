/*
 * Suspend entry point that runs the fragment's initial bitmap fetch.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

class FetchInitialBitmapCoroutine(private val fragment: MagicEraseFragment) {

    suspend fun run() {
        fragment.fetchInitialBitmap()
    }
}
