package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The zoom of a TouchImageView (its scale and the focus point it is centred on), passed to a photo
 * tool so its screen opens with the same framing as the viewer.
 */
@Parcelize
data class ImageZoomState(
    val scale: Float,
    val focusX: Float,
    val focusY: Float
) : Parcelable
