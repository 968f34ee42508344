/*
 * Reply with a status string; user, token and message may each be null.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class UserResponse(
    val status: String,
    val user: User?,
    val token: String?,
    val message: String?
)
