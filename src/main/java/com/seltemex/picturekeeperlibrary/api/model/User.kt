/*
 * Profile fields of a user, where birthday may be null.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class User(
    val email: String,
    val first_name: String,
    val last_name: String,
    val birthday: String?
)
