/*
 * Storage target plus credentials; Gson matches these snake_case names to JSON keys.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class AwsConfig(
	val region: String,
	val bucket: String,
	val prefix: String,
	val use_accelerate_endpoint: Boolean,
	val credentials: AwsCredentials
)
