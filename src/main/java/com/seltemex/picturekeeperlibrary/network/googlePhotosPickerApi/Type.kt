/*
 * Kinds a picked media item can have, stored in PickedMediaItem.type.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

enum class Type {
    PHOTO,
    VIDEO,
    TYPE_UNSPECIFIED
}
