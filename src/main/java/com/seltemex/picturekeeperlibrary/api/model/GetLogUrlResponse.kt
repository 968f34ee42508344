/*
 * Reply carrying the log upload URL, which may be null.
 */
package com.seltemex.picturekeeperlibrary.api.model

data class GetLogUrlResponse(val url: String?)
