package com.seltemex.picturekeeperlibrary.ui.backup.models

import com.seltemex.picturekeeperlibrary.ui.prefs

/**
 * Request body for the "resetTransfers" action; with no arguments it carries the signed-in
 * user's token.
 */
data class ResetUploadsRequest(val action: String = "resetTransfers", val platform: String = "Android", val token: String = prefs.userToken) {
    constructor(token: String) : this("resetTransfers", "Android", token)
}
