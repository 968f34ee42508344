/*
 * Request body for logoutUser, carrying the token at top level and a nullable one_signal inside
 * data.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class LogoutUserRequest(val data: HashMap<String, String?>, val action: String = "logoutUser", val platform: String = "Android", val token: String) {
    constructor(one_signal: String?, token: String) : this(hashMapOf<String, String?>("one_signal" to one_signal), "logoutUser", "Android", token)
}
