/*
 * Response holding a status string with an optional user, token and message.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class UserResponse(
    val status: String,
    val user: User?,
    val token: String?,
    val message: String?
)
