package com.seltemex.picturekeeperlibrary.ui.backup.models

import com.seltemex.picturekeeperlibrary.ui.prefs

/** Request body for the "getTransferBrief" action: the signed-in user's cloud transfers in short. */
data class GetTransferBriefRequest(
    val action: String = "getTransferBrief",
    val platform: String = "Android",
    val token: String = prefs.userToken
)
