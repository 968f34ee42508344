/*
 * Lists the photo tools as a Parcelable enum, so a chosen tool can be placed in a Bundle.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class PhotoToolOperation: Parcelable {
    MAGIC_ERASE,
    GREETING_CARD_MAKER,
    RETOUCH,
    COLORIZE,
    PHOTO_EDITOR,
    RENAISSANCE,
    CARTOON,
    CARICATURE
}
