package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

/** One page of the items the user picked; nextPageToken is absent on the last page. */
data class PickedMediaItems(
    val mediaItems: List<PickedMediaItem> = emptyList(),
    val nextPageToken: String? = null
)
