package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A photo or video handed to the full-screen viewer and the photo tools in a Bundle: its uri, its
 * path relative to the drive root (used to find the asset again, e.g. to delete it), and whether
 * it is a video.
 */
@Parcelize
data class SwipeableAsset(
    val uriString: String,
    val relativePath: String,
    val isVideo: Boolean
) : Parcelable
