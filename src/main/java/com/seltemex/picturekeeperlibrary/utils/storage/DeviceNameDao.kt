/*
 * Room lookup of a marketing name by device and model; null when no row matches.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

import androidx.room.Dao
import androidx.room.Query

@Dao
interface DeviceNameDao {
    @Query("SELECT Device.marketingName FROM Device WHERE Device.device = :device AND Device.model = :model LIMIT 1 COLLATE NOCASE")
    fun fetchMarketingName(device: String?, model: String?): String?
}
