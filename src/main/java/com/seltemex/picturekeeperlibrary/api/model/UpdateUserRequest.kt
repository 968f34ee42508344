/*
 * Request body pairing a token with a map of user profile fields to change, tagged with a fixed
 * action and platform.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class UpdateUserRequest(
    val data: HashMap<String, String?>,
    val action: String = "updateUser",
    val platform: String = "Android",
    val token: String
) {
    /**
     * A null birthday still adds its key to the map, mapped to null.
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
        action = "updateUser",
        platform = "Android",
        token = token
    )
}
