package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

/**
 * Holds metadata for a particular media item.
 */
@JsonClass(generateAdapter = true)
data class MediaFileMetadata(
    //Original width in pixels.
    val width: Int,

    //Original height in pixels.
    val height: Int,

    //Brand of the camera that took the photo.
    val cameraMake: String?,

    //Model of the camera.
    val cameraModel: String?,

    //Metadata for photo items.
    val photoMetadata: PhotoMetadata?,

    //Metadata for videos
    val videoMetadata: VideoMetadata?
)
