/*
 * Holds a token reply with every field nullable, so one shape fits both error and success replies.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class GetGoogleAccessTokenResponse(
    val error: String?,
    val error_description: String?,
    val access_token: String?,
    val expires_in: Int?,
    val refresh_token: String?,
    val scope: String?,
    val token_type: String?,
    val id_token: String?
)
