/*
 * getDeviceNameDatabase builds the Room database once and keeps it in a volatile field, so all
 * callers share one instance and its DAO.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The device-name database; Room's generated DeviceNameDatabase_Impl implements it. */
@Database(entities = [Device::class], version = 8, exportSchema = false)
abstract class DeviceNameDatabase : RoomDatabase() {
    abstract fun getDeviceNameDao(): DeviceNameDao
}

private const val DEVICE_NAME_DATABASE = "device_names.db"

@Volatile
private var deviceNameDatabase: DeviceNameDatabase? = null

/** The app's single device-name database, opened on first use. */
fun getDeviceNameDatabase(context: Context): DeviceNameDatabase =
    deviceNameDatabase ?: synchronized(DeviceNameDatabase::class) {
        // Checked again under the lock so two racing threads build only one instance; the
        // destructive fallback recreates the database when its version changes instead of failing.
        deviceNameDatabase ?: Room.databaseBuilder(context.applicationContext,
            DeviceNameDatabase::class.java, DEVICE_NAME_DATABASE)
            .fallbackToDestructiveMigration(true)
            .build()
            .also { deviceNameDatabase = it }
    }
