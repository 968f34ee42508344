/*
 * Pairs the getUserInfo action and Android platform with a token.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class GetUserInfoRequest(val action: String = "getUserInfo", val platform: String = "Android", val token: String) {
    /**
     * With one positional argument, this constructor is chosen, so the value becomes token rather
     * than action.
     */
    constructor(token: String) : this("getUserInfo", "Android", token)
}
