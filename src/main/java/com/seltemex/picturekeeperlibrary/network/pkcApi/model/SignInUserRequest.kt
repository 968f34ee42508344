/*
 * Models a signInUser call without a token; the credentials and one_signal travel inside the data
 * map.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class SignInUserRequest(
    val data: HashMap<String, String?>,
    val action: String = "signInUser",
    val platform: String = "Android"
) {
    /**
     * Puts email, password and one_signal into data; a null one_signal keeps its key with a null
     * value.
     */
    constructor(
        email: String,
        password: String,
        one_signal: String?

    ) : this(data = hashMapOf(
            "email" to email,
            "password" to password,
            "one_signal" to one_signal
        )
    )
}
