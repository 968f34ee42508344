package com.seltemex.picturekeeperlibrary.api.model

/**
 * Both constructors produce the same action and platform, so the field values never depend on
 * which constructor was used.
 */
data class GetLogUrlRequest(val action: String = "getLogUploadUrl", val platform: String = "Android") {
    // The token is accepted but not sent with this request
    constructor(token: String) : this("getLogUploadUrl", "Android")
}
