/*
 * Holds an authorization-code exchange request whose redirect URI and grant type default to fixed
 * values.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class GetGoogleUploadTokenRequest(
    val code: String,
    val client_id: String,
    val client_secret: String,
    val redirect_uri: String = "urn:ietf:wg:oauth:2.0:oob:auto",
    val grant_type: String = "authorization_code"
) {
    /**
     * Passes the same values as the defaults, so three-argument calls yield identical fields.
     */
    constructor(code: String, client_id: String, client_secret: String) :
        this(code, client_id, client_secret, "urn:ietf:wg:oauth:2.0:oob:auto", "authorization_code")
}
