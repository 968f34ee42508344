/*
 * Closes the given input stream, releasing its underlying resource.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import java.io.InputStream

internal suspend fun closeInputStream(inputStream: InputStream) {
    inputStream.close()
}
