/*
 * Temporary key set, filled by Gson from identically named snake_case JSON keys.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class AwsCredentials(
	val access_key: String,
	val secret_key: String,
	val session_token: String,
	val expiration: Boolean
)
