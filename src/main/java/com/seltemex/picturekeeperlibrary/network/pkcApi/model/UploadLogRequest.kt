/*
 * Request body for uploading a customer log, with fixed action and platform defaults.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class UploadLogRequest(
    val data: Map<String, Any>,
    val action: String = "addCustomerLog",
    val platform: String = "Android"
)
