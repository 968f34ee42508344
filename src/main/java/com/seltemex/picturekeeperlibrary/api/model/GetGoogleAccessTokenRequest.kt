/*
 * Carries an OAuth 2.0 authorization-code exchange, with the redirect URI and grant type defaulted
 * to fixed values.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class GetGoogleAccessTokenRequest(
    val code: String,
    val client_id: String,
    val client_secret: String,
    val redirect_uri: String = "urn:ietf:wg:oauth:2.0:oob:auto",
    val grant_type: String = "authorization_code"
) {
    /**
     * A three-argument call picks this constructor, which passes the same values as the defaults.
     */
    constructor(code: String, client_id: String, client_secret: String) :
        this(code, client_id, client_secret, "urn:ietf:wg:oauth:2.0:oob:auto", "authorization_code")
}
