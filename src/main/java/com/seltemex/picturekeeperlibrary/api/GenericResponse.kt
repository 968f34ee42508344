/*
 * Parsed reply for status-only calls; message may be absent, status not.
 */
package com.seltemex.picturekeeperlibrary.api

data class GenericResponse(
	val status: String,
	val message: String?
)
