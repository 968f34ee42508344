package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

/**
 * The file of a picked media item: baseUrl is fetched with a suffix that asks for the original
 * ("=d", "=dv" for videos) or a sized preview.
 */
@JsonClass(generateAdapter = true)
data class MediaFile(
    val baseUrl: String,
    val mimeType: String,
    val filename: String,
    val mediaFileMetadata: MediaFileMetadata
)
