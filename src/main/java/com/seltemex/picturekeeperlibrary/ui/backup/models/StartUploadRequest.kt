/*
 * Request body that starts an upload: device and app details plus item counts go into a data map,
 * sent with a token under a fixed action and platform.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class StartUploadRequest(
    val data: HashMap<String, Any>,
    val action: String = "startUpload",
    val platform: String = "Android",
    val token: String
) {
    /**
     * Groups photoCount, videoCount and contactCount into a nested total_count map with keys
     * photos, videos and contacts; e.g. 12, 3, 0 gives total_count = {photos=12, videos=3,
     * contacts=0}.
     */
    constructor(
        device_id: String,
        device_name: String,
        device_os: String,
        device_os_version: String,
        device_maker: String,
        device_model: String,
        app_version: String,
        photoCount: Int,
        videoCount: Int,
        contactCount: Int,
        token: String
    ) : this(
        data = hashMapOf(
            "device_id" to device_id,
            "device_name" to device_name,
            "device_os" to device_os,
            "device_os_version" to device_os_version,
            "device_maker" to device_maker,
            "device_model" to device_model,
            "app_version" to app_version,
            "total_count" to hashMapOf(
                "photos" to photoCount,
                "videos" to videoCount,
                "contacts" to contactCount
            )
        ),
        action = "startUpload",
        platform = "Android",
        token = token
    )
}
