/*
 * Models a signUpUser call. The secondary constructor packs the new account's fields into one data
 * map and leaves action and platform at their defaults.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class SignUpUserRequest(
    val data: HashMap<String, String?>,
    val action: String = "signUpUser",
    val platform: String = "Android"
) {
    /**
     * Only birthday and one_signal may be null; hashMapOf still stores those keys, so data always
     * holds six entries.
     */
    constructor(
        email: String,
        password: String, first_name: String,
        last_name: String,
        birthday: String?,
        one_signal: String?
    ) : this(
        data = hashMapOf(
            "email" to email,
            "password" to password,
            "first_name" to first_name,
            "last_name" to last_name,
            "birthday" to birthday,
            "one_signal" to one_signal
        )
    )
}
