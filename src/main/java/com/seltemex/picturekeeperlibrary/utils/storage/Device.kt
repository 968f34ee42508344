package com.seltemex.picturekeeperlibrary.utils.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the device-name table: the build's device and model names and the marketing name
 * that [DeviceNameDao.fetchMarketingName] returns for them.
 */
@Entity
data class Device(
    @PrimaryKey val id: Int,
    val retailBranding: String?,
    val marketingName: String?,
    val device: String,
    val model: String
)
