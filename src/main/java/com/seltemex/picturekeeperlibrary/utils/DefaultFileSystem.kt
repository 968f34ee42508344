/*
 * A plain two-value marker with no behavior of its own.
 */
package com.seltemex.picturekeeperlibrary.utils

/** How the app reaches the drive's files: not yet known, or through the Storage Access Framework. */
enum class DefaultFileSystem {
    UNKNOWN,
    SAF
}
