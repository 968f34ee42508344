/*
 * Closes the given Okio buffered sink, which writes out buffered bytes first.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import okio.BufferedSink

internal suspend fun closeOutputSink(bufferedSink: BufferedSink) {
    bufferedSink.close()
}
