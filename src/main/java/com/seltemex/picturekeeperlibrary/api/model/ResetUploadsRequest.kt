package com.seltemex.picturekeeperlibrary.api.model

/**
 * The secondary constructor sets action to "resetTransfers", while the primary's default stays
 * "startUpload".
 */
data class ResetUploadsRequest(val action: String = "startUpload", val platform: String = "Android", val token: String) {
    constructor(token: String) : this("resetTransfers", "Android", token)
}
