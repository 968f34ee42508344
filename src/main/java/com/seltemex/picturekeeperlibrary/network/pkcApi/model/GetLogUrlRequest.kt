/*
 * Describes a getLogUploadUrl call whose data map carries the user's email under the key prefix.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.seltemex.picturekeeperlibrary.ui.prefs

data class GetLogUrlRequest(
    val action: String = "getLogUploadUrl",
    val platform: String = "Android",
    val data: Map<String, String> = mapOf( "prefix" to prefs.user.email)
)
