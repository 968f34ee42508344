/*
 * Holds a picking session; pickerUri and pollingConfig may be null or absent, and the other fields
 * are required.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PickingSession (
    val id: String,
    val pickerUri: String?,
    val pollingConfig: PollingConfig?,
    val expireTime: String,
    val mediaItemsSet: Boolean
)
