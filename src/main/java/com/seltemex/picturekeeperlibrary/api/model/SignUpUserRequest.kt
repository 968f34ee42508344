/*
 * Request body for signUpUser, with all profile fields under data; birthday and one_signal may be
 * null.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class SignUpUserRequest(val data: HashMap<String, String?>, val action: String = "signUpUser", val platform: String = "Android") {
    /**
     * A null birthday or one_signal still stays a key in data.
     */
    constructor(email: String, password: String, first_name: String, last_name: String, birthday: String?, one_signal: String?) : this(hashMapOf<String, String?>("email" to email, "password" to password, "first_name" to first_name, "last_name" to last_name, "birthday" to birthday, "one_signal" to one_signal), "signUpUser", "Android")
}
