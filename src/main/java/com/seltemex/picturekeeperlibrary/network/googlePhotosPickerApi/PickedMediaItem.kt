/*
 * Holds one picked media entry; PickedMediaItemJsonAdapter reads and writes it and requires every
 * field.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PickedMediaItem (
    val id: String,
    val createTime: String,
    val type: Type,
    val mediaFile: MediaFile
)
