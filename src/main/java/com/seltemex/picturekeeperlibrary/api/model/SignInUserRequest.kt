/*
 * Request body for signInUser, with the credentials and a nullable one_signal nested in data.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class SignInUserRequest(val data: HashMap<String, String?>, val action: String = "signInUser", val platform: String = "Android") {
    /**
     * The action and platform passed here repeat the defaults.
     */
    constructor(email: String, password: String, one_signal: String?) : this(hashMapOf<String, String?>("email" to email, "password" to password, "one_signal" to one_signal), "signInUser", "Android")
}
