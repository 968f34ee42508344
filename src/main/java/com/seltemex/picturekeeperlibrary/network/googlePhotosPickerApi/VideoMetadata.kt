/*
 * Holds a video's frame rate, which may be absent, and its required processing status.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.google.photos.types.proto.VideoProcessingStatus
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoMetadata(
    val fps: Double?,
    val processingStatus: VideoProcessingStatus
)
