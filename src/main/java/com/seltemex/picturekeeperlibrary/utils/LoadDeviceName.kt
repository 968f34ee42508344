package com.seltemex.picturekeeperlibrary.utils

import android.os.Build

import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.DeviceNameDatabase

import kotlinx.coroutines.CoroutineScope

/**
 * Block run to get human-friendly marketing name of device and store it in App.
 */
fun CoroutineScope.loadDeviceName(database: DeviceNameDatabase) {
    // The scope receiver is used only for the log tag; the lookup runs on the calling thread.
    database.getDeviceNameDao().run {
        // Get human-friendly marketing name of this device, if a match exists.
        val marketingName = fetchMarketingName(Build.DEVICE, Build.MODEL)
        // Trimming makes a whitespace-only name fall back to Build.MODEL, but the untrimmed name
        // is what gets stored.
        if (!marketingName?.trim().isNullOrEmpty()) {
            // The !! holds because the check above excluded null.
            App.deviceName = capitalizeFirstLetterOfEachWord(marketingName!!)
        } else {
            // If database lookup returns null or blank, then fall back on the Build.MODEL value.
            App.deviceName = capitalizeFirstLetterOfEachWord(Build.MODEL)
            logMessage(this@loadDeviceName.TAG,
                "Device name not found in database, so falling back to using Build.MODEL.")
        }

        // Pass the device name through getFileName before storing it.
        App.deviceName = getFileName(App.deviceName)

        // Reported as the final device name, then model, then product, separated by slashes.
        PhoneHomeData.instance.setStringValue("device_model", App.deviceName + " / " + Build.MODEL +
                " / " + Build.PRODUCT)
    }
}
