/*
 * Carries the log upload url, which may be null.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

data class GetLogUrlResponse(val url:String?)
