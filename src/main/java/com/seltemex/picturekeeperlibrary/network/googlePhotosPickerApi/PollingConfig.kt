/*
 * Holds two polling settings, kept as text; both are required.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PollingConfig (
    val pollInterval: String,
    val timeoutIn: String
)
