/*
 * Holds separate non-null upload tallies for photos, videos and contacts.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class AwsUploadCount(
    val photos: Int,
    val videos: Int,
    val contacts: Int
)
