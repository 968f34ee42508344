/*
 * Request body for reportUpload, nesting the transfer id, the status and three string lists under
 * data beside a top-level token.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class ReportUploadRequest(val data: HashMap<String, Any>, val action: String = "reportUpload", val platform: String = "Android", val token: String) {
    /**
     * The values in data have mixed types, so the map holds Any.
     */
    constructor(transfer_id: Int, status: String, photos: ArrayList<String>, videos: ArrayList<String>, contacts: ArrayList<String>, token: String) : this(hashMapOf<String, Any>("transfer_id" to transfer_id, "status" to status, "photos" to photos, "videos" to videos, "contacts" to contacts), "reportUpload", "Android", token)
}
