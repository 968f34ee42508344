/*
 * Holds a status string with optional transfer, config and message parts.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class AwsTransferResponse(
    val status: String,
    val transfer: AwsTransferData?,
    val config: AwsConfig?,
    val message: String?
)
