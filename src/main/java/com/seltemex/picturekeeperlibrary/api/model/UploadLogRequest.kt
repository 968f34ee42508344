/*
 * Request body for a customer log report: device, app, user contact details and extra info go into
 * one data map beside a fixed action and platform.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class UploadLogRequest(
    val data: HashMap<String, Any>,
    val action: String = "addCustomerLog",
    val platform: String = "Android"
) {
    /**
     * Builds the map keyed by the parameter names. user_phone stays a Long and additional_info
     * nests as a map, so the map values have mixed types, hence Any.
     */
    constructor(
        url: String,
        device_os: String = "Android",
        device_os_version: String,
        app_name: String,
        app_version: String,
        user_name: String,
        user_email: String,
        user_msg: String,
        user_phone: Long,
        purchased_from: String,
        additional_info: HashMap<String, Any>
    ) : this(
        data = hashMapOf(
            "url" to url,
            "device_os" to device_os,
            "device_os_version" to device_os_version,
            "app_name" to app_name,
            "app_version" to app_version,
            "user_name" to user_name,
            "user_email" to user_email,
            "user_msg" to user_msg,
            "user_phone" to user_phone,
            "purchased_from" to purchased_from,
            "additional_info" to additional_info
        ),
        action = "addCustomerLog",
        platform = "Android"
    )
}
