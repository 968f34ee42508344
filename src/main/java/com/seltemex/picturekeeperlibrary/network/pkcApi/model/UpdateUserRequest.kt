/*
 * Models an updateUser call that carries the profile names and birthday in data alongside the
 * token.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class UpdateUserRequest(
    val data: HashMap<String, String?>,
    val action: String = "updateUser",
    val platform: String = "Android",
    val token:String
) {
    /**
     * Email, password and one_signal are not in this map, so data holds exactly three keys; a null
     * birthday stays as a null entry.
     */
    constructor(
    first_name: String,
    last_name: String,
    birthday: String?,
    token: String
) : this(
        data = hashMapOf(
            "first_name" to first_name,
            "last_name" to last_name,
            "birthday" to birthday
        ),
        token = token
    )
}
