/*
 * User record with a nullable id and birthday; field names use snake case.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class User(
    val id: Int?,
    val email: String,
    val first_name: String,
    val last_name: String,
    val birthday: String?
)
