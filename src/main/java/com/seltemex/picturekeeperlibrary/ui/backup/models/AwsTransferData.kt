/*
 * One transfer record combining totals, upload counts, device and an optional status.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class AwsTransferData(
	val id: Int,
	val total_count: AwsTotalCount,
	val upload_count: AwsUploadCount,
	val upload_device: AwsUploadDevice,
	val upload_status: String?
)
