/*
 * Parsed with Moshi. The @Json names map the server's snake_case keys transfer_id and
 * pending_count onto TransferBrief's camelCase fields.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import com.squareup.moshi.Json

/** The answer to GetTransferBriefRequest: one entry per transfer, with the files still to fetch. */
data class GetTransferBriefResponse(
    val status: String,
    val message: String? = null,
    val data: List<TransferBrief> = emptyList()
) {
    data class TransferBrief(
        @Json(name = "transfer_id") val transferId: Int,
        @Json(name = "pending_count") val pendingCount: Int
    )
}
