package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

/**
 * Holds metadata for a particular photo.
 */
@JsonClass(generateAdapter = true)
data class PhotoMetadata(
    //Focal length of the camera lens
    val focalLength: Double?,

    //Actual aperture f number
    val apertureFNumber: Double?,

    //Photography exposure ISO
    val isoEquivalent: Int?,

    //Duration of an exposure
    val exposureTime: String?
)
