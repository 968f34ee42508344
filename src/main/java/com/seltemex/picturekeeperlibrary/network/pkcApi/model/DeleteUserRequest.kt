/*
 * Bundles the deleteUser action and Android platform defaults with a required token.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class DeleteUserRequest(
    val action: String = "deleteUser",
    val platform: String = "Android",
    val token: String
)
