/*
 * Builds a logoutUser call that carries the token, with one_signal inside its data map.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class LogoutUserRequest(
    val data: HashMap<String, String?>,
    val action: String = "logoutUser",
    val platform: String = "Android",
    val token:String
) {
    /**
     * Stores one_signal in data even when it is null, so the key is always present.
     */
    constructor(one_signal: String?, token: String) : this(
        data = hashMapOf("one_signal" to one_signal),
        token = token
    )
}
